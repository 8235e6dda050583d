/*
 * A plain holder for one resource's string fields, all public and initially null.
 */
package com.campus.conmon;

public class ResDataStruction {
	public String resid;
	public String resname;
	public String resType;
	public String respath;
	public String timelength;
	public String content;
	public String catalogueid;
}
