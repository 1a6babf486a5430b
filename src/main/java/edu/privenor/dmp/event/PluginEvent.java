package edu.privenor.dmp.event;

import edu.privenor.dmp.Plugin;

/**
 * Events that are generated when a plugin is added or removed.
 */
public class PluginEvent {

	protected Object source = null;
	protected Class<? extends Plugin> pluginType = null;
	protected Plugin pluginInstance = null;

	/**
	 * Creates a new plugin event.
	 * 
	 * @param src Source of the event.
	 * @param pluginClass Type of plugin the event refers to.
	 */
	public PluginEvent(Object src, Class<? extends Plugin> pluginClass) {

		// Each event refers to exactly one thing. Here it is a class, so getPluginInstance returns
		// null and callers tell event kinds apart by which getter is non-null.
		if (src==null)
			throw new NullPointerException("Invalid parameters for PluginEvent constructor. Source and plugin class can not be null.");
		if (pluginClass==null)
			throw new NullPointerException("Invalid parameters for PluginEvent constructor. Source and plugin class can not be null.");

		this.source			= src;
		this.pluginType  	= pluginClass;
		// Set to null explicitly, so a type event never also reports an instance.
		this.pluginInstance	= null;
	}

	/**
	 * Creates a new plugin event.
	 * 
	 * @param src Source of the event.
	 * @param pluginInstance Plugin instance the event refers to.
	 */
	public PluginEvent(Object src, Plugin pluginInstance) {

		// This is the instance form of the event, so getPluginType returns null.
		if (src==null)
			throw new NullPointerException("Invalid parameters for PluginEvent constructor. Source and plugin instance can not be null.");
		if (pluginInstance==null)
			throw new NullPointerException("Invalid parameters for PluginEvent constructor. Source and plugin instance can not be null.");

		this.source			= src;
		this.pluginInstance	= pluginInstance;
		this.pluginType  	= null;
	}

	/**
	 * Retrieves the plugin instance the event refers to, if any.
	 * 
	 * @return Plugin instance, or null.
	 */
	public Plugin getPluginInstance() {
		// Null for events built from a plugin class.
		return pluginInstance;
	}
	
	/**
	 * Retrieves the type of plugin the event refers to, if any.
	 * 
	 * @return Plugin type, as a Class object, or null.
	 */
	public Class<? extends Plugin> getPluginType() {
		// Null for events built from a plugin instance.
		return pluginType;
	}

	/**
	 * Retrieves the source of the event.
	 * 
	 * @return Event source.
	 */
	public Object getSource() {
		return this.source;
	}
	
}
