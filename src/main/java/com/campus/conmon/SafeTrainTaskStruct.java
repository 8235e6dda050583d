package com.campus.conmon;

import java.io.Serializable;

/** One step of an emergency-plan drill (TaskControlActivity); the yazxmx* fields describe the step as assigned to a user. */
public class SafeTrainTaskStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String yaCode;
	private String yaExeCode;
	private String yagcCode;
	private String yagcDesc;
	private String yagcFlag;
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

	public String getYagcDesc() {
		return yagcDesc;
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

	public int getYagcNumber() {
		return yagcNumber;
	}

	public void setYagcNumber(int yagcNumber) {
		this.yagcNumber = yagcNumber;
	}

	public String getYagcRmsType() {
		return yagcRmsType;
	}

	public void setYagcRmsType(String yagcRmsType) {
		this.yagcRmsType = yagcRmsType;
	}

	public int getYagcTime() {
		return yagcTime;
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

	public String getYagcType() {
		return yagcType;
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

	public String getYazxmxUserCode() {
		return yazxmxUserCode;
	}

	public void setYazxmxUserCode(String yazxmxUserCode) {
		this.yazxmxUserCode = yazxmxUserCode;
	}

	public String getYazxmxUserName() {
		return yazxmxUserName;
	}

	public void setYazxmxUserName(String yazxmxUserName) {
		this.yazxmxUserName = yazxmxUserName;
	}

	public String getYazxmxEDate() {
		return yazxmxEDate;
	}

	public void setYazxmxEDate(String yazxmxEDate) {
		this.yazxmxEDate = yazxmxEDate;
	}
}
