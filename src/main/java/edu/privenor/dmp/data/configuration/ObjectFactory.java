package edu.privenor.dmp.data.configuration;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the edu.privenor.dmp.data.configuration package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: edu.privenor.dmp.data.configuration
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link ConfigurationData }
	 * 
	 */
	public ConfigurationData createConfigurationData() {
		// Returns a new, empty instance on every call. The @XmlRegistry annotation lets JAXB find
		// these factory methods when it builds objects while unmarshalling.
		return new ConfigurationData();
	}

	/**
	 * Create an instance of {@link Parameter }
	 * 
	 */
	public Parameter createParameter() {
		// Like createConfigurationData, this never reuses an earlier instance.
		return new Parameter();
	}

}
