/*
 * Lists the service kinds that a name prefix can select, with Custom as the one kind without a
 * prefix.
 */
package eu.fenvatia.monitoring.impl.elo;

public enum ELOServiceType {
	AccessManager("am"),
	DocumentManager("dm"),
	Fulltext("ft"),
	TextReader("tr"),
	IndexServer("ix"),
	WebClient("web"),
	XMLImporter("im"),
	AutomationServices("as"),
	Workflow("wf"),
	ISearch("is"),
	SearchIndexer("sx"),
	Custom();
	
	
	private final String prefix;
	
	ELOServiceType() {
		this.prefix = null;
	}
	ELOServiceType(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Returns the first constant whose prefix equals the argument, or null when none matches.
	 * Custom is never returned, since its prefix is null.
	 */
	public static ELOServiceType getByPrefix(String prefix) {
		ELOServiceType ret = null;
		for (ELOServiceType st : ELOServiceType.values()) {
			if (st.getPrefix() != null && st.getPrefix().equals(prefix)) {
				ret = st;
				break;
			}
		}
		return ret;
	}
	
	public String getPrefix() {
		return this.prefix;
	}
}
