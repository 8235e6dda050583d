/*
 * Serializable holder of one text code; serialVersionUID is fixed at 1 so serialized instances
 * stay readable while the fields stay compatible.
 */
package com.campus.conmon;

import java.io.Serializable;

/** An emergency plan (safety drill); yaCode is its code. */
public class SafeTrainStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String yaCode;

	public String getYaCode() {
		return yaCode;
	}

	public void setYaCode(String yaCode) {
		this.yaCode = yaCode;
	}
}
