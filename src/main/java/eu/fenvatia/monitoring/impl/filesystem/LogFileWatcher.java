/*
 * Tails the trigger's log file on a thread of its own through Commons IO's Tailer and prints each
 * new line to standard output. start must run before stop, because stop uses the tailer that start
 * creates.
 */
package eu.fenvatia.monitoring.impl.filesystem;

import org.apache.commons.io.input.Tailer;
import org.apache.commons.io.input.TailerListener;

public class LogFileWatcher implements TailerListener
{
    private LogFileTrigger trigger;
    private Tailer tailer;
    
    public LogFileWatcher(LogFileTrigger trigger)
    {
        this.trigger = trigger;
    }
    
    public void start()
    {
        // Polls every 1000 ms. true starts reading at the current end of the file, so lines
        // already there are skipped.
        tailer = new Tailer(trigger.getLogFile(), this, 1000, true);
        Thread t = new Thread(tailer);
        t.start();
    }
    
    public void stop()
    {
        tailer.stop();
    }
    
    @Override
    public void init(Tailer tlr) {
    }

    @Override
    public void fileNotFound() {
    }

    @Override
    public void fileRotated() {
    }

    @Override
    public void handle(String string) {
        System.out.println(string);
    }

    @Override
    public void handle(Exception excptn) {
    }

}
