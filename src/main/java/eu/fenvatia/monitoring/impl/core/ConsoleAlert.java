/*
 * Prints each alerted monitoring status to standard output through its toString form.
 */
package eu.fenvatia.monitoring.impl.core;

import eu.fenvatia.monitoring.schema.Alert;
import eu.fenvatia.monitoring.schema.MonitoringStatus;

public class ConsoleAlert extends Alert {

	@Override
	public void processAlert(MonitoringStatus status) {
		System.out.println(status.toString());
	}

}
