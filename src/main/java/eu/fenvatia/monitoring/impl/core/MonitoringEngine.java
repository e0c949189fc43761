package eu.fenvatia.monitoring.impl.core;

import eu.fenvatia.monitoring.schema.Alert;
import eu.fenvatia.monitoring.schema.DisposableTrigger;
import eu.fenvatia.monitoring.schema.EscalationLevel;
import eu.fenvatia.monitoring.schema.MonitoringStatus;
import eu.fenvatia.monitoring.schema.Sensor;
import eu.fenvatia.monitoring.schema.SensorGroup;
import eu.fenvatia.monitoring.schema.SensorGroupList;
import eu.fenvatia.monitoring.schema.Trigger;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one thread per sensor of every group in the list. stop() ends these threads once their
 * current wait returns.
 */
public class MonitoringEngine {

	protected SensorGroupList sensorGroupList = new SensorGroupList();
	private boolean shutdownFlag = false;
	private final Object shutdownObject = new Object();

	public MonitoringEngine() {

	}

	public MonitoringEngine(SensorGroup sensorGroup) {
		this.sensorGroupList.add(sensorGroup);
	}

	public SensorGroupList getSensorGroupList() {
		return this.sensorGroupList;
	}

	/**
	 * Starts the monitoring
	 */
	public void start() {

		/* Create a monitoring thread for each sensor */
		for (SensorGroup sensorGroup : this.getSensorGroupList()) {
			for (Sensor sensor : sensorGroup.getSensors()) {
				if (!sensor.isEnabled())
					continue;
				EngineSensorThread t = new EngineSensorThread(sensor);
				// Each call starts new threads, so calling start() twice runs two threads per
				// sensor.
				t.start();
			}
		}
	}

	/**
	 * Stops the monitoring
	 */
	public void stop() {
		// The flag is set before notifying so that a woken thread sees it and leaves the loop
		// instead of waiting again.
		this.shutdownFlag = true;
		synchronized (this.shutdownObject) {
			this.shutdownObject.notifyAll();
		}
		for (SensorGroup sensorGroup : this.getSensorGroupList()) {
			for (Sensor sensor : sensorGroup.getSensors()) {
				for (Trigger trigger : sensor.getTriggers()) {
					if (trigger instanceof DisposableTrigger)
						((DisposableTrigger) trigger).destroy();
				}
			}
		}
	}

	/**
	 * Internal class for a monitoring thread for a specific sensor
	 */
	private class EngineSensorThread implements Runnable {

		private Logger logger = LoggerFactory.getLogger(EngineSensorThread.class);

		private Sensor sensor = null;

		public EngineSensorThread(Sensor sensor) {
			this.sensor = sensor;
		}

		public void start() {
			// Thread name example: a sensor named "db" runs in thread "Monitoring-db".
			Thread t = new Thread(this, "Monitoring-" + this.sensor.getName());
			t.start();
		}

		@Override
		public void run() {
			logger.info("Starting monitoring thread for sensor " + this.sensor.getName()
					+ ", Interval: " + this.sensor.getInterval()
					+ ", ReminderInterval: " + this.sensor.getReminderInterval()
					+ ", MinLevel: " + this.sensor.getMinReportLevel());
			/* While application has not been shut down */
			while (true) {
				try {
					MonitoringStatus status = this.sensor.refreshStatus();

					// True for any escalation level above OK.
					boolean isWarnOrError = status.getEscalationLevel().getValue() > EscalationLevel.OK.getValue();
					boolean isAlertable = this.sensor.getMinReportLevel().getValue() <= status.getEscalationLevel().getValue();

					/* Ignore an OK status if the previous status was OK or unknown */
					if ((this.sensor.getPreviousStatus() == null || this.sensor.getPreviousStatus().getEscalationLevel() == EscalationLevel.OK) && !isWarnOrError) {
						isAlertable = false;
					}

					/* Is status at or above the minimum report level? */
					if (isAlertable) {

						/*
						 * If alerting is necessary, we can have three conditions:
						 * 1. It was never alerted before
						 * 2. It was alerted already with OK status. Then, we have to alert
						 * 3. It was alerted already with WARN or higher level and reminder interval exceeded
						 */
						boolean hasPrevAlertStatus = this.sensor.getPreviousAlertStatus() != null;
						// With no earlier alert, or at another level than the last alert, the status fires.
						boolean isFireable = !hasPrevAlertStatus || this.sensor.getPreviousAlertStatus().compareTo(status) != 0;

						/* The status was already alerted once */
						if (hasPrevAlertStatus && this.sensor.getPreviousAlertStatus().compareTo(status) == 0) {

							/* Did the alert-status change from OK to error or vice versa? */
							if (this.sensor.getPreviousStatus().getEscalationLevel() != this.sensor.getPreviousAlertStatus().getEscalationLevel()) {
								isFireable = true;
							}
							/* The status is in an error state which still exists */
							else {

								/* If reminder interval == 0, no reminder! */
								if (this.sensor.getReminderInterval() == 0) {
									isFireable = false;
								}
								/* Otherwise compare the time since the last alert with the reminder interval */
								else {
									long lastAlertTime = this.sensor.getPreviousAlertStatus().getTimestamp().getTime();
									long now = new Date().getTime();
									long diff = now - lastAlertTime;
									// The reminder interval is in seconds. 1000L keeps the product
									// a long, so 3600 becomes 3,600,000 ms.
									if (diff > this.sensor.getReminderInterval() * 1000L) {
										isFireable = true;
									}
								}
							}
						}

						/*
						 * Do alert, because one of the three conditions above
						 * has been true
						 */
						if (isFireable) {
							for (Alert alert : this.sensor.getParentGroup().getAlerts()) {
								alert.processAlert(status);
							}
							// This is recorded only when the status fires, so the reminder timer
							// counts from the last alert actually sent.
							this.sensor.setPreviousAlertStatus(status);
						}
					}
				} catch (Exception ex) {
					// Any failure is logged, and the thread still waits for the interval below.
					logger.error("General monitoring exception: ", ex);
				}

				try {
					/* Wait until next execution */
					synchronized (shutdownObject) {
						// stop() wakes this early. An interval of 30 waits 30000 ms, and an
						// interval of 0 waits until notified. A stop() made while the sensor was
						// refreshing is seen here, so no wait starts.
						if (!shutdownFlag)
							shutdownObject.wait(sensor.getInterval() * 1000L);
					}
				} catch (InterruptedException iex) {
					/* Interruption is ignored, monitoring continues */
				}

				if (shutdownFlag)
					break;
			}
		}
	}
}
