/*
 * A sensor list bound to one group: the single-argument add makes that group the parent of each
 * sensor added.
 */
package eu.fenvatia.monitoring.schema;

import java.util.ArrayList;

public class SensorList extends ArrayList<Sensor> 
{
    private final SensorGroup parentGroup;
    
    public SensorList(SensorGroup parentGroup)
    {
        this.parentGroup = parentGroup;
    }

    @Override
    public boolean add(Sensor sensor)
    {
        sensor.setParentGroup(parentGroup);
        return super.add(sensor);
    }
}
