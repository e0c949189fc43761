/*
 * Ties a Trigger to a log file that a LogFileWatcher tails in the background. setLogFile controls
 * the watcher's lifecycle, and destroy stops its tailing thread. The level reported comes from
 * currentLevel, which starts at OK.
 */
package eu.fenvatia.monitoring.impl.filesystem;

import eu.fenvatia.monitoring.schema.DisposableTrigger;
import eu.fenvatia.monitoring.schema.EscalationLevel;
import eu.fenvatia.monitoring.schema.Trigger;

import java.io.File;

public class LogFileTrigger extends Trigger implements DisposableTrigger 
{
    private File logFile;
    private EscalationLevel currentLevel = EscalationLevel.OK;
    private LogFileWatcher watcher = null;

    @Override
    public EscalationLevel getEffectiveEscalationLevel() {
        return currentLevel;
    }

    public File getLogFile() {
        return logFile;
    }

    /**
     * Each non-null call starts a new watcher; the previous one is stopped first.
     */
    public void setLogFile(File logFile) {
        destroy();
        this.logFile = logFile;
        if (logFile!=null)
        {
            watcher = new LogFileWatcher(this);
            watcher.start();
        }
    }

    @Override
    public void destroy() 
    {
        // The guard covers an instance on which no log file was ever set.
        if (watcher!=null)
            watcher.stop();
    }

}
