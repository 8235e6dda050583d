/*
 * Holds a contact group's code and name with its members in the order they were added.
 */
package com.mx.torvazo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人分组
 * <p>
 * A named group of contacts (for example "wdhy", my friends, or an organisation). The member
 * list is never null.
 */
public class StudyGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 分组编码 */
	private String id;
	/** 分组名称 */
	private String name;
	/** 分组成员 */
	private List<StudyRouster> rousterList = new ArrayList<StudyRouster>();

	public StudyGroup() {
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

	/**
	 * Returns the field itself, not a copy, so changes a caller makes through it change the group.
	 */
	public List<StudyRouster> getRousterList() {
		return rousterList;
	}

	/**
	 * Appends without checking for duplicates, so adding the same contact twice lists it twice.
	 */
	public void addRouster(StudyRouster rouster) {
		rousterList.add(rouster);
	}
}
