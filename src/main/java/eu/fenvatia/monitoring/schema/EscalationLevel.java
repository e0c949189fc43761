/*
 * Levels compare by value, so ConfigError's -1000 never outranks OK in the value comparisons of
 * Sensor and TextTrigger.
 */
package eu.fenvatia.monitoring.schema;

public enum EscalationLevel
{
    OK(0), Warn(1), Error(2), Fatal(3), ConfigError(-1000);
    
    public final int value;
    private EscalationLevel(int id) { value = id; }
    public int getValue() { return value; }
}
