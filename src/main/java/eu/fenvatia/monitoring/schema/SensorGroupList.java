/*
 * List of sensor groups held by a Configuration, adding nothing to ArrayList.
 */
package eu.fenvatia.monitoring.schema;

import java.util.ArrayList;

public class SensorGroupList extends ArrayList<SensorGroup> 
{
}
