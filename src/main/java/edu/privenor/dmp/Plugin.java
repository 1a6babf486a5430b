package edu.privenor.dmp;

import edu.privenor.dmp.data.configuration.ConfigurationData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * Plugin implements the methods required to manage plugins. That is creating and destroying them.
 * It also keeps track of the plugin configuration. Specific plugin configuration parameters are 
 * implemented as properties of the plugin.
 */
public abstract class Plugin {
	
	public static final String PROP_NAME = "name";
	public static final String PROP_DESCRIPTION = "description";
	public static final String PROP_CONFIGURATION = "configuration";

	
	/**
	 * This field is never null: a null constructor argument is replaced by a generated ID.
	 */
	protected final String id;
	protected String name;
	protected String description;
	protected final PropertyChangeSupport propertyChangeSupport;

	protected ConfigurationData configuration = null;
	
	/**
	 * @param id The ID of the plugin. Note that it is not recommended to assign IDs manually. You can do so though by passing a valid ID as the ID parameters. If null, a new ID is generated.
	 */
	public Plugin (String id) throws Exception{
		// A supplied ID is rejected if it is blank (for example "  ") or already used, else it is
		// recorded as used. Only null gets a new ID.
		if ((id != null) && ((id.trim().length()<=0) || (IDGenerator.isUsed(id)))){
			throw new Exception("Invalid plugin ID '"+id+"'.");
		} else {
			if (id == null){
				id = IDGenerator.getNewId();
			} else {
				IDGenerator.addId(id);
			}
		}
		this.id = id;
		this.propertyChangeSupport = new PropertyChangeSupport(this);
	}
	
	public final String getId (){
		return this.id;
	}
	
	public final void addPropertyChangeListener(PropertyChangeListener listener) {
		this.propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public final void removePropertyChangeListener(PropertyChangeListener listener) {
		this.propertyChangeSupport.removePropertyChangeListener(listener);
	}
	
	public final void removeAllPropertyChangeListeners() {
		// This iterates over an array copy, so removing listeners inside the loop is allowed.
		for (PropertyChangeListener listener:this.propertyChangeSupport.getPropertyChangeListeners()){
			removePropertyChangeListener(listener);
		}
	}

	
	/**
	 * Report a bound property update to any registered listeners. No event is fired if old and new are equal and non-null.
	 * @param propertyName The programmatic name of the property that was changed.
	 * @param oldValue The old value of the property.
	 * @param newValue The new value of the property.
	 */
	public final void firePropertyChange(String propertyName, Object oldValue, Object newValue){
		this.propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	public final PropertyChangeListener[] getPropertyChangeListeners(){
		return this.propertyChangeSupport.getPropertyChangeListeners();
	}

	
	/**
	 * Sets the plugin configuration. Implement your own specific plugin's configuration as a property of the Plugin implementation.
	 * Throws an exception if the configuration is not valid.
	 * @param config
	 */
	public final void setConfiguration(ConfigurationData config) throws Exception{
		// The configuration is checked before it is assigned. On rejection the previous
		// configuration stays and an exception is thrown.
		if (isValidConfiguration(config)){
			ConfigurationData oldValue = this.configuration;
			this.configuration = config;
			firePropertyChange(PROP_CONFIGURATION, oldValue, config);
		} else {
			throw new Exception("Invalid configuration.");
		}
	}
	
	/**
	 * Gets the current plugin's configuration properties. See setConfiguration for details.
	 * @return
	 */
	public final ConfigurationData getConfiguration() {
		return this.configuration;
	}
	
	/** 
	 * Checks if the provided configuration is valid. This method should be implemented by the specific plugin.
	 * @param config
	 * @return
	 */
	protected abstract boolean isValidConfiguration(ConfigurationData config)  throws Exception;
		
	
	public void setName(String name) {
		String oldValue = this.name;
		this.name = name;
		firePropertyChange(PROP_NAME, oldValue, name);
	}

	public String getName() {
		return this.name;
	}

	public void setDescription(String desc) {
		String oldValue = this.description;
		this.description = desc;
		firePropertyChange(PROP_DESCRIPTION, oldValue, desc);
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * Method to call to shutdown the plugin. Plugin developers should provide an implementation for this method
	 */
	public void destroy() {
		removeAllPropertyChangeListeners(); //we still need to clear listeners so they can be garbage collected
	}
	
	private static class IDGenerator{
		
		/**
		 * IDs are only ever added, so an ID that has been used is never handed out again.
		 */
		private static ArrayList<String> ids = new ArrayList<String>();

		public synchronized static String getNewId(){
			synchronized (ids) {
				// This gives the decimal string of a value from 0 to Long.MAX_VALUE. For example,
				// 0.5 gives "4611686018427387904".
				String id = Math.round(Math.random()*Long.MAX_VALUE)+"";
				// Draws are repeated until an unused ID comes up, which keeps generated IDs
				// unique.
				while (IDGenerator.isUsed(id)){
					id = Math.round(Math.random()*Long.MAX_VALUE)+"";
				}
				ids.add(id);
				return id;				
			}
		}

		public synchronized static void addId(String id){
			ids.add(id);
		}

		public synchronized static boolean isUsed(String value){
			synchronized (ids) {
				if (value!=null){
					for (String id:ids){
						if (id.equals(value)){
							return true;
						}
					}
				}				
			}
			return false;
		}

	}

}
