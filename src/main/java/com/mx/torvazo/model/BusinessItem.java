/*
 * Plain data holder with public string fields and a list of child items, so menus can nest; it has
 * no behaviour and no checks on its values.
 */
package com.mx.torvazo.model;

import java.util.List;

/**
 * 业务模块（菜单项）
 * <p>
 * One row of the module menu from the login answer, stored in table businessDb. Child modules
 * hang in childBusiList (null when there are none).
 */
public class BusinessItem {

	/** 排序序号 */
	public String module_index;
	/** 图标地址 */
	public String module_icon;
	/** 模块类型，决定打开哪个界面 */
	public String module_type;
	/** 模块名称 */
	public String module_name;
	/** 模块编码 */
	public String module_code;
	/** 模块数据（URL 或 JSON 文本） */
	public String module_data;
	/** 本地图标路径 */
	public String local_path;
	/** 子模块 */
	public List<BusinessItem> childBusiList;

	public BusinessItem() {
	}
}
