package eu.fenvatia.monitoring.impl.web;

import eu.fenvatia.monitoring.schema.Alert;
import eu.fenvatia.monitoring.schema.MonitoringStatus;

public class RESTAlert extends Alert
{
    @Override
    public void processAlert(MonitoringStatus status)
    {
        
    }

}
