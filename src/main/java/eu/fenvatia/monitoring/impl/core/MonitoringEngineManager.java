package eu.fenvatia.monitoring.impl.core;

import eu.fenvatia.monitoring.schema.Configuration;
import eu.fenvatia.monitoring.schema.SensorGroup;

import java.util.ArrayList;

/**
 * Creates and starts one engine per configured sensor group. stop() stops only the engines started
 * here.
 */
public class MonitoringEngineManager {

	private Configuration config;
	private ArrayList<MonitoringEngine> monitoringEngines = new ArrayList<>(); 
	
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
