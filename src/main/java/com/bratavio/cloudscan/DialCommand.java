/*
 * Public-field holder with no behaviour; numeric fields start at -1 except count at 0, strings
 * null, flags false.
 */
package com.bratavio.cloudscan;

public class DialCommand {

	public String name      = null;

	public int priority   = -1;

	public int count      = 0;

	public String path      = null;

	public int version    = -1;         

	public short level     = -1;

	public int depth     = -1;

	public String signature = null;   

	public boolean verified = false;

	public boolean enabled = false;
}
