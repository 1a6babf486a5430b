/*
 * Registers a test plugin with the platform singleton: main adds the class as a plugin type and
 * then adds one instance. The class qualifies as a DataProducer, though it produces nothing and
 * ignores listeners.
 */
import edu.privenor.dmp.DataManagementPlatform;
import edu.privenor.dmp.DataProducer;
import edu.privenor.dmp.Plugin;
import edu.privenor.dmp.data.configuration.ConfigurationData;
import edu.privenor.dmp.event.DataListener;

public class DMPTest extends Plugin implements DataProducer {

	public DMPTest(String id) throws Exception {
		super(id);
	}

	@Override
	protected boolean isValidConfiguration(ConfigurationData config) throws Exception {
		return true;
	}

	@Override
	public void destroy() {
	}
	
	
	public static void main (String [] args){
		try {
			DataManagementPlatform dmp = DataManagementPlatform.getInstance();
			dmp.addPluginType(DMPTest.class);
			// This must follow addPluginType, because addPluginInstance rejects an instance whose
			// exact class is not yet registered.
			dmp.addPluginInstance(new DMPTest("abc"));
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public Class[] getProduceableDataTypes() {
		return null;
	}

	@Override
	public void addDataListener(DataListener listener) {
		
	}

	@Override
	public void removeDataListener(DataListener listener) {
	}

	@Override
	public void removeAllDataListeners() {
	}

}
