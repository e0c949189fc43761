/*
 * Holds one discovered ELO service. Setting its name also derives its type and arcName, and
 * ELOMonitoringEngine uses the arcName to group sensors.
 */
package eu.fenvatia.monitoring.impl.elo;

import java.io.File;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ELOService {
	private String arcName = null;
	private File configDir = null;
	private File dataDir = null;
	private String name = null;
	private String url = null;
	private Properties configData = null;
	/**
	 * Stays Custom until a name with a known prefix is set.
	 */
	private ELOServiceType type = ELOServiceType.Custom;

	public ELOService() {

	}
	
	public String getArcName() {
		return arcName;
	}

	public void setArcName(String arcName) {
		this.arcName = arcName;
	}

	public File getConfigDir() {
		return configDir;
	}

	public void setConfigDir(File configDir) {
		this.configDir = configDir;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;

		if (name != null && name.length() > 0) {
			// The name splits at its first hyphen: "ix-arc-test" gives the prefix "ix" and the
			// arcName "arc-test". A name without a hyphen leaves type and arcName as they were.
			Pattern pattern = Pattern.compile("^([^-]+)-(.+)$");
			Matcher matcher = pattern.matcher(name);
			if (matcher.find()) {
				String prefix = matcher.group(1);
				this.type = ELOServiceType.getByPrefix(prefix);
				// An unknown prefix such as "xy" falls back to Custom.
				if (this.type == null)
					this.type = ELOServiceType.Custom;
				this.arcName = matcher.group(2);
			}
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Properties getConfigData() {
		return configData;
	}

	public void setConfigData(Properties configData) {
		this.configData = configData;
	}

	public ELOServiceType getType() {
		return type;
	}

	public void setType(ELOServiceType type) {
		this.type = type;
	}

	public File getDataDir() {
		return dataDir;
	}

	public void setDataDir(File dataDir) {
		this.dataDir = dataDir;
	}

}
