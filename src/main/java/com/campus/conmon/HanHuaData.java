/*
 * Plain holder with no logic; isOpen starts as "0", so a new channel counts as not selected until
 * set.
 */
package com.campus.conmon;

/** One broadcast (PA) output channel: isOpen is "1" when selected, "0" otherwise. */
public class HanHuaData {
	public String isOpen = "0";
	public String outputcode;
	public String outputname;
}
