/*
 * Runs a small demonstration of the platform. It reads a ConfigurationData from the XML file named
 * by the first argument, registers the producer type and the two printing consumer types, and adds
 * one instance of each. Every later argument becomes an Integer if it parses as one and a String
 * otherwise, and ItemProducer fires it to whatever listeners the platform attached. A
 * PluginListener prints each type and instance change, and the run ends by removing the producer
 * and the StringConsumer type.
 */
import java.io.File;
import java.util.ArrayList;

import javax.xml.bind.JAXBContext;

import edu.privenor.dmp.DataConsumer;
import edu.privenor.dmp.DataManagementPlatform;
import edu.privenor.dmp.DataProducer;
import edu.privenor.dmp.Plugin;
import edu.privenor.dmp.data.configuration.ConfigurationData;
import edu.privenor.dmp.data.configuration.Parameter;
import edu.privenor.dmp.event.DataEvent;
import edu.privenor.dmp.event.DataListener;
import edu.privenor.dmp.event.PluginEvent;
import edu.privenor.dmp.event.PluginListener;

/**
 * An example of the plugins that the library's callers write. A producer, configured from an XML
 * file, fires each command-line item, and the platform routes it to the consumers of its type.
 * Usage: DMPExample &lt;configuration.xml&gt; &lt;item&gt;...
 */
public class DMPExample {

	/**
	 * Fires each item to its DataListeners. Accepts a configuration only if it holds at least one
	 * Parameter.
	 */
	public static class ItemProducer extends Plugin implements DataProducer {

		/**
		 * fire walks a copy of this list, so a listener may add or remove listeners while an item
		 * is delivered without breaking the loop.
		 */
		protected ArrayList<DataListener> dataListeners = new ArrayList<DataListener>();
		/**
		 * Holds the last fired item for getData; it stays null until the first fire.
		 */
		protected Object data = null;

		public ItemProducer() throws Exception {
			// A null ID asks Plugin to generate a unique one, as PluginTest checks.
			super(null);
		}

		@Override
		protected boolean isValidConfiguration(ConfigurationData config) {
			// getParameter never returns null, so a file with no Parameter elements gives an empty
			// list, this returns false, and setConfiguration throws.
			return !config.getParameter().isEmpty();
		}

		public void fire(Object item) {
			this.data = item;
			for (DataListener listener : new ArrayList<DataListener>(this.dataListeners)) {
				listener.dataArrived(new DataEvent(this, item));
			}
		}

		@Override
		public Class[] getProduceableDataTypes() {
			// Declares the two item types that main can produce from its arguments.
			return new Class[] { Integer.class, String.class };
		}

		@Override
		public Object getData() {
			return this.data;
		}

		@Override
		public void addDataListener(DataListener listener) {
			this.dataListeners.add(listener);
		}

		@Override
		public void removeDataListener(DataListener listener) {
			this.dataListeners.remove(listener);
		}

		@Override
		public void removeAllDataListeners() {
			this.dataListeners.clear();
		}
	}

	/**
	 * Prints each item it receives and the ID of the producer that sent it.
	 */
	public static abstract class PrintingConsumer extends Plugin implements DataConsumer {

		/**
		 * The one data type this consumer declares, fixed by the subclass constructor.
		 */
		protected final Class type;

		protected PrintingConsumer(Class type) throws Exception {
			super(null);
			this.type = type;
		}

		@Override
		protected boolean isValidConfiguration(ConfigurationData config) {
			return true;
		}

		@Override
		public Class[] getConsumableDataTypes() {
			return new Class[] { this.type };
		}

		@Override
		public void consumeData(Object data, Plugin source) {
			// The simple class name tells the two consumers apart in the output, for example
			// "NumberConsumer received 42 from <id>".
			System.out.println(getClass().getSimpleName() + " received " + data + " from " + source.getId());
		}
	}

	public static class NumberConsumer extends PrintingConsumer {
		public NumberConsumer() throws Exception {
			super(Number.class);
		}
	}

	public static class StringConsumer extends PrintingConsumer {
		public StringConsumer() throws Exception {
			super(String.class);
		}
	}

	public static void main(String[] args) throws Exception {
		// With only the configuration path given, the loop below fires nothing.
		if (args.length < 1) {
			System.err.println("Usage: DMPExample <configuration.xml> <item>...");
			System.exit(2);
		}
		DataManagementPlatform dmp = DataManagementPlatform.getInstance();
		dmp.addPluginListener(new PluginListener() {
			public void pluginTypeAdded(PluginEvent event) {
				System.out.println("Type added: " + event.getPluginType().getName());
			}

			public void pluginTypeRemoved(PluginEvent event) {
				System.out.println("Type removed: " + event.getPluginType().getName());
			}

			public void pluginInstanceAdded(PluginEvent event) {
				System.out.println("Instance added: " + event.getPluginInstance().getId());
			}

			public void pluginInstanceRemoved(PluginEvent event) {
				System.out.println("Instance removed: " + event.getPluginInstance().getId());
			}
		});

		// Types are registered before any instance is added, because the tests show that an
		// instance of an unregistered type is refused.
		dmp.addPluginType(ItemProducer.class);
		dmp.addPluginType(NumberConsumer.class.getName());
		dmp.addPluginType(StringConsumer.class.getName());

		ConfigurationData config = (ConfigurationData) JAXBContext.newInstance("edu.privenor.dmp.data.configuration")
				.createUnmarshaller().unmarshal(new File(args[0]));
		ItemProducer producer = new ItemProducer();
		try {
			// A configuration with no Parameter makes this throw, and the run stops with status 1
			// after printing the message.
			producer.setConfiguration(config);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.exit(1);
		}
		for (Parameter parameter : config.getParameter()) {
			System.out.println(parameter.getName() + "=" + parameter.getValue());
		}

		dmp.addPluginInstance(producer);
		dmp.addPluginInstance(new NumberConsumer());
		dmp.addPluginInstance(new StringConsumer());

		// Starts at 1 because args[0] is the configuration path.
		for (int i = 1; i < args.length; i++) {
			Object item;
			try {
				// "42" becomes Integer 42 and "-7" becomes Integer -7, while "abc" throws
				// NumberFormatException and stays a String.
				item = Integer.valueOf(args[i]);
			} catch (NumberFormatException e) {
				item = args[i];
			}
			producer.fire(item);
		}

		// The tests show that removal also clears the producer's data listeners.
		dmp.removePluginInstance(producer);
		// The tests show that removing a type keeps its existing instances, so the StringConsumer
		// instance is still counted in the line below.
		dmp.removePluginType(StringConsumer.class);
		System.out.println("Plugin instances remaining: " + dmp.getAllPluginInstances().length);
	}
}
