/*
 * Serializable bean describing one step, with plain field access and no checks or derived values.
 * Only some fields have getters; the others can be written here but are read back only through
 * serialization.
 */
package com.campus.conmon;

import java.io.Serializable;

/** One step of an emergency-plan drill (TaskControlActivity); the yazxmx* fields describe the step as assigned to a user. */
public class SafeTrainTaskStruct implements Serializable {

	/**
	 * Kept at 1 so serialized instances still deserialize after changes that keep fields
	 * compatible; changing a field's type breaks that.
	 */
	private static final long serialVersionUID = 1L;

	private String yaCode;
	private String yaExeCode;
	private String yagcCode;
	private String yagcDesc;
	private String yagcFlag;
	/**
	 * The int fields yagcNumber and yagcTime default to 0 until set, while the text fields stay
	 * null.
	 */
	private int yagcNumber;
	private String yagcRmsType;
	private int yagcTime;
	private String yagcTitle;
	private String yagcType;
	private String yazxmxCode;
	private String yazxmxUserCode;
	private String yazxmxUserName;
	private String yazxmxEDate;

	public String getYaCode() {
		return yaCode;
	}

	public void setYaCode(String yaCode) {
		this.yaCode = yaCode;
	}

	public String getYaExeCode() {
		return yaExeCode;
	}

	public void setYaExeCode(String yaExeCode) {
		this.yaExeCode = yaExeCode;
	}

	public String getYagcCode() {
		return yagcCode;
	}

	public void setYagcCode(String yagcCode) {
		this.yagcCode = yagcCode;
	}

	public void setYagcDesc(String yagcDesc) {
		this.yagcDesc = yagcDesc;
	}

	public String getYagcFlag() {
		return yagcFlag;
	}

	public void setYagcFlag(String yagcFlag) {
		this.yagcFlag = yagcFlag;
	}

	public void setYagcNumber(int yagcNumber) {
		this.yagcNumber = yagcNumber;
	}

	public void setYagcRmsType(String yagcRmsType) {
		this.yagcRmsType = yagcRmsType;
	}

	public void setYagcTime(int yagcTime) {
		this.yagcTime = yagcTime;
	}

	public String getYagcTitle() {
		return yagcTitle;
	}

	public void setYagcTitle(String yagcTitle) {
		this.yagcTitle = yagcTitle;
	}

	public void setYagcType(String yagcType) {
		this.yagcType = yagcType;
	}

	public String getYazxmxCode() {
		return yazxmxCode;
	}

	public void setYazxmxCode(String yazxmxCode) {
		this.yazxmxCode = yazxmxCode;
	}

	public void setYazxmxUserCode(String yazxmxUserCode) {
		this.yazxmxUserCode = yazxmxUserCode;
	}

	public void setYazxmxUserName(String yazxmxUserName) {
		this.yazxmxUserName = yazxmxUserName;
	}

	public void setYazxmxEDate(String yazxmxEDate) {
		this.yazxmxEDate = yazxmxEDate;
	}
}
