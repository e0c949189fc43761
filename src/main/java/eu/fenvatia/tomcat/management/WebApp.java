package eu.fenvatia.tomcat.management;

/**
 * A web application as the Tomcat manager lists it. Its URL is the context path, relative to the
 * server URL.
 */
public class WebApp {
	private final String contextPath;
	private final String name;

	public WebApp(String contextPath, String name) {
		this.contextPath = contextPath;
		this.name = name;
	}

	public String getContextPath() {
		return contextPath;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return contextPath;
	}
}
