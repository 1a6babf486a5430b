package edu.privenor.dmp;

/**
 * Consumers receive data through the platform, once per data item, on the thread that fired the
 * producer's event.
 */
public interface DataConsumer {

	/**
	 * Gets a list of class types which represent data that the consumer is able to process. Depending on the DataConsumer, this can be a hard coded list or a dynamic list.
	 * @return
	 */
	public Class[] getConsumableDataTypes();
	
	/**
	 * Passes, or consumes, data from a DataProducer. The DataProducer is passed along as well.
	 * @param data
	 * @param source The DataProducer that produced the data.
	 */
	public void consumeData(Object data, Plugin source);	
}
