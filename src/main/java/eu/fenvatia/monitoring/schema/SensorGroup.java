/*
 * Holds a caption, the sensors in a SensorList created with this group, and the alerts that
 * receive the statuses of those sensors.
 */
package eu.fenvatia.monitoring.schema;

import java.util.ArrayList;

public class SensorGroup 
{
    private String caption = null;
    
    private SensorList sensors = new SensorList(this);
    private ArrayList<Alert> alerts = new ArrayList<Alert>();

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public SensorList getSensors() {
        return sensors;
    }

    /**
     * Adds each given sensor to the existing SensorList instead of replacing it, while setAlerts
     * swaps in the given list.
     */
    public void setSensors(ArrayList<Sensor> sensors) {
        for ( Sensor sensor : sensors ) this.sensors.add(sensor);
    }

    public ArrayList<Alert> getAlerts() {
        return alerts;
    }

    public void setAlerts(ArrayList<Alert> alerts) {
        this.alerts = alerts;
    }
}
