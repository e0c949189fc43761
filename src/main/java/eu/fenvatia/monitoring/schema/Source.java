/*
 * Declares an empty abstract class with no members to inherit.
 */
package eu.fenvatia.monitoring.schema;

public abstract class Source 
{
    
}
