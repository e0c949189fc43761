package eu.fenvatia.monitoring.impl.filesystem;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

/**
 * Accepts files whose name matches one of the extension patterns, optionally limited to files or
 * directories and to a minimum age, and counts accepted files per pattern.
 */
public class ExtensionAgeFilter implements FileFilter
{  
	public final static int TYPE_ALL = 0;
	public final static int TYPE_FILE = 1;
	public final static int TYPE_DIR = 2;

	
    private String[] extensions = new String[0];
    private boolean ignoreCase = false;
    /**
     * counters[i] counts accepted files for extensions[i]. It is never reset, so counts build up
     * over every accept call on this instance.
     */
    private int[] counters = new int[0];

    private int type = TYPE_ALL;
    private int minFileAge = 0;
    
    public ExtensionAgeFilter(String extensions, boolean ignoreCase)
    {
    	// split takes a regex, so the pipe must be escaped; "log|txt" gives {"log","txt"}.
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
        this.counters = new int[extensions.length];
        this.type = type;
        this.minFileAge = minFileAge;
    }

    public int[] getCounters()
    {
    	return counters;
    }
    
    /**
     * Only the first matching pattern counts, and its counter goes up only after the type and age
     * checks also pass.
     */
    public boolean accept(final File file)
    {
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
	        	// minFileAge is in seconds, and 0 or less turns the check off. With 60, a file
	        	// modified 30000 ms ago is rejected.
	        	if (minFileAge>0)
	            {
	                Date dat = new Date();
	                long currentTime = dat.getTime();
	                long lastModified = file.lastModified();
	                long diff = currentTime-lastModified;
	                
	                // The 1000L literal makes this a long multiplication, so large ages cannot
	                // overflow int.
	                long msecs = (minFileAge*1000L);
	                
	                if (diff<msecs)
	                	ret = -1; 
	            }
	            
	            if (ret!=-1)
	            	counters[ret]++;
        	}
        }
        
        if (ret!=-1)
            return true;
        
        return false;
    }
    
    /**
     * Returns the index of the first pattern that matches the name, or -1 if none does or the
     * array is empty. "*" matches everything, and "*.log" is matched as the suffix ".log".
     */
    public static int checkFilter(final File file, final String[] extensions, final boolean ignoreCase)
    {
    	int ret = -1;
    	
        final String name = file.getName();
        
        for (int i=0;i<extensions.length;i++)
        {
            String ext = extensions[i];
            if (ext.compareToIgnoreCase("*")==0)
            {
            	ret = i;
            	break;
            }

            if (ext.startsWith("*"))
            	ext = ext.substring(1);

            String c1 = name, c2 = ext;
            if (ignoreCase)
            {
            	c1 = c1.toLowerCase(); c2 = c2.toLowerCase();
            }

            // a leading "?" requests a match on the whole file name
            if (c2.startsWith("?"))
            {
                // c1 and c2 are already lower case when ignoreCase is set.
                if (c1.equals(c2.substring(1)))
                {
                	ret = i;
                	break;
                }
            }
            
            if (c1.endsWith(c2))
            {
            	ret = i;
            	break;
            }
        }
        	
        return ret;
    }
}
