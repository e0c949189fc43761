/*
 * Declares an empty class that holds no fields or behaviour.
 */
package eu.fenvatia.monitoring.schema;

public class AlertRef 
{
}
