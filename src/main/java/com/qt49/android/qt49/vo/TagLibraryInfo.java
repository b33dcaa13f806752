/*
 * A serializable tag-library entry: the tag's id and name, and the key and name of the group it
 * belongs to.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 标签库
 */
public class TagLibraryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**标签ID**/
	private String pid;
	/**标签名称**/
	private String property_value;
	/**分组代码**/
	private String group_key;
	/**分组名称**/
	private String group_name;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getProperty_value() {
		return property_value;
	}

	public void setProperty_value(String property_value) {
		this.property_value = property_value;
	}

	/**
	 * Entries that share group_key belong to one group, and group_name is the label shown for it.
	 */
	public String getGroup_key() {
		return group_key;
	}

	public void setGroup_key(String group_key) {
		this.group_key = group_key;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
}
