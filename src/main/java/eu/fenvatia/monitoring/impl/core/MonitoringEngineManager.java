package eu.fenvatia.monitoring.impl.core;

import eu.fenvatia.monitoring.schema.Configuration;
import eu.fenvatia.monitoring.schema.SensorGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Creates and starts one engine per configured sensor group. stop() stops only the engines started
 * here.
 */
public class MonitoringEngineManager {

	private Configuration config;
	private ArrayList<MonitoringEngine> monitoringEngines = new ArrayList<>(); 
	
	/**
	 * Starts the monitoring with the JSON configuration file named by the first argument, and stops
	 * it when the JVM shuts down.
	 */
	public static void main(String[] args) throws Exception {
		Configuration config = readJson(args[0], Configuration.class);
		MonitoringEngineManager manager = new MonitoringEngineManager(config);
		manager.start();
		Runtime.getRuntime().addShutdownHook(new Thread(manager::stop));
	}

	/**
	 * Reads the JSON file into the type through its setters only: Java 17 closes java.io.File's
	 * fields, which Jackson 1 would open for the paths.
	 */
	public static <T> T readJson(String fileName, Class<T> type) throws IOException {
		return new ObjectMapper().configure(DeserializationConfig.Feature.CAN_OVERRIDE_ACCESS_MODIFIERS, false).readValue(new File(fileName), type);
	}

	public MonitoringEngineManager(Configuration config) {
		this.config = config;
	}
	
	public void start() {
		for (SensorGroup group : config.getSensorGroups()) {
			MonitoringEngine engine = new MonitoringEngine(group);
			engine.start();
			this.monitoringEngines.add(engine);
		}
	}
	
	public void stop() {
		for (MonitoringEngine engine : this.monitoringEngines) {
			engine.stop();
		}
	}	
}
