package com.bratavio.lib.vcard;

import java.util.regex.Pattern;

/**
 * Patterns VCardContact.parseVCard reads vCard text with.
 */
final class VCardPatterns {
	/** The BEGIN:VCARD line, in any case. */
	static final Pattern beginPattern = Pattern.compile("(?i)\\s*BEGIN\\s*:\\s*VCARD\\s*");
	/** A property line: group 1 is the name with its parameters, group 2 the value after the first colon. */
	static final Pattern linePattern = Pattern.compile("^([^:]+):(.*)$");
	/**
	 * Steps through "NAME;KEY=VALUE;KEY": each find gives group 1 the name or key and group 3 the value
	 * (null for a bare key).
	 */
	static final Pattern paramPattern = Pattern.compile("([^;=]+)(=([^;]*))?");
	/** A continuation line of base64 data. */
	static final Pattern base64LinePattern = Pattern.compile("^\\s*[A-Za-z0-9+/=]+\\s*$");

	private VCardPatterns() {
	}
}
