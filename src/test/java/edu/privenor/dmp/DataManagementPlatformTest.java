/*
 * Tests the singleton DataManagementPlatform: type registration and removal, instance checks and
 * lookup, data delivery from producers to matching consumers, and PluginListener calls. A recorder
 * listener is attached before each test and detached after it, and it appends strings such as
 * "type added <class>" to events, which the tests compare against expected lists. Because
 * registrations persist across tests in the JVM, each test builds fresh anonymous or local
 * subclasses of Producer, Consumer and Both, so class names never collide.
 */
package edu.privenor.dmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import edu.privenor.dmp.data.configuration.ConfigurationData;
import edu.privenor.dmp.event.DataEvent;
import edu.privenor.dmp.event.DataListener;
import edu.privenor.dmp.event.PluginEvent;
import edu.privenor.dmp.event.PluginListener;

/**
 * The platform is a singleton shared by every test in the JVM, so each test declares its own
 * plugin classes (anonymous or local) and lets IDs be generated.
 */
public class DataManagementPlatformTest {

	/**
	 * This is the same object in every test, so types and instances added by earlier tests are
	 * still present.
	 */
	private final DataManagementPlatform dmp = DataManagementPlatform.getInstance();
	private final List<String> events = new ArrayList<String>();
	private final PluginListener recorder = new PluginListener() {
		public void pluginTypeAdded(PluginEvent event) {
			events.add("type added " + event.getPluginType().getName());
		}

		public void pluginTypeRemoved(PluginEvent event) {
			events.add("type removed " + event.getPluginType().getName());
		}

		public void pluginInstanceAdded(PluginEvent event) {
			events.add("instance added " + event.getPluginInstance().getId());
		}

		public void pluginInstanceRemoved(PluginEvent event) {
			events.add("instance removed " + event.getPluginInstance().getId());
		}
	};

	/**
	 * Keeps its data listeners and fires each item to them.
	 */
	static class Producer extends Plugin implements DataProducer {
		final List<DataListener> listeners = new ArrayList<DataListener>();
		final Class[] types;
		boolean destroyed = false;

		Producer(String id, Class... types) throws Exception {
			super(id);
			this.types = types;
		}

		void fire(Object item) {
			// The loop iterates over a copy because a consumer such as Leaving removes itself
			// during delivery, and the platform may then change this list.
			for (DataListener listener : new ArrayList<DataListener>(listeners)) {
				listener.dataArrived(new DataEvent(this, item));
			}
		}

		protected boolean isValidConfiguration(ConfigurationData config) {
			return true;
		}

		/**
		 * Sets destroyed, which lets a test check that the platform calls destroy when an instance
		 * is removed.
		 */
		public void destroy() {
			destroyed = true;
		}

		public Class[] getProduceableDataTypes() {
			return types;
		}

		public Object getData() {
			return null;
		}

		public void addDataListener(DataListener listener) {
			listeners.add(listener);
		}

		public void removeDataListener(DataListener listener) {
			listeners.remove(listener);
		}

		public void removeAllDataListeners() {
			listeners.clear();
		}
	}

	/**
	 * Records each item it receives as "sourceId:item".
	 */
	static class Consumer extends Plugin implements DataConsumer {
		/**
		 * Entries are recorded in the form "sourceId:item", for example "abc:5".
		 */
		final List<String> received = new ArrayList<String>();
		final Class[] types;

		Consumer(Class... types) throws Exception {
			super(null);
			this.types = types;
		}

		protected boolean isValidConfiguration(ConfigurationData config) {
			return true;
		}

		public Class[] getConsumableDataTypes() {
			return types;
		}

		public void consumeData(Object data, Plugin source) {
			received.add(source.getId() + ":" + data);
		}
	}

	/**
	 * Both implements both interfaces, so its type is expected in the producer list and in the
	 * consumer list at once.
	 */
	static class Both extends Producer implements DataConsumer {
		Both(Class... types) throws Exception {
			super(null, types);
		}

		public Class[] getConsumableDataTypes() {
			return types;
		}

		public void consumeData(Object data, Plugin source) {
		}
	}

	@BeforeEach
	public void addRecorder() {
		dmp.addPluginListener(recorder);
	}

	@AfterEach
	public void removeListeners() {
		// Removing every listener stops this test's recorder from receiving events caused by later
		// tests.
		dmp.removeAllPluginListeners();
	}

	/**
	 * Registers the type before adding the instance, because the platform refuses an instance
	 * whose exact class is not registered.
	 */
	private <T extends Plugin> T add(T plugin) throws Exception {
		dmp.addPluginType(plugin.getClass());
		dmp.addPluginInstance(plugin);
		return plugin;
	}

	private static boolean listed(Object[] list, Object item) {
		return Arrays.asList(list).contains(item);
	}

	@Test
	public void typesLandInTheListsOfTheirInterfaces() throws Exception {
		Class<? extends Plugin> producer = new Producer(null) {}.getClass();
		Class<? extends Plugin> consumer = new Consumer() {}.getClass();
		Class<? extends Plugin> both = new Both() {}.getClass();
		dmp.addPluginType(producer);
		// Registers the consumer by class name to exercise the String overload.
		dmp.addPluginType(consumer.getName());
		dmp.addPluginType(both);
		for (Class<? extends Plugin> type : List.of(producer, consumer, both)) {
			assertTrue(listed(dmp.getAllPluginTypes(), type));
			// A type is expected in the producer list unless it is the plain consumer, and in the
			// consumer list unless it is the plain producer.
			assertEquals(type != consumer, listed(dmp.getAllDataProducerPluginTypes(), type));
			assertEquals(type != producer, listed(dmp.getAllDataConsumerPluginTypes(), type));
		}
		assertEquals(List.of("type added " + producer.getName(), "type added " + consumer.getName(),
				"type added " + both.getName()), events);

		// ConfigurablePlugin implements neither data interface; it must be refused without firing
		// an event, so the event count stays at 3.
		assertThrows(Exception.class, () -> dmp.addPluginType(PluginTest.ConfigurablePlugin.class));
		assertFalse(listed(dmp.getAllPluginTypes(), PluginTest.ConfigurablePlugin.class));
		assertEquals(3, events.size());
	}

	@Test
	public void removedTypesLeaveEveryListAndRejectNewInstances() throws Exception {
		class RemovedByClass extends Both {
			RemovedByClass() throws Exception {
			}
		}
		RemovedByClass kept = add(new RemovedByClass());
		RemovedByClass fresh = new RemovedByClass();
		Class<? extends Plugin> removedByName = new Consumer() {}.getClass();
		dmp.addPluginType(removedByName);
		// Clearing here means only the two removal events are counted below.
		events.clear();

		assertTrue(dmp.removePluginType(RemovedByClass.class));
		assertTrue(dmp.removePluginType(removedByName.getName()));
		assertEquals(List.of("type removed " + RemovedByClass.class.getName(), "type removed " + removedByName.getName()), events);
		for (Class<?> type : List.of(RemovedByClass.class, removedByName)) {
			assertFalse(listed(dmp.getAllPluginTypes(), type) || listed(dmp.getAllDataProducerPluginTypes(), type)
					|| listed(dmp.getAllDataConsumerPluginTypes(), type));
		}
		// Removing a type a second time, or a name that was never registered, returns false and
		// fires no event.
		assertFalse(dmp.removePluginType(RemovedByClass.class));
		assertFalse(dmp.removePluginType("no.such.Plugin"));
		assertEquals(2, events.size());

		// An instance added before its type was removed is still found by ID, but a new instance
		// of that type is refused.
		assertSame(kept, dmp.getPluginInstance(kept.getId()));
		assertThrows(Exception.class, () -> dmp.addPluginInstance(fresh));
	}

	@Test
	public void instancesAreCheckedAddedLookedUpAndRemoved() throws Exception {
		class Registered extends Producer {
			Registered(String id) throws Exception {
				super(id);
			}
		}
		class Subclass extends Registered {
			Subclass() throws Exception {
				super(null);
			}
		}
		dmp.addPluginType(Registered.class);
		Registered first = new Registered("instances-test-id");
		dmp.addPluginInstance(first);
		assertEquals(List.of("type added " + Registered.class.getName(), "instance added instances-test-id"), events);
		events.clear();
		assertThrows(Exception.class, () -> dmp.addPluginInstance(first));
		// An unregistered anonymous type and a subclass of a registered type are both refused,
		// which shows that the platform matches the exact class. A refused instance is not found
		// by ID and gets no data listeners.
		for (Producer rejected : List.of(new Producer(null) {}, new Subclass())) {
			assertThrows(Exception.class, () -> dmp.addPluginInstance(rejected));
			assertNotSame(rejected, dmp.getPluginInstance(rejected.getId()));
			assertNotSame(rejected, dmp.getDataProducerPluginInstance(rejected.getId()));
			assertTrue(rejected.listeners.isEmpty());
		}
		assertTrue(events.isEmpty());

		Producer producer = add(new Producer(null, Integer.class, Double.class) {});
		Both both = add(new Both(Integer.class, Long.class) {});
		assertSame(producer, dmp.getPluginInstance(producer.getId()));
		assertSame(producer, dmp.getDataProducerPluginInstance(producer.getId()));
		assertSame(both, dmp.getDataConsumerPluginInstance(both.getId()));
		// The producer declares both Integer and Double, yet a query by Number lists it exactly
		// once, and the same holds for Both.
		assertEquals(1, Collections.frequency(Arrays.asList(dmp.getAllDataProducerPluginInstances(Number.class)), producer));
		assertEquals(1, Collections.frequency(Arrays.asList(dmp.getAllDataConsumerPluginInstances(Number.class)), both));
		assertFalse(listed(dmp.getAllDataConsumerPluginInstances(String.class), both));

		events.clear();
		assertSame(producer, dmp.removePluginInstance(producer.getId()));
		assertSame(both, dmp.removePluginInstance(both));
		// Removal, whether by ID or by instance, returns the removed plugin, calls destroy and
		// clears its data listeners. A second removal returns null.
		assertTrue(producer.destroyed && both.destroyed);
		assertTrue(producer.listeners.isEmpty() && both.listeners.isEmpty());
		assertNull(dmp.getPluginInstance(producer.getId()));
		assertNull(dmp.removePluginInstance(producer.getId()));
		assertEquals(List.of("instance removed " + producer.getId(), "instance removed " + both.getId()), events);
	}

	@Test
	public void dataReachesEachMatchingConsumerOnce() throws Exception {
		class Leaving extends Consumer {
			Leaving() throws Exception {
				super(Character.class);
			}

			public void consumeData(Object data, Plugin source) {
				super.consumeData(data, source);
				dmp.removePluginInstance(this);
			}
		}
		Producer producer = add(new Producer(null, Integer.class) {});
		Consumer numbers = add(new Consumer(Number.class, Integer.class) {});
		Consumer integers = add(new Consumer(Integer.class) {});
		Consumer strings = add(new Consumer(String.class) {});
		Leaving leaving = add(new Leaving());
		// A second Leaving instance is added without registering its type again, since the type is
		// already registered.
		dmp.addPluginInstance(new Leaving());
		producer.fire(5);
		producer.fire(null);
		// 5 reaches numbers once even though it declares both Number and Integer, null reaches no
		// consumer, and 'x' makes both Leaving instances remove themselves, leaving no Character
		// consumer.
		producer.fire('x');
		assertEquals(List.of(producer.getId() + ":x"), leaving.received);
		assertEquals(0, dmp.getAllDataConsumerPluginInstances(Character.class).length);
		dmp.removePluginInstance(producer);
		// After the producer is removed it has no listeners, so 6 reaches nobody.
		producer.fire(6);
		assertEquals(List.of(producer.getId() + ":5"), numbers.received);
		assertEquals(List.of(producer.getId() + ":5"), integers.received);
		assertTrue(strings.received.isEmpty());
	}

	@Test
	public void pluginListenersAreCalledOnceUntilRemoved() throws Exception {
		// The recorder is now added a second time, yet each event is recorded once, which shows
		// that a duplicate listener is ignored.
		dmp.addPluginListener(recorder);
		Producer first = add(new Producer(null) {});
		assertEquals(List.of("type added " + first.getClass().getName(), "instance added " + first.getId()), events);
		dmp.removePluginListener(recorder);
		add(new Producer(null) {});
		dmp.addPluginListener(recorder);
		dmp.removeAllPluginListeners();
		add(new Producer(null) {});
		// Only the first add is recorded, because the listener was removed before the second add
		// and cleared before the third.
		assertEquals(2, events.size());
	}
}
