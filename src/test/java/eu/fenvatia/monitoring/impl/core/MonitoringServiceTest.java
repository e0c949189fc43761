/*
 * Runs the monitoring core in three ways. One test loads a JSON configuration through
 * MonitoringEngineManager and watches console output and thread names. One drives a
 * MonitoringEngine with scripted triggers and records which statuses reach the group's alert. One
 * checks that a check which throws is not retried at once. ScriptedTrigger returns a fixed
 * sequence of levels and counts its calls, and the tests poll that count through waitFor.
 */
package eu.fenvatia.monitoring.impl.core;

import static eu.fenvatia.monitoring.TestSupport.captureOut;
import static eu.fenvatia.monitoring.TestSupport.restoreOut;
import static eu.fenvatia.monitoring.TestSupport.threadAlive;
import static eu.fenvatia.monitoring.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvatia.monitoring.schema.Alert;
import eu.fenvatia.monitoring.schema.Configuration;
import eu.fenvatia.monitoring.schema.EscalationLevel;
import eu.fenvatia.monitoring.schema.MonitoringStatus;
import eu.fenvatia.monitoring.schema.Sensor;
import eu.fenvatia.monitoring.schema.SensorGroup;
import eu.fenvatia.monitoring.schema.Trigger;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MonitoringServiceTest {

	@TempDir
	Path dir;

	@Test
	void configurationFileRunsGroupsPrintsAlertsAndLogLinesAndStopsCleanly() throws Exception {
		Path inbox = Files.createDirectories(dir.resolve("inbox"));
		Files.createFile(inbox.resolve("job.err"));
		Path log = Files.createFile(dir.resolve("app.log"));
		// The "@class" property names the concrete trigger type to build. The inbox already holds
		// job.err, so the test expects Warn from this trigger's checks.
		String trigger = "{\"@class\":\"eu.fenvatia.monitoring.impl.filesystem.FileSystemTrigger\",\"filePath\":\"" + inbox
				+ "\",\"extensions\":\"*.err\",\"escalationLevel\":\"Warn\"}";
		// One group with a console alert and three sensors: svc-inbox with interval 1, svc-off
		// disabled so it gets no thread, and svc-log reading app.log.
		String json = "{\"sensorGroups\":[{\"caption\":\"g\",\"alerts\":[{\"@class\":\"eu.fenvatia.monitoring.impl.core.ConsoleAlert\"}],"
				+ "\"sensors\":[{\"name\":\"svc-inbox\",\"interval\":1,\"triggers\":[" + trigger + "]},"
				+ "{\"name\":\"svc-off\",\"enabled\":false,\"triggers\":[" + trigger + "]},"
				+ "{\"name\":\"svc-log\",\"triggers\":[{\"@class\":\"eu.fenvatia.monitoring.impl.filesystem.LogFileTrigger\",\"logFile\":\"" + log + "\"}]}]}]}";
		Path file = Files.writeString(dir.resolve("config.json"), json);

		ByteArrayOutputStream out = captureOut();
		try {
			Configuration config = MonitoringEngineManager.readJson(file.toString(), Configuration.class);
			MonitoringEngineManager manager = new MonitoringEngineManager(config);
			manager.start();

			// Both strings must appear in the captured output, and the newline after Warn makes
			// the level match exactly.
			assertTrue(waitFor(() -> out.toString().contains("Level: Warn\n") && out.toString().contains("Sensor-Name: svc-inbox")));
			// Gives the sensors time to run their first checks before the log file grows, so the
			// appended line arrives as new content.
			Thread.sleep(1500);
			Files.writeString(log, "first appended line\n", StandardOpenOption.APPEND);
			assertTrue(waitFor(() -> out.toString().contains("first appended line")));
			// Each enabled sensor runs on a thread named "Monitoring-" plus its name, and the
			// disabled sensor never gets one.
			assertTrue(threadAlive("Monitoring-svc-inbox"));
			assertFalse(threadAlive("Monitoring-svc-off"));

			manager.stop();
			// The threads need not end at the moment stop returns, hence the polling.
			assertTrue(waitFor(() -> !threadAlive("Monitoring-svc-inbox") && !threadAlive("Monitoring-svc-log")));
			Files.writeString(log, "line after stop\n", StandardOpenOption.APPEND);
			// If the log sensor were still checking, this pause would give it time to print the
			// line.
			Thread.sleep(2500);
			assertFalse(out.toString().contains("line after stop"));
		} finally {
			restoreOut();
		}
	}

	@Test
	void alertRulesDecideWhichStatusesFire() throws Exception {
		SensorGroup group = new SensorGroup();
		// Synchronized because processAlert may run on monitoring threads rather than on the test
		// thread.
		Map<String, List<EscalationLevel>> fired = Collections.synchronizedMap(new HashMap<>());
		group.getAlerts().add(new Alert() {
			@Override
			public void processAlert(MonitoringStatus status) {
				// Records levels per sensor name in arrival order, and the assertions below
				// compare them as exact lists.
				fired.computeIfAbsent(status.getSensor().getName(), k -> new ArrayList<>()).add(status.getEscalationLevel());
			}
		});
		EscalationLevel OK = EscalationLevel.OK, Warn = EscalationLevel.Warn, Fatal = EscalationLevel.Fatal;
		// min level OK, no reminder: OK with nothing before and OK after OK are ignored,
		// a change of level (Warn to Fatal) and the recovery fire, the unchanged Fatal does not
		ScriptedTrigger changes = addSensor(group, "rule-changes", OK, 0, OK, Warn, Fatal, Fatal, OK, OK);
		// min level Warn: the OK between is not reported, the Warn after it fires again
		ScriptedTrigger minLevel = addSensor(group, "rule-min", Warn, 0, Warn, OK, Warn, Warn);
		// an unchanged Warn fires again once the reminder interval has passed
		ScriptedTrigger reminder = addSensor(group, "rule-reminder", Warn, 1, Warn, Warn, Warn, Warn);

		MonitoringEngine engine = new MonitoringEngine(group);
		engine.start();
		try {
			// Waits for at least one check past each script. rule-changes has 6 levels, so it
			// needs 7 calls, and the other two have 4 levels, so they need 5. Extra checks repeat
			// the last level, which must add nothing for the first two sensors.
			assertTrue(waitFor(() -> changes.calls > 6 && minLevel.calls > 4 && reminder.calls > 4));
		} finally {
			engine.stop();
		}
		assertEquals(List.of(Warn, Fatal, OK), fired.get("rule-changes"));
		assertEquals(List.of(Warn, Warn), fired.get("rule-min"));
		// Only a lower bound is checked, because how many reminders fall within the wait depends
		// on timing.
		assertTrue(fired.get("rule-reminder").size() > 1);
	}

	@Test
	void aFailingCheckWaitsForItsIntervalAndStops() throws Exception {
		SensorGroup group = new SensorGroup();
		// With no levels, the trigger throws on every check.
		ScriptedTrigger failing = addSensor(group, "failing", EscalationLevel.Warn, 0);
		MonitoringEngine engine = new MonitoringEngine(group);
		engine.start();
		assertTrue(waitFor(() -> failing.calls > 0));
		// 300 ms is shorter than the sensor's interval, so a second call by now would mean the
		// failed check was retried straight away.
		Thread.sleep(300);
		engine.stop();
		assertEquals(1, failing.calls);
		assertTrue(waitFor(() -> !threadAlive("Monitoring-failing")));
	}

	/**
	 * Builds a sensor with interval 1, the given minimum report level and reminder interval, and
	 * one ScriptedTrigger holding the levels, then adds it to the group. The trigger is returned
	 * so tests can poll its calls.
	 */
	private static ScriptedTrigger addSensor(SensorGroup group, String name, EscalationLevel minReportLevel, long reminderInterval, EscalationLevel... levels) {
		Sensor sensor = new Sensor();
		sensor.setName(name);
		sensor.setInterval(1);
		sensor.setMinReportLevel(minReportLevel);
		sensor.setReminderInterval(reminderInterval);
		ScriptedTrigger trigger = new ScriptedTrigger(levels);
		sensor.getTriggers().add(trigger);
		group.getSensors().add(sensor);
		return trigger;
	}

	/** Gives the next of its levels on each check, then stays at the last one; with none, each check throws. */
	private static class ScriptedTrigger extends Trigger {
		private final EscalationLevel[] levels;
		/**
		 * Volatile so that the test thread's waitFor sees counts written by the monitoring thread.
		 */
		volatile int calls = 0;

		ScriptedTrigger(EscalationLevel[] levels) {
			this.levels = levels;
		}

		@Override
		public EscalationLevel getEffectiveEscalationLevel() {
			// Clamps the index to the last element: for levels {Warn, OK}, calls 0, 1 and 2 give
			// Warn, OK, OK. With an empty array the index is -1, and the access throws after calls
			// has already been incremented, so one failing check leaves calls at 1.
			return levels[Math.min(calls++, levels.length - 1)];
		}
	}
}
