/*
 * Sends a monitoring status report over HTTP when an alert fires, with the text built by
 * MonitoringStatus.toString as the request body.
 */
package eu.fenvatia.monitoring.impl.web;

import eu.fenvatia.monitoring.schema.Alert;
import eu.fenvatia.monitoring.schema.MonitoringStatus;

import java.nio.charset.StandardCharsets;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts the monitoring status as plain text to url. Failures are logged and never thrown to the
 * caller.
 */
public class RESTAlert extends Alert
{
    private static Logger logger = LoggerFactory.getLogger(RESTAlert.class);
    
    private String url = null;
    
    @Override
    public void processAlert(MonitoringStatus status)
    {
        try
        {
            // returnContent reads the whole response and raises an exception for a non-success
            // status, so HTTP errors end up in the catch just like connection failures.
            Request.Post(url).bodyString(status.toString(), ContentType.create("text/plain", StandardCharsets.UTF_8)).execute().returnContent();
        }
        catch (Exception ex)
        {
            logger.error("Error while posting monitoring status: ", ex);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
