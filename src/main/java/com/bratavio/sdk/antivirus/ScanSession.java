package com.bratavio.sdk.antivirus;

/**
 * Only setters exist. Both fields start null and keep whatever is passed, null included.
 */
public class ScanSession {
    
	private QuarantineEntry entry = null;
	private ThreatDetails context = null;
	
	/**
	 * Sets the quarantine entry of this session.
	 * @param _entry
	 * <br></br>The QuarantineEntry object.
	 */
    public void setEntry(QuarantineEntry _entry)
    {
    	entry = _entry;
    }
    
    /**
     * Sets the threat details.
     * @param _context
     * <br></br>The threat details.
     */
    public void setScanContext(ThreatDetails _context)
    {
    	context = _context;
    }
}
