/*
 * Root of a monitoring configuration: a list of sensor groups, empty until groups are added or
 * set.
 */
package eu.fenvatia.monitoring.schema;

public class Configuration 
{
    private SensorGroupList sensorGroups = new SensorGroupList();

    public SensorGroupList getSensorGroups() {
        return sensorGroups;
    }

    public void setSensorGroups(SensorGroupList sensorGroups) {
        this.sensorGroups = sensorGroups;
    }
}
