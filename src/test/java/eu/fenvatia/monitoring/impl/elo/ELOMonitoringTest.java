/*
 * Tests ELOMonitoringSettings discovery and ELOMonitoringEngine alerting against a local HTTP
 * server on a free port. The server answers the Tomcat manager's text list and serves a status
 * page for each listed application. Discovery is expected to combine the XML files in an engine's
 * conf directory with the manager listing, keying each service as engine id, underscore and name.
 * The engine then groups the found services into sensor groups and raises console alerts from
 * their status pages.
 */
package eu.fenvatia.monitoring.impl.elo;

import static eu.fenvatia.monitoring.TestSupport.captureOut;
import static eu.fenvatia.monitoring.TestSupport.reply;
import static eu.fenvatia.monitoring.TestSupport.restoreOut;
import static eu.fenvatia.monitoring.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvatia.monitoring.schema.SensorGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ELOMonitoringTest {

	@TempDir
	Path confDir;

	private HttpServer server;
	private String base;

	@BeforeEach
	void startTomcatStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Accepts only the Basic login that the settings send with the right password. Any other
		// header gets 401, and discovery has to survive that.
		server.createContext("/manager/text/list", ex -> {
			String login = "Basic " + Base64.getEncoder().encodeToString("monitor:secret".getBytes(StandardCharsets.UTF_8));
			if (!login.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				reply(ex, 401, "");
				return;
			}
			// The last docBase segments give the names ROOT, manager, ix-arc, am-arc and monitor,
			// the way TomcatManager derives them.
			reply(ex, 200, "OK - Listed applications for virtual host [localhost]\n/:running:0:ROOT\n"
					+ "/manager:running:0:/usr/share/tomcat/manager\n/ix-arc:running:0:ix-arc\n/am-arc:running:0:am-arc\n/monitor:running:0:monitor\n");
		});
		page("ix-arc", "<td class=\"StatusTableWarn\">2 warnings</td>");
		page("am-arc", "<td class=\"StatusTable\">running</td>");
		page("monitor", "<td class=\"StatusTableFatal\">down</td>");
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void page(String app, String status) {
		// Any path under the app other than status.html gets a meta refresh to status.html, so the
		// status cell is reached only by following that redirect.
		server.createContext("/" + app, ex -> reply(ex, 200, ex.getRequestURI().getPath().endsWith("status.html") ? status
				: "<html><head>\n<meta http-equiv=\"refresh\" content=\"0; URL=status.html\">\n</head></html>"));
	}

	@AfterEach
	void stopTomcatStandIn() {
		server.stop(0);
	}

	private ELOMonitoringSettings settings(String password) {
		ELOServerEngine engine = new ELOServerEngine();
		engine.setId("1");
		engine.setUrl(base);
		engine.setUserName("monitor");
		engine.setPassword(password);
		engine.setConfDir(confDir.toFile());
		ELOMonitoringSettings settings = new ELOMonitoringSettings();
		settings.getEloServerEngines().add(engine);
		settings.setInterval(1);
		return settings;
	}

	@Test
	void discoveryReadsTheConfFolderAndTheManagerListing() throws Exception {
		// ROOT.xml and manager.xml are present to show they are not taken as services; only the
		// other two files appear in the assertions.
		for (String file : new String[] { "ix-arc.xml", "wf-arc.xml", "ROOT.xml", "manager.xml" }) {
			Files.createFile(confDir.resolve(file));
		}
		ELOMonitoringSettings settings = settings("wrong");
		ELOServerEngine engine = settings.getEloServerEngines().get(0);

		// With the wrong password the listing fails, yet the conf files still yield services
		// without URLs, and the engine stays undiscovered.
		settings.discover();
		assertFalse(engine.isDiscovered());
		assertEquals(Set.of("1_ix-arc", "1_wf-arc"), settings.getEloServices().keySet());
		ELOService ix = settings.getEloServices().get("1_ix-arc");
		assertEquals(ELOServiceType.IndexServer, ix.getType());
		assertNull(ix.getUrl());

		engine.setPassword("secret");
		// A second discover keeps existing entries. ix-arc is the same object, now holding the
		// base plus its context path, while wf-arc is absent from the listing and keeps no URL.
		settings.discover();
		assertTrue(engine.isDiscovered());
		assertEquals(Set.of("1_ix-arc", "1_wf-arc", "1_am-arc", "1_monitor"), settings.getEloServices().keySet());
		assertTrue(ix == settings.getEloServices().get("1_ix-arc"));
		assertEquals(base + "/ix-arc", ix.getUrl());
		assertNull(settings.getEloServices().get("1_wf-arc").getUrl());
	}

	@Test
	void discoveredServicesAreGroupedByArchiveAndAlertedByTheirStatusPage() throws Exception {
		ELOMonitoringSettings settings = settings("secret");
		settings.discover();
		ByteArrayOutputStream out = captureOut();
		ELOMonitoringEngine engine = new ELOMonitoringEngine(settings);
		try {
			engine.start();
			// Waits on both alerts, and the regex in alerted needs the Level, Date and Sensor-Name
			// lines to be consecutive.
			assertTrue(waitFor(() -> alerted(out, "Warn", "ix-arc") && alerted(out, "Fatal", "monitor")));
		} finally {
			engine.stop();
			restoreOut();
		}
		Set<String> groups = new TreeSet<>();
		for (SensorGroup group : engine.getSensorGroupList()) {
			groups.add(group.getCaption() + "=" + group.getSensors());
		}
		// Each entry is a group caption and its sensor list as it prints: ix-arc falls under arc,
		// am-arc under AccessManager, and monitor under *.
		assertEquals(Set.of("arc=[ix-arc]", "AccessManager=[am-arc]", "*=[monitor]"), groups);
		assertTrue(out.toString().contains("Sensor-Caption: ELO Custom [monitor]"));
		// The am-arc status page carries the plain StatusTable cell, and the test expects no alert
		// for it.
		assertFalse(out.toString().contains("Sensor-Name: am-arc"));
	}

	/**
	 * The newline after the sensor name keeps the pattern from matching a longer name that starts
	 * with the same text.
	 */
	private static boolean alerted(ByteArrayOutputStream out, String level, String sensor) {
		return Pattern.compile("Level: " + level + "\nDate: .*\nSensor-Name: " + sensor + "\n").matcher(out.toString()).find();
	}
}
