package eu.fenvatia.monitoring.schema;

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
