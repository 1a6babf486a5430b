package edu.privenor.dmp;

import edu.privenor.dmp.event.DataListener;

/**
 * To be registered, an implementation must also extend Plugin. Data events must name this same
 * registered instance as their source, or dispatch drops them.
 */
public interface DataProducer {
	
	/**
	 * Gets array of Class types for the data that the DataProducer is able to generate.
	 * @return
	 */
	public Class[] getProduceableDataTypes();
	
	/**
	 * Gets the data that is produced by the DataProducer.
	 * @return
	 */
	public Object getData();
	
	/**
	 * Add listener to listen for data producer's data.
	 * @param listener
	 */
	public void addDataListener(DataListener listener);
	
	/**
	 * Unregister DataListener
	 * @param listener
	 */
	public void removeDataListener(DataListener listener);

	/**
	 * Unregister all DataListeners
	 */
	public void removeAllDataListeners();

}
