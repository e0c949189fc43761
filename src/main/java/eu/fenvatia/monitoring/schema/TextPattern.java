/*
 * One matching rule: a text searched for in a larger string, either literally or as a regular
 * expression, optionally ignoring case, together with the escalation level reported when it is
 * found. TextTrigger asks each pattern in turn through isMatch.
 */
package eu.fenvatia.monitoring.schema;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextPattern
{
    private EscalationLevel escalationLevel = EscalationLevel.OK;
    private String text = null;
    private Pattern pattern = null;
    private boolean ignoreCase = false;
    private boolean regex = false;

    public TextPattern()
    {
        
    }
    
    public TextPattern( String text, EscalationLevel level )
    {
        this(text, level, false);
    }
    
    public TextPattern( String text, EscalationLevel level, boolean isRegEx )
    {
        this.text = text;
        this.escalationLevel = level;
        this.regex = isRegEx;
    }
    
    /**
     * Both modes look for the text anywhere in txt rather than matching the whole string.
     */
    public boolean isMatch( String txt )
    {
        boolean ret = false;
        
        if ( regex )
        {
            // The regex is compiled on the first call and kept in pattern for later calls. With
            // ignoreCase the inline flag is added, so "err\d+" becomes "(?i)err\d+" and matches
            // "ERR42".
            if ( pattern == null )
            {
                String rex = text;
                if ( ignoreCase ) rex = "(?i)"+rex;
                pattern = Pattern.compile(rex);
            }

            Matcher matcher = pattern.matcher(txt);
            if ( matcher.find() ) ret = true;
        } 
        else 
        {
        	String search=text;
            // Lowercases both sides before contains, so "Timeout" then finds "TIMEOUT reached".
            if ( ignoreCase  ) 
            {
                txt = txt.toLowerCase();
            	search = search.toLowerCase();
        	}
        	ret = txt.contains( search );
        }
        return ret;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public boolean isRegex() {
        return regex;
    }

    public void setRegex(boolean regex) {
        this.regex = regex;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public EscalationLevel getEscalationLevel() {
        return escalationLevel;
    }

    public void setEscalationLevel(EscalationLevel escalationLevel) {
        this.escalationLevel = escalationLevel;
    }
}
