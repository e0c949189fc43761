/*
 * Base for alert actions that receive a MonitoringStatus; the class name is written to JSON so
 * subclasses deserialize to their own type.
 */
package eu.fenvatia.monitoring.schema;

import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public abstract class Alert 
{
    private String name = null;
    
    public abstract void processAlert(MonitoringStatus status);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
