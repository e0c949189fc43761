/*
 * Holds the ELO monitoring settings and discovers the services of each configured Tomcat engine.
 * discover() first lists the engine's context files in its configuration directory, then asks the
 * Tomcat manager for its applications. Both routes register services through getOrCreateService,
 * so one application found both ways becomes a single entry. Remote discovery gives services their
 * URLs and marks the engine discovered, so later calls skip that engine.
 */
package eu.fenvatia.monitoring.impl.elo;

import eu.fenvatia.tomcat.management.TomcatConfig;
import eu.fenvatia.tomcat.management.TomcatManager;
import eu.fenvatia.tomcat.management.WebApp;
import eu.fenvatia.tomcat.management.WebAppCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ELOMonitoringSettings {

	private ArrayList<File> configDirs = new ArrayList<>();
	/**
	 * Discovered services, keyed by "<engineId>_<appName>".
	 */
	private HashMap<String, ELOService> eloServices = new HashMap<>();
	private ArrayList<ELOServerEngine> eloServerEngines = new ArrayList<>();
	/**
	 * Seconds between checks of each sensor; the engine waits this value times 1000 ms.
	 */
	private int interval = 30;

	public ELOMonitoringSettings() {

	}
	
	public ArrayList<File> getConfigDirs() {
		return configDirs;
	}

	public void setConfigDirs(ArrayList<File> configDirs) {
		this.configDirs = configDirs;
	}

	public HashMap<String, ELOService> getEloServices() {
		return eloServices;
	}

	public void setEloServices(HashMap<String, ELOService> eloServices) {
		this.eloServices = eloServices;
	}

	public void discover() {
		for (ELOServerEngine engine : this.eloServerEngines) {
			
			/* Already discovered */
			if (engine.isDiscovered())
				continue;
			
			/* Directory configuration */
			if (engine.getHomeDir() != null || engine.getConfDir() != null) {
				File confDir = engine.getConfDir();
				if (confDir == null) {
					// With only a home directory set, the context files are looked for under
					// conf/Catalina/localhost inside it.
					confDir = new File(engine.getHomeDir(), "conf/Catalina/localhost");
				}
				if (confDir.isDirectory()) {
					for (File file : confDir.listFiles()) {
						// The context file "ix-arc.xml" stands for the application "ix-arc".
						getOrCreateService(engine, file.getName().replaceFirst("\\.xml$", ""));
					}
				}
			}
			
			/* Remote discovery */
			if (engine.isDiscovered() || !engine.hasConnectionData()) {
				// Without connection data only directory discovery runs, and the services it finds
				// get no URL here.
				continue;
			}
			
			try {
				TomcatConfig tc = new TomcatConfig();
				tc.setUserName(engine.getUserName());
				tc.setPassword(engine.getPassword());
				tc.setServerURL(engine.getUrl());

				TomcatManager manager = new TomcatManager(tc);
				WebAppCollection coll = manager.getApplications();

				for (WebApp webApp : coll) {
					String appName = webApp.getName();
					String url = webApp.getUrl();

					// A relative application URL is appended to the engine URL.
					if (!url.startsWith("http")) {
						url = engine.getUrl() + url;
					}

					/* If application name was not set, use context path */
					if (appName == null) {
						appName = webApp.getContextPath();
					}

					ELOService serv = getOrCreateService(engine, appName);
					if (serv != null) {
						serv.setUrl(url);
					}
				}			
				
				// Set only after every application was handled, so a failed query leaves the
				// engine undiscovered and the next discover() call tries it again.
				engine.setDiscovered(true);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns the engine's service for the application, added under "<engineId>_<appName>" when it
	 * is new, or null for the root and manager webapps, which are ignored.
	 */
	private ELOService getOrCreateService(ELOServerEngine engine, String appName) {
		/* Ignore root and manager webapps */
		if (appName.equalsIgnoreCase("ROOT") || appName.equalsIgnoreCase("manager")) {
			return null;
		}

		// Engine id 3 and application "ix-arc" give the key "3_ix-arc".
		String serviceId = engine.getId().toString() + "_" + appName;

		ELOService serv;
		if (this.eloServices.containsKey(serviceId)) {
			serv = this.eloServices.get(serviceId);
		} else {
			serv = new ELOService();
			serv.setName(appName);
			this.eloServices.put(serviceId, serv);
		}
		return serv;
	}

	public ArrayList<ELOServerEngine> getEloServerEngines() {
		return eloServerEngines;
	}

	public void setEloServerEngines(ArrayList<ELOServerEngine> eloServerEngines) {
		this.eloServerEngines = eloServerEngines;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

}
