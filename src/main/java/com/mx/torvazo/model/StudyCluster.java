package com.mx.torvazo.model;

/**
 * 群组
 */
public class StudyCluster {

	/** 群组编码 */
	private String id;

	public StudyCluster() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
