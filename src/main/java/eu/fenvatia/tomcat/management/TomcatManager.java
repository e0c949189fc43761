package eu.fenvatia.tomcat.management;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.client.fluent.Request;

/**
 * Client of the Tomcat manager's text interface.
 */
public class TomcatManager {
	private final TomcatConfig config;

	public TomcatManager(TomcatConfig config) {
		this.config = config;
	}

	/**
	 * Lists the web applications. The reply's first line must start with "OK"; each further line
	 * reads "path:state:sessions:docBase", and the docBase's last segment is the name.
	 */
	public WebAppCollection getApplications() throws IOException {
		String credentials = this.config.getUserName() + ":" + this.config.getPassword();
		String reply = Request.Get(this.config.getServerURL() + "/manager/text/list")
				.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
				.execute().returnContent().asString(StandardCharsets.UTF_8);
		String[] lines = reply.split("\r?\n");
		if (!lines[0].startsWith("OK")) {
			throw new IOException("Tomcat manager answered: " + lines[0]);
		}
		WebAppCollection ret = new WebAppCollection();
		for (int i = 1; i < lines.length; i++) {
			String[] fields = lines[i].split(":", 4);
			if (fields.length == 4) {
				String docBase = fields[3];
				ret.add(new WebApp(fields[0], docBase.substring(Math.max(docBase.lastIndexOf('/'), docBase.lastIndexOf('\\')) + 1)));
			}
		}
		return ret;
	}
}
