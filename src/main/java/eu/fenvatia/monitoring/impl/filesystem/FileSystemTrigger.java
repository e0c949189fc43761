/*
 * Raises an alarm when a directory holds files that match a pipe-separated pattern list and are at
 * least minFileAge seconds old. On each call getEffectiveEscalationLevel builds a
 * case-insensitive, files-only ExtensionAgeFilter from these settings and lists filePath through
 * it.
 */
package eu.fenvatia.monitoring.impl.filesystem;

import eu.fenvatia.monitoring.schema.EscalationLevel;
import eu.fenvatia.monitoring.schema.Trigger;

import java.io.File;

public class FileSystemTrigger extends Trigger
{
	protected String extensions = null;
	public String getExtensions() {
		return extensions;
	}
	public void setExtensions(String extensions) {
		this.extensions = extensions;
	}

	protected File filePath = null;

	protected int minFileAge = 0;
	public int getMinFileAge() {
		return minFileAge;
	}
	public void setMinFileAge(int minFileAge) {
		this.minFileAge = minFileAge;
	}

	public EscalationLevel getEffectiveEscalationLevel()
	{
		EscalationLevel ret = EscalationLevel.OK;
		
		// extensions must be set before this call, because it is split here before filePath is
		// checked.
		ExtensionAgeFilter filter = new ExtensionAgeFilter(extensions.split("\\|"), true, ExtensionAgeFilter.TYPE_FILE, minFileAge);
		
		if (getFilePath()==null)
			ret = EscalationLevel.ConfigError;
		else
		{
			// listFiles returns null when filePath cannot be listed as a directory. That case and
			// the no-match case both keep OK, and any match returns the trigger's configured
			// level.
			File[] fileList = getFilePath().listFiles(filter);
			if (fileList!=null && fileList.length>0)
			{
				ret = getEscalationLevel();
			}
		}

		return ret;
	}
	
	public File getFilePath() {
		return filePath;
	}

	public void setFilePath(File filePath) {
		this.filePath = filePath;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("FileSystemTrigger").append("\n");
		sb.append("\tFilePath \t:= ").append(filePath.toString()).append("\n");
		sb.append("\tMinFileAge := ").append(minFileAge).append("\n");
		return sb.toString();
	}
}
