/*
 * Accepts files whose names match one of several patterns, optionally limited to plain files or to
 * directories, and to entries last modified at least a given number of seconds ago. accept asks
 * the static checkFilter for the index of the first matching pattern, then drops the match on type
 * or age. For each accepted file it increments the counter at that pattern's index, so the
 * counters keep a per-pattern tally across every accept call on the instance.
 */
package eu.fenvatia.monitoring.impl.filesystem;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

public class ExtensionAgeFilter implements FileFilter
{  
	public final static int TYPE_ALL = 0;
	public final static int TYPE_FILE = 1;
	public final static int TYPE_DIR = 2;

	
    private String[] extensions = new String[0];
    private boolean ignoreCase = false;
    private int[] counters = new int[0];

    private int type = TYPE_ALL;
    private int minFileAge = 0;
    
    public ExtensionAgeFilter(String extensions, boolean ignoreCase)
    {
    	// The pipe is escaped because split takes a regular expression, so "*.log|*.txt" yields
    	// two patterns.
    	this(extensions.split("\\|"), ignoreCase);
    }
    
    public ExtensionAgeFilter(String[] extensions, boolean ignoreCase)
    {
    	this(extensions, ignoreCase,TYPE_ALL,0);
    }

    public ExtensionAgeFilter(String[] extensions, boolean ignoreCase,int type,int minFileAge)
    {
    	this.extensions = extensions;
    	this.ignoreCase = ignoreCase;
        // One counter per pattern, indexed like extensions.
        this.counters = new int[extensions.length];
        this.type = type;
        this.minFileAge = minFileAge;
    }

    public int[] getCounters()
    {
    	return counters;
    }
    
    public boolean accept(final File file)
    {
        // ret is the index of the matching pattern or -1; it serves both as the accept flag and as
        // the counter slot.
        int ret = checkFilter(file, extensions, ignoreCase);
        if (ret!=-1)
        {
        	if (type!=TYPE_ALL)
        	{
        		if (type==TYPE_DIR && !file.isDirectory())
        			ret = -1;
        		else
        			if (type==TYPE_FILE && !file.isFile())
        				ret = -1;
        	}
        	
        	if (ret!=-1)
        	{
	        	if (minFileAge>0)
	            {
	                long currentTime = new Date().getTime();
	                long lastModified = file.lastModified();
	                long diff = currentTime-lastModified;
	                
	                // minFileAge is in seconds. With 60 the limit is 60000 ms, so a file modified
	                // 30 s ago (diff 30000) is rejected. The L suffix does the multiplication in
	                // long.
	                long msecs = minFileAge*1000L;
	                
	                if (diff<msecs)
	                	ret = -1; 
	            }
	            
	            if (ret!=-1)
	            	counters[ret]++;
        	}
        }
        
        return ret!=-1;
    }
    
    /**
     * Returns the index of the first pattern that matches the file's name, or -1, so earlier
     * patterns win. A lone "*" matches every name, and a leading "*" is dropped so the rest
     * becomes a suffix test. With ignoreCase, "*.log" matches "App.LOG" because "app.log" ends
     * with ".log". A pattern without "*" is also a suffix test, so "log" matches "catalog".
     */
    public static int checkFilter(final File file, final String[] extensions, final boolean ignoreCase)
    {
    	int ret = -1;
    	
        final String name = file.getName();
        
        for (int i=0;i<extensions.length;i++)
        {
            String ext = extensions[i];
            if (ext.equals("*"))
            {
            	ret = i;
            	break;
            }

            if (ext.startsWith("*"))
            	ext = ext.substring(1);

            String fileName = name, pattern = ext;
            if (ignoreCase)
            {
            	fileName = fileName.toLowerCase(); pattern = pattern.toLowerCase();
            }

            // a leading "?" requests a match on the whole file name
            if (pattern.startsWith("?"))
            {
                // fileName and pattern are already lower case when ignoreCase is set.
                if (fileName.equals(pattern.substring(1)))
                {
                	ret = i;
                	break;
                }
            }
            
            // A "?" pattern that failed the whole-name test still reaches this suffix test, with
            // its "?" included.
            if (fileName.endsWith(pattern))
            {
            	ret = i;
            	break;
            }
        }
        	
        return ret;
    }
}
