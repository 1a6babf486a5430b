/**
 * Qualified form puts every nested element in this namespace, not only the root.
 */
@XmlSchema(namespace = "http://www.example.org/ConfigurationData", elementFormDefault = XmlNsForm.QUALIFIED)
package edu.privenor.dmp.data.configuration;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

/**
 * JAXB Generated files used to pull in configuration information.
 */
