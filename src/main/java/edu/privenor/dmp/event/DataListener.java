package edu.privenor.dmp.event;

/**
 * Interface implemented by objects interested in consuming new 
 * data as it comes in.
 *
 */
public interface DataListener {

	/**
	 * The payload arrives as Object, so implementations must check or cast its type.
	 */
	public void dataArrived(DataEvent dataEvent);
	
}
