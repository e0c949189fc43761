/*
 * Base for all triggers: escalationLevel is the configured level, Error by default, and subclasses
 * compute the level actually found in getEffectiveEscalationLevel. That computed value is kept out
 * of JSON, so serializing a trigger does not run a check, and the class name is written so
 * subclasses deserialize correctly.
 */
package eu.fenvatia.monitoring.schema;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonIgnoreProperties("effectiveEscalationLevel")
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public abstract class Trigger 
{
    protected EscalationLevel escalationLevel = EscalationLevel.Error;
    protected String name = null;
    protected String infoText = null;
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EscalationLevel getEscalationLevel() {
        return escalationLevel;
    }
    
    public synchronized void setEscalationLevel(EscalationLevel escalationLevel) 
    {
        this.escalationLevel = escalationLevel;
    }
    
    public abstract EscalationLevel getEffectiveEscalationLevel();

    public String getInfoText()
    {
        return infoText;
    }
 
    public void setInfoText( String text )
    {
        infoText = text;
    }
}
