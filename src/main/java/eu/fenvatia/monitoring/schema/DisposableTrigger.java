/*
 * Declares one method, destroy, taking and returning nothing, for implementers.
 */
package eu.fenvatia.monitoring.schema;

public interface DisposableTrigger 
{
    public void destroy();
}
