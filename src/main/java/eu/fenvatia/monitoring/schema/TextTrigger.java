/*
 * Base for triggers whose state is a piece of text. A subclass stores the fetched text in
 * currentText and then calls getEffectiveEscalationLevel here, which scores that text against the
 * patterns and records any version number found in it.
 */
package eu.fenvatia.monitoring.schema;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextTrigger extends Trigger
{
    private String currentVersion = null;
    
    protected String currentText = null; //text that has last been retrieved from source (e.g. logfile)
    protected TextPatternCollection textPatterns = new TextPatternCollection();
    /**
     * Finds a dotted version with three or four parts and an optional bracketed tag; "v1.2.3 done"
     * matches "1.2.3 ", which the trim below turns into "1.2.3".
     */
    protected String versionRegex = "\\d+\\.\\d+\\.\\d+(\\.\\d+)?(\\s+)?(\\[[^\\]]+\\])?";

    public TextPatternCollection getTextPatterns() {
        return textPatterns;
    }

    public void setTextPatterns(TextPatternCollection textPatterns) {
        this.textPatterns = textPatterns;
    }

    @Override
    public EscalationLevel getEffectiveEscalationLevel()
    {
        // Starts from the configured level, so matching patterns can only raise it; with no text
        // yet, the configured level is returned unchanged.
        EscalationLevel ret = super.getEscalationLevel();
        if ( currentText != null )
        {
            for (TextPattern tp : textPatterns) 
            {
                if ( tp.isMatch(currentText) )
                {
                    if ( tp.getEscalationLevel().getValue() > ret.getValue() ) 
                    {
                        ret = tp.getEscalationLevel();
                    }
                }
            }
            
            if ( versionRegex != null )
            {
                Pattern pattern = Pattern.compile(versionRegex);
                Matcher matcher = pattern.matcher(currentText);
                if ( matcher.find() )
                {
                    setCurrentVersion( matcher.group(0).trim() );
                }
            }
        }
                    
        
        return ret;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }
}
