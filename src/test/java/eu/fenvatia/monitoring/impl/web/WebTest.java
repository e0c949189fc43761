/*
 * Runs WebPageTrigger and RESTAlert against a local HTTP server. The server has pages that
 * redirect through meta refresh, a status page whose text picks a level through TextPatterns, and
 * an endpoint that records what is posted to it.
 */
package eu.fenvatia.monitoring.impl.web;

import static eu.fenvatia.monitoring.TestSupport.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvatia.monitoring.schema.EscalationLevel;
import eu.fenvatia.monitoring.schema.MonitoringStatus;
import eu.fenvatia.monitoring.schema.Sensor;
import eu.fenvatia.monitoring.schema.TextPattern;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebTest {

	private HttpServer server;
	private String base;
	private volatile String posted;
	private volatile String postedType;

	@BeforeEach
	void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/", ex -> reply(ex, 200, "<html><head>\n<meta http-equiv=\"refresh\" content=\"0; URL=/status\"><link rel=\"icon\" href=\"/icon.png\">\n</head></html>"));
		// Answers 200 only for exactly /reload, so a reload that changed the path would get 404.
		// The page's refresh gives a delay but no URL.
		server.createContext("/reload", ex -> reply(ex, ex.getRequestURI().getPath().equals("/reload") ? 200 : 404, "<html><head><meta http-equiv=\"refresh\" content=\"30\"></head><p>State: STOPPED</p></html>"));
		// The bold tag separates "State:" from "DEGRADED" in the HTML, so the Warn pattern relies
		// on the text form. "Release 2.3.4" supplies the version asserted below.
		server.createContext("/status", ex -> reply(ex, 200, "<html><body><p>State: <b>DEGRADED</b></p><p>Release 2.3.4</p></body></html>"));
		server.createContext("/alerts", ex -> {
			posted = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			postedType = ex.getRequestHeaders().getFirst("Content-Type");
			reply(ex, 200, "");
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	@Test
	void pageIsFollowedThroughMetaRefreshAndItsTextMapsToALevel() {
		WebPageTrigger trigger = new WebPageTrigger();
		trigger.setUrl(base + "/app/");
		trigger.setConvertHtmlToText(true);
		trigger.setEscalationLevel(EscalationLevel.OK);
		trigger.getTextPatterns().add(new TextPattern("State: DEGRADED", EscalationLevel.Warn));
		trigger.getTextPatterns().add(new TextPattern("State: STOPPED", EscalationLevel.Error));
		Sensor sensor = new Sensor();
		sensor.getTriggers().add(trigger);

		assertEquals(EscalationLevel.Warn, sensor.refreshStatus().getEscalationLevel());
		assertEquals("2.3.4", trigger.getCurrentVersion());
		// a refresh with only a delay reloads the page itself
		trigger.setUrl(base + "/reload");
		assertEquals(EscalationLevel.Error, sensor.refreshStatus().getEscalationLevel());

		server.stop(0);
		// With the server stopped the page cannot be fetched, and the sensor reports Fatal.
		assertEquals(EscalationLevel.Fatal, sensor.refreshStatus().getEscalationLevel());
	}

	@Test
	void restAlertPostsTheStatusAsText() {
		MonitoringStatus status = new MonitoringStatus();
		status.setEscalationLevel(EscalationLevel.Error);
		RESTAlert alert = new RESTAlert();
		alert.setUrl(base + "/alerts");
		alert.processAlert(status);

		// The body must equal status.toString() exactly, and the content type must begin with
		// text/plain, so a charset may follow.
		assertEquals(status.toString(), posted);
		assertTrue(postedType.startsWith("text/plain"));
	}
}
