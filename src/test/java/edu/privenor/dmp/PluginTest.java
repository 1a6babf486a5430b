/*
 * Tests Plugin on its own. It checks that configuration XML unmarshalled through JAXB is stored
 * and announced through a property change only when isValidConfiguration accepts it, and it checks
 * how plugin IDs are generated and rejected. ConfigurablePlugin's accept flag controls that
 * validation result.
 */
package edu.privenor.dmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.beans.PropertyChangeEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

import edu.privenor.dmp.data.configuration.ConfigurationData;

public class PluginTest {

	/**
	 * The two Parameter elements keep document order, which the index-based assertions below rely
	 * on.
	 */
	private static final String XML =
			"<ConfigurationData xmlns=\"http://www.example.org/ConfigurationData\">"
			+ "<Parameter><name>rate</name><value>5</value></Parameter>"
			+ "<Parameter><name>unit</name><value>Hz</value></Parameter>"
			+ "</ConfigurationData>";

	/**
	 * Accepts a configuration only while accept is true.
	 */
	static class ConfigurablePlugin extends Plugin {
		boolean accept = true;

		ConfigurablePlugin(String id) throws Exception {
			super(id);
		}

		@Override
		protected boolean isValidConfiguration(ConfigurationData config) {
			return accept;
		}
	}

	@Test
	public void configurationIsReadFromXmlAndCheckedBeforeItIsSet() throws Exception {
		ConfigurationData config = (ConfigurationData) JAXBContext.newInstance("edu.privenor.dmp.data.configuration")
				.createUnmarshaller().unmarshal(new StringReader(XML));
		assertEquals(2, config.getParameter().size());
		assertEquals("rate", config.getParameter().get(0).getName());
		assertEquals("5", config.getParameter().get(0).getValue());
		assertEquals("unit", config.getParameter().get(1).getName());
		assertEquals("Hz", config.getParameter().get(1).getValue());

		ConfigurablePlugin plugin = new ConfigurablePlugin(null);
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		// The method reference serves as the PropertyChangeListener, collecting every event the
		// plugin fires.
		plugin.addPropertyChangeListener(events::add);
		plugin.setConfiguration(config);
		assertSame(config, plugin.getConfiguration());
		assertEquals(1, events.size());
		assertEquals(Plugin.PROP_CONFIGURATION, events.get(0).getPropertyName());
		assertSame(config, events.get(0).getNewValue());

		plugin.accept = false;
		// A rejected configuration throws, keeps the previous configuration and fires no event.
		assertThrows(Exception.class, () -> plugin.setConfiguration(new ConfigurationData()));
		assertSame(config, plugin.getConfiguration());
		assertEquals(1, events.size());
	}

	@Test
	public void nullIdIsGeneratedAndBlankOrUsedIdsAreRejected() throws Exception {
		// A null ID produces a distinct generated ID, while a blank ID or any ID already taken by
		// another Plugin is refused, even if that Plugin was never added to the platform.
		String first = new ConfigurablePlugin(null).getId();
		String second = new ConfigurablePlugin(null).getId();
		assertNotNull(first);
		assertNotEquals(first, second);
		assertThrows(Exception.class, () -> new ConfigurablePlugin("  "));
		assertThrows(Exception.class, () -> new ConfigurablePlugin(first));
		new ConfigurablePlugin("supplied-id");
		assertThrows(Exception.class, () -> new ConfigurablePlugin("supplied-id"));
	}
}
