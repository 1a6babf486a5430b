/*
 * Keeps one shared registry of plugin classes and plugin instances, each split into producer and
 * consumer views, and routes data from producers to consumers. A class must be added with
 * addPluginType before an instance of exactly that class can be added. Adding an instance indexes
 * it by ID and, for producers, attaches the one shared DataListenerImpl. When a producer fires a
 * data event, dispatchData hands the item to every registered consumer whose declared types accept
 * the item's runtime class. Type and instance changes are announced to PluginListeners on the
 * calling thread, while the platform's lock is held.
 */
package edu.privenor.dmp;

import edu.privenor.dmp.event.DataEvent;
import edu.privenor.dmp.event.DataListener;
import edu.privenor.dmp.event.PluginEvent;
import edu.privenor.dmp.event.PluginListener;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * the place where plugin classes are added, instances registered and removed, etc.
 */
public class DataManagementPlatform {

	/**
	 * The constructor sets this itself, so the assignment in getInstance stores the same object
	 * again.
	 */
	protected static DataManagementPlatform dmpInstance = null;

	/**
	 * Holds every registered class. The two lists below hold the same classes narrowed by role,
	 * and a class implementing both interfaces appears in both.
	 */
	protected ArrayList<Class<? extends Plugin>> pluginTypes = null;
	protected ArrayList<Class<? extends DataProducer>> dataProducerPluginTypes = null;
	protected ArrayList<Class<? extends DataConsumer>> dataConsumerPluginTypes = null;

	/**
	 * Instances keyed by plugin ID; the two maps below index the same objects under the same IDs
	 * by role.
	 */
	protected Hashtable<String, Plugin> pluginInstances = null;
	protected Hashtable<String, DataProducer> dataProducerPluginInstances = null;
	protected Hashtable<String, DataConsumer> dataConsumerPluginInstances = null;
	
	protected ArrayList<PluginListener> pluginListeners = null;

	/**
	 * One listener is shared by all producers, so removePluginInstance detaches exactly the object
	 * that addPluginInstance attached.
	 */
	protected DataListener dataListener = null;
	
	/**
	 * Singleton. Set the constructor as private to prevent accidental creation.
	 */
	private DataManagementPlatform(){
		// The constructor is private and is only reached from getInstance when dmpInstance is
		// null, so the fields are set up exactly once.
		if (dmpInstance == null){
			dmpInstance = this;
			pluginTypes = new ArrayList<Class<? extends Plugin>>();
			dataProducerPluginTypes = new ArrayList<Class<? extends DataProducer>>();
			dataConsumerPluginTypes = new ArrayList<Class<? extends DataConsumer>>();
			pluginInstances = new Hashtable<String, Plugin>();
			dataProducerPluginInstances = new Hashtable<String, DataProducer>();
			dataConsumerPluginInstances  = new Hashtable<String, DataConsumer>();
			pluginListeners = new ArrayList<PluginListener>();
			dataListener = new DataListenerImpl();
		}
	}
	
	/**
	 * Singleton. Gets only instance of this class.
	 * @return unique instance of DataManagementPlatform
	 */
	public synchronized static DataManagementPlatform getInstance(){
		if (dmpInstance == null){
			dmpInstance = new DataManagementPlatform();
		}
		return dmpInstance;
	}

	@Override
	public String toString(){
		return "[DataManagementPlatform]";
	}
	
	public synchronized void addPluginType(String classPath) throws Exception{
		// Class.forName takes a binary name such as "a.b.C". asSubclass throws ClassCastException
		// for a non-Plugin class before anything is registered.
		addPluginType(Class.forName(classPath).asSubclass(Plugin.class));
	}
	
	public synchronized void addPluginType(Class<? extends Plugin> pluginClass) throws Exception{
		// A class passes if it implements at least one of the two interfaces. Adding the same
		// class twice is not checked, so it then appears twice in each list it belongs to, and
		// each removePluginType call removes one copy.
		boolean validType = false;
		if (DataProducer.class.isAssignableFrom(pluginClass)){
			dataProducerPluginTypes.add(pluginClass.asSubclass(DataProducer.class));
			validType = true;
		}

		if (DataConsumer.class.isAssignableFrom(pluginClass)){
			dataConsumerPluginTypes.add(pluginClass.asSubclass(DataConsumer.class));
			validType = true;
		}

		if (validType){
			this.pluginTypes.add(pluginClass);
			firePluginTypeAddedEvent(pluginClass);
		} else {			
			// Reaching this branch means neither check matched, so neither role list was changed.
			throw new Exception("Invalid Plugin Class. The Plugin class must also implement the DataProducer interface or DataConsumer interface or both");
		}
	}
	
	public Class<? extends Plugin>[] getAllPluginTypes (){
		synchronized(this){
			// The returned array is a new copy taken under the lock, so callers can iterate it
			// while types are added or removed.
			return this.pluginTypes.toArray(new Class[pluginTypes.size()]);			
		}
	}

	public Class<? extends DataProducer>[] getAllDataProducerPluginTypes (){
		synchronized(this){
			return this.dataProducerPluginTypes.toArray(new Class[dataProducerPluginTypes.size()]);
		}
	}

	public Class<? extends DataConsumer>[] getAllDataConsumerPluginTypes (){
		synchronized(this){
			return this.dataConsumerPluginTypes.toArray(new Class[dataConsumerPluginTypes.size()]);
		}
	}

	/**
	 * Finds the registered class by its name, as Class.forName takes it. An unknown name returns
	 * false.
	 */
	public synchronized boolean removePluginType(String pluginClassPath){
		for (Class<? extends Plugin> pluginClass : this.pluginTypes){
			// This compares against Class.getName, so a nested class needs the '$' form, for
			// example "a.Outer$Inner".
			if (pluginClass.getName().equals(pluginClassPath)){
				return removePluginType(pluginClass);
			}
		}
		return false;
	}

	/**
	 * Instances already added stay. Returns false, and fires no event, when the class is not
	 * registered.
	 */
	public synchronized boolean removePluginType(Class<?> pluginClass){
		// Removing from the role lists is harmless when the class is absent; the return value
		// reflects only pluginTypes.
		dataProducerPluginTypes.remove(pluginClass);
		dataConsumerPluginTypes.remove(pluginClass);
		if (this.pluginTypes.remove(pluginClass)){
			firePluginTypeRemovedEvent(pluginClass.asSubclass(Plugin.class));
			return true;
		}
		return false;
	}

	public synchronized void addPluginInstance(Plugin plugin) throws Exception{
		// All checks run before any map is touched, so a rejected plugin leaves the registry
		// unchanged.
		if (pluginInstances.containsKey(plugin.getId())){
			throw new Exception("Can not add the plugin object with ID '"+plugin.getId()+
					"' because there is already a plugin instance with the same ID.");
		}

		// This matches the exact runtime class: registering a superclass does not admit instances
		// of its subclasses.
		if (!pluginTypes.contains(plugin.getClass())){
			throw new Exception("Can not add the plugin object of type '"+plugin.getClass().getCanonicalName()+
					"' because the type is not in the DMP. Make sure the type is added to the DMP using the addPluginType methods.");
		}
		
		if ((!DataProducer.class.isAssignableFrom(plugin.getClass())) && (!DataConsumer.class.isAssignableFrom(plugin.getClass()))){
			throw new Exception("Can not add the plugin object of type '"+plugin.getClass().getCanonicalName()+
					"' because it is not a type of DataProducer or DataConsumer");
		}
		
		pluginInstances.put(plugin.id, plugin);
		
		if (plugin instanceof DataProducer){
			// The listener is attached after the producer is in the map, so data fired from inside
			// addDataListener already passes the registration check in dispatchData.
			dataProducerPluginInstances.put(plugin.getId(), (DataProducer)plugin);
			((DataProducer)plugin).addDataListener(dataListener);
		}

		if (plugin instanceof DataConsumer){
			dataConsumerPluginInstances.put(plugin.getId(), (DataConsumer)plugin);
		}

		firePluginInstanceAddedEvent(plugin);
	}
	
	public synchronized Plugin removePluginInstance(Plugin plugin){
		if (plugin != null){
			return removePluginInstance(plugin.getId());
		} else {
			return null;
		}
	}
	
	public synchronized Plugin removePluginInstance(String id){
		// All three maps are cleared before notifying anyone. An unknown ID returns null, and then
		// nothing is destroyed or announced.
		Plugin removedPlugin = pluginInstances.remove(id);
		dataProducerPluginInstances.remove(id);
		dataConsumerPluginInstances.remove(id);

		
		if (removedPlugin != null){

			if (removedPlugin instanceof DataProducer){
				((DataProducer)removedPlugin).removeDataListener(dataListener);
			}
			
			// destroy runs after the listener is detached and the maps are cleared, so data the
			// plugin fires while shutting down is dropped by dispatchData.
			removedPlugin.destroy();
			firePluginInstanceRemovedEvent(removedPlugin);
		}
		return removedPlugin;
	}
	
	public Plugin getPluginInstance(String id){
		// This locks the Hashtable itself, not the platform, so a lookup does not wait for a
		// running add or remove to finish.
		synchronized(this.pluginInstances){
			return pluginInstances.get(id);
		}
	}

	public Plugin[] getAllPluginInstances(){
		synchronized(this.pluginInstances){
			return this.pluginInstances.values().toArray(new Plugin[this.pluginInstances.size()]);
		}
	}

	public DataProducer[] getAllDataProducerPluginInstances(){
		synchronized(this.dataProducerPluginInstances){
			return this.dataProducerPluginInstances.values().toArray(new DataProducer[this.dataProducerPluginInstances.size()]);
		}
	}

	/**
	 * Keeps a producer if any of its declared types is dataType or a subtype of it. For example,
	 * dataType Number matches a producer declaring Integer. Producers that return null types are
	 * skipped.
	 */
	public DataProducer[] getAllDataProducerPluginInstances(Class dataType){
		synchronized(this.dataProducerPluginInstances){
			ArrayList<DataProducer> dataProducers = new ArrayList<DataProducer>();
			for (DataProducer dp : getAllDataProducerPluginInstances()){
				Class[] produceableDataTypes = dp.getProduceableDataTypes();
				if (produceableDataTypes == null){
					continue;
				}
				for (Class c:produceableDataTypes){
					if (dataType.isAssignableFrom(c)){
						dataProducers.add(dp);
						break;
					}
				}
			}
			return dataProducers.toArray(new DataProducer[dataProducers.size()]);
		}
	}
	
	public DataConsumer[] getAllDataConsumerPluginInstances(){
		return this.dataConsumerPluginInstances.values().toArray(new DataConsumer[this.dataConsumerPluginInstances.size()]);
	}

	/**
	 * Uses the same matching rule as the producer filter, applied to getConsumableDataTypes.
	 */
	public DataConsumer[] getAllDataConsumerPluginInstances(Class dataType){
		synchronized(this.dataProducerPluginInstances){
			ArrayList<DataConsumer> dataConsumers = new ArrayList<DataConsumer>();
			for (DataConsumer dc : getAllDataConsumerPluginInstances()){
				Class[] consumableDataTypes = dc.getConsumableDataTypes();
				if (consumableDataTypes == null){
					continue;
				}
				for (Class c:consumableDataTypes){
					if (dataType.isAssignableFrom(c)){
						dataConsumers.add(dc);
						break;
					}
				}
			}
			return dataConsumers.toArray(new DataConsumer[dataConsumers.size()]);
		}
	}
	
	public DataProducer getDataProducerPluginInstance(String id){
		return this.dataProducerPluginInstances.get(id);
	}
	
	public DataConsumer getDataConsumerPluginInstance(String id){
		return this.dataConsumerPluginInstances.get(id);
	}
	
	public synchronized void addPluginListener (PluginListener listener){
		synchronized (this.pluginListeners){
			// Null and duplicate listeners are ignored, so each listener is notified once per
			// event.
			if (listener!=null){
				if (!this.pluginListeners.contains(listener)){
					this.pluginListeners.add(listener);
				}
			}
		}
	}
	
	public synchronized void removePluginListener (PluginListener listener){
		synchronized (this.pluginListeners){
			this.pluginListeners.remove(listener);
		}
	}
	
	public synchronized void removeAllPluginListeners (){
		synchronized (this.pluginListeners){
			this.pluginListeners.clear();
		}
	}
	
	public synchronized void firePluginTypeAddedEvent (Class<? extends Plugin> pluginClass){
		synchronized (this.pluginListeners){
			// One event object is shared by all listeners, which are called in the order they were
			// added.
			PluginEvent event = new PluginEvent(this, pluginClass);
			for (PluginListener listener: this.pluginListeners){
				listener.pluginTypeAdded(event);
			}
		}
	}	

	public synchronized void firePluginTypeRemovedEvent (Class<? extends Plugin> pluginClass){
		synchronized (this.pluginListeners){
			PluginEvent event = new PluginEvent(this, pluginClass);
			for (PluginListener listener: this.pluginListeners){
				listener.pluginTypeRemoved(event);
			}
		}
	}

	public synchronized void firePluginInstanceAddedEvent (Plugin plugin){
		synchronized (this.pluginListeners){
			PluginEvent event = new PluginEvent(this, plugin);
			for (PluginListener listener: this.pluginListeners){
				listener.pluginInstanceAdded(event);
			}
		}
	}

	public synchronized void firePluginInstanceRemovedEvent (Plugin plugin){
		synchronized (this.pluginListeners){
			PluginEvent event = new PluginEvent(this, plugin);
			for (PluginListener listener: this.pluginListeners){
				listener.pluginInstanceRemoved(event);
			}
		}
	}

	/**
	 * Runs on the thread that fired the data event. Null data, and data from a source that is not
	 * a registered producer, is dropped. The consumers are read from a snapshot, so plugins may be
	 * added or removed while an item is dispatched.
	 */
	private void dispatchData (Object data, DataProducer dp){
		
		if ((data != null)&&(dataProducerPluginInstances.containsValue(dp))){
			
			Class<?> dataType = data.getClass();
			
			for (DataConsumer dataConsumer: getAllDataConsumerPluginInstances()){
				
				Class[] consumableDataTypes= dataConsumer.getConsumableDataTypes();
				
				if (consumableDataTypes != null){
					for (Class<?> consumableType:consumableDataTypes){
						// The direction is reversed from the query methods: the consumer's
						// declared type must be a supertype of the item's class. A consumer
						// declaring Number receives an Integer, but one declaring Integer does not
						// receive a plain Number. The break ensures each consumer gets an item at
						// most once even when several of its types match.
						if (consumableType.isAssignableFrom(dataType)){
							// This cast holds because addPluginInstance only accepts Plugin
							// objects, so every registered producer is a Plugin.
							dataConsumer.consumeData(data,(Plugin)dp);
							break;
						}
					}
				}
			}
		}
	}
	
	private class DataListenerImpl implements DataListener{
		@Override
		public void dataArrived(DataEvent event) {
			// The event's source is taken as the producer that fired it and is checked against the
			// registered producers before any consumer sees the data.
			dispatchData(event.getData(), event.getSource());
		}
	}
}
