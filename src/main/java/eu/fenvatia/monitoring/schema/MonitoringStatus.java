/*
 * Holds the outcome of one sensor evaluation: the highest level reached, the creation time, the
 * sensor and the triggers that did not report OK. Sensor.refreshStatus fills it, and toString
 * renders it as the plain-text report that RESTAlert posts. The triggers and sensor properties are
 * left out of JSON.
 */
package eu.fenvatia.monitoring.schema;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(value = { "triggers", "sensor" })
public class MonitoringStatus
{
    private Date timestamp = new Date();
    private EscalationLevel escalationLevel = EscalationLevel.OK;
    private Sensor sensor = null;
    
    private ArrayList<Trigger> triggers = new ArrayList<Trigger>();
    
    // Not an ordering: returns 0 only when both sensors are equal or both null and the levels
    // match. Any level difference forces 1, so the same sensor at Warn and at Error gives 1.
    public int compareTo(MonitoringStatus otherStatus)
    {
        int ret = objCompare(sensor, otherStatus.sensor);
        if ( otherStatus.escalationLevel != escalationLevel ) ret = 1;
        
        return ret;
    }
    
    // Null-aware inequality test: returns 1 when obj1 is null or the two differ by equals, -1 when
    // only obj2 is null, and 0 when both are null or equal.
    private int objCompare(Object obj1, Object obj2) 
    {
        int ret = 0;
        
        if ( obj1 == null || obj2 == null )
        {
            if ( obj1 == null ) ret = 1;
            else if ( obj2 == null ) ret = -1; 
        }
        else 
        {
            if ( !obj1.equals(obj2) ) ret = 1;
        }
        
        return ret;
    }

    public EscalationLevel getEscalationLevel() {
        return escalationLevel;
    }

    public void setEscalationLevel(EscalationLevel escalationLevel) {
        this.escalationLevel = escalationLevel;
    }

    public ArrayList<Trigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(ArrayList<Trigger> triggers) {
        this.triggers = triggers;
    }

    public Sensor getSensor() {
        return sensor;
    }

    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) 
    {
        this.timestamp = timestamp;
    }

    @Override
    public String toString()
    {
        StringBuilder ret = new StringBuilder();
        
        ret.append("Level: ").append(escalationLevel).append("\n");
        ret.append("Date: ").append(timestamp).append("\n");
        if ( sensor != null ) 
        {
            ret.append("Sensor-Name: ").append(sensor.getName()).append("\n");
            ret.append("Sensor-Caption: ").append(sensor.getCaption()).append("\n");
            // Extended properties are listed one per line as key: value, in the map's iteration
            // order.
            if ( sensor.getExtendedProperties().size() > 0 )
            {
                for ( Map.Entry<String, String> entry : sensor.getExtendedProperties().entrySet() )
                {
                    ret.append(entry.getKey()+": ").append(entry.getValue()).append("\n");
                }
            }
        }
        ret.append("Trigger information: ").append("\n");
        ret.append("-----------------------------------------------------------------------").append("\n");
        ret.append("\n");
        for ( Trigger trigger : getTriggers() )
        {
            ret.append(trigger.toString()).append("\n");
        }
        
        return ret.toString();
    }
}
