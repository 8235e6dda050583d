/*
 * Holds a group's code, name and member count; count stays 0 until setCount is called and is not
 * checked against any member list.
 */
package com.mx.torvazo.model;

/**
 * 群组
 */
public class StudyCluster {

	/** 群组编码 */
	private String id;
	/** 群组名称 */
	private String name;
	/** 成员人数 */
	private int count;

	public StudyCluster() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
