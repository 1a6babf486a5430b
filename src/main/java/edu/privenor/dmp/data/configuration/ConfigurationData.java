package edu.privenor.dmp.data.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element of a plugin configuration: a list of {@link Parameter} elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"parameter"
})
@XmlRootElement(name = "ConfigurationData")
public class ConfigurationData {

	@XmlElement(name = "Parameter")
	protected List<Parameter> parameter;

	/**
	 * Gets the value of the parameter property.
	 * <p>This returns the live list, not a snapshot, so changes to it are made to the
	 * configuration. There is no set method for this reason.
	 */
	public List<Parameter> getParameter() {
		if (parameter == null) {
			parameter = new ArrayList<Parameter>();
		}
		return this.parameter;
	}

}
