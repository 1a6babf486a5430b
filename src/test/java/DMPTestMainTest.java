import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import edu.privenor.dmp.DataManagementPlatform;

/**
 * DMPTest.main can run only once per JVM: afterwards the ID "abc" is taken.
 */
public class DMPTestMainTest {

	@Test
	public void mainRegistersItsTypeAndTheInstanceAbc() {
		DMPTest.main(new String[0]);
		DataManagementPlatform dmp = DataManagementPlatform.getInstance();
		assertEquals(DMPTest.class, dmp.getPluginInstance("abc").getClass());
		assertTrue(Arrays.asList(dmp.getAllDataProducerPluginTypes()).contains(DMPTest.class));
	}
}
