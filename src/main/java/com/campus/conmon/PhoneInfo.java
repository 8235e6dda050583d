/*
 * Mutable bean of eight text facts with a getter and setter each and no checks, so any field never
 * set reads as null.
 */
package com.campus.conmon;

/** Device facts reported to the server by GetInterFace.reportSeverDevicesInfo. */
public class PhoneInfo {

	private String usercode;
	private String system;
	private String systemversion;
	private String softvesion;
	private String network;
	private String uuid;
	private String machinecode;
	private String resolution;

	/**
	 * Getters return the value as stored; nothing is trimmed or defaulted.
	 */
	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public String getSystemversion() {
		return systemversion;
	}

	public void setSystemversion(String systemversion) {
		this.systemversion = systemversion;
	}

	public String getSoftvesion() {
		return softvesion;
	}

	public void setSoftvesion(String softvesion) {
		this.softvesion = softvesion;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMachinecode() {
		return machinecode;
	}

	public void setMachinecode(String machinecode) {
		this.machinecode = machinecode;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
}
