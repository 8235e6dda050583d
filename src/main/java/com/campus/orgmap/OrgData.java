/*
 * Serializable record for one organization node; childen holds its child nodes as raw JSON text.
 */
package com.campus.orgmap;

import java.io.Serializable;

public class OrgData implements Serializable{
	public String code = "";
	public String name = "";
	public String parentcode = "";
	public String type = "";
	public String area_id = "";
	public String childen = "";
}
