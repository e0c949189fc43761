package eu.fenvatia.monitoring.impl.elo;

import java.io.File;

/**
 * A Tomcat that runs ELO services: found through its conf directory (or the one under its home
 * directory) and through its manager at url, with userName and password.
 */
public class ELOServerEngine {
	private String id = null;
	private File homeDir = null;
	private File confDir = null;
	private String url = null;
	private String userName = null;
	private String password = null;
	private boolean discovered = false;

	public ELOServerEngine() {

	}

	public boolean hasConnectionData() {
		return this.url != null && this.url.length() > 0 && this.userName != null && this.userName.length() > 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public File getHomeDir() {
		return homeDir;
	}

	public void setHomeDir(File homeDir) {
		this.homeDir = homeDir;
	}

	public File getConfDir() {
		return confDir;
	}

	public void setConfDir(File confDir) {
		this.confDir = confDir;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public boolean isDiscovered() {
		return discovered;
	}

	public void setDiscovered(boolean discovered) {
		this.discovered = discovered;
	}
}
