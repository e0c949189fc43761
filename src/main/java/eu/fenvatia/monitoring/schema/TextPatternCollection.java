/*
 * A plain list of TextPattern entries, adding no behaviour of its own.
 */
package eu.fenvatia.monitoring.schema;

import java.util.ArrayList;

public class TextPatternCollection extends ArrayList<TextPattern> 
{
}
