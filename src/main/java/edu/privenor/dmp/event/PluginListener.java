package edu.privenor.dmp.event;

/**
 * Interface implemented by objects interested in new plugin 
 * listening.
 * 
 */
public interface PluginListener {

	/**
	 * Called when a new plugin class has been registered.
	 * 
	 * @param event Plugin event.
	 */
	public void pluginTypeAdded(PluginEvent event);

	/**
	 * Called when a plugin class has been unregistered.
	 * 
	 * @param event Plugin event.
	 */
	public void pluginTypeRemoved(PluginEvent event);

	/**
	 * Called when a new plugin instance has been added.
	 * 
	 * @param event Plugin event.
	 */
	public void pluginInstanceAdded(PluginEvent event);

	/**
	 * Called when a plugin instance has been removed.
	 * 
	 * @param event Plugin event.
	 */
	public void pluginInstanceRemoved(PluginEvent event);

}
