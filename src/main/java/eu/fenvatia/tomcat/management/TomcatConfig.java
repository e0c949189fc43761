package eu.fenvatia.tomcat.management;

/**
 * Where a Tomcat's manager is reached, and the user (with the manager-script role) it is asked as.
 */
public class TomcatConfig {
	private String serverURL = null;
	private String userName = null;
	private String password = null;

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
