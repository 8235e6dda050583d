/*
 * Plain serializable node of the area tree. subList starts as an empty ArrayList rather than null,
 * so code can add children or loop over them without a null check.
 */
package com.mx.torvazo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区节点
 * <p>
 * One area of the area tree. is_node "0" marks an area with children; subList holds the
 * children already parsed with it (an ArrayList, so it can travel in an Intent).
 */
public class LocationItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String area_id;
	public String area_code;
	/** 父地区 id */
	public String fid;
	public String areaname;
	public String fullname;
	public String is_node;
	/** 层级类型 */
	public String type;
	/** 获取时的层级序号 */
	public String index;
	/** 下级地区 */
	public List<LocationItem> subList = new ArrayList<LocationItem>();

	public LocationItem() {
	}
}
