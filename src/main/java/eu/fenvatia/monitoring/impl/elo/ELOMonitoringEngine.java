package eu.fenvatia.monitoring.impl.elo;

import eu.fenvatia.monitoring.impl.core.ConsoleAlert;
import eu.fenvatia.monitoring.impl.core.MonitoringEngine;
import eu.fenvatia.monitoring.impl.core.MonitoringEngineManager;
import eu.fenvatia.monitoring.impl.web.WebPageTrigger;
import eu.fenvatia.monitoring.schema.EscalationLevel;
import eu.fenvatia.monitoring.schema.Sensor;
import eu.fenvatia.monitoring.schema.SensorGroup;
import eu.fenvatia.monitoring.schema.TextPattern;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the discovered ELO services into sensor groups and hands them to the base engine.
 */
public class ELOMonitoringEngine extends MonitoringEngine {

	private ELOMonitoringSettings settings;

	/**
	 * Reads the settings from the JSON file named by the first argument, discovers the services
	 * and starts their monitoring.
	 */
	public static void main(String[] args) throws Exception {
		ELOMonitoringSettings settings = MonitoringEngineManager.readJson(args[0], ELOMonitoringSettings.class);
		settings.discover();
		new ELOMonitoringEngine(settings).start();
	}

	public ELOMonitoringEngine(ELOMonitoringSettings settings) {
		this.settings = settings;
	}

	/**
	 * Converts the ELO monitoring settings into sensor groups and starts
	 * the monitoring
	 */
	@Override
	public void start() {

		// Keyed by archive name, so all services of one archive share a group.
		HashMap<String, SensorGroup> groupMap = new HashMap<>();

		/* Iterate over all ELO services */
		for (Map.Entry<String, ELOService> entry : this.settings.getEloServices().entrySet()) {

			String groupId = entry.getValue().getArcName();

			/* Special handling: Access Manager -> Group "AccessManager" */
			if (entry.getValue().getType() == ELOServiceType.AccessManager) {
				// All access managers share one group, whatever their archive name.
				groupId = "AccessManager";
			}

			/* Unknown group -> Group "*" */
			else if (groupId == null || groupId.length() == 0) {
				groupId = "*";
			}

			SensorGroup group;

			/* Do we already have a sensor group? */
			if (groupMap.containsKey(groupId)) {
				group = groupMap.get(groupId);
			}

			/* Otherwise, create a new group */
			else {
				group = new SensorGroup();
				group.setCaption(groupId);
				groupMap.put(groupId, group);
			}

			/* Now build the new sensor */
			Sensor sensor = new Sensor();
			// Example: type IndexServer with name "ix-arc" gives "ELO IndexServer [ix-arc]".
			sensor.setCaption("ELO " + entry.getValue().getType() + " [" + entry.getValue().getName() + "]");
			sensor.setName(entry.getValue().getName());
			sensor.setInterval(this.settings.getInterval());
			sensor.setMinReportLevel(EscalationLevel.Warn);

			/* We will use a web trigger for each sensor, regard error pages */
			WebPageTrigger trigger = new WebPageTrigger();
			String patternError = "class=\"StatusHeadStopped\"";
			String patternWarning = "class=\"StatusTableWarn\"";
			String patternFatal = "class=\"StatusTableFatal\"";
			String patternInit = "class=\"StatusHeadInitializing\"";

			// Status-page markers and the escalation level each one maps to.
			trigger.getTextPatterns().add(new TextPattern(patternError, EscalationLevel.Error));
			trigger.getTextPatterns().add(new TextPattern(patternWarning, EscalationLevel.Warn));
			trigger.getTextPatterns().add(new TextPattern(patternInit, EscalationLevel.Warn));
			trigger.getTextPatterns().add(new TextPattern(patternFatal, EscalationLevel.Fatal));
			trigger.setUrl(entry.getValue().getUrl());
			trigger.setEscalationLevel(EscalationLevel.OK);

			sensor.getTriggers().add(trigger);

			group.getSensors().add(sensor);
		}

		for (Map.Entry<String, SensorGroup> entry : groupMap.entrySet()) {
			// Each group gets a console alert, so fired statuses are printed.
			ConsoleAlert consAlert = new ConsoleAlert();
			entry.getValue().getAlerts().add(consAlert);
			// Groups must be in the list before super.start(), which only starts sensors already
			// listed.
			this.sensorGroupList.add(entry.getValue());
		}

		/* Now, start the basic monitoring engine with the list data */
		super.start();
	}
}
