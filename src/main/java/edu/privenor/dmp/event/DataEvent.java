package edu.privenor.dmp.event;

import edu.privenor.dmp.DataProducer;

/**
 * Sent out when data becomes available from a data producer.
 */
public class DataEvent {

	protected DataProducer source;
	protected Object data;

	/**
	 * Neither argument is checked, so source and data may be null.
	 */
	public DataEvent(DataProducer source, Object data) {
		this.source = source;
		this.data	= data;
	}

	public DataProducer getSource() {
		return source;
	}

	public Object getData() {
		return data;
	}
	
}
