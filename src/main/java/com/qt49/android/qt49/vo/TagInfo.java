/*
 * A serializable user tag: an id and a display name.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 用户标签
 */
public class TagInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**标签ID**/
	private String tag_id;
	/**标签名称**/
	private String tag_name;

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}
}
