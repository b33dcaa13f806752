/*
 * A serializable update notice: the installer address and the release notes, both strings.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 版本信息
 */
public class VersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**安装包地址**/
	private String v_url;
	/**更新内容**/
	private String v_content;

	public String getV_url() {
		return v_url;
	}

	public void setV_url(String v_url) {
		this.v_url = v_url;
	}

	public String getV_content() {
		return v_content;
	}

	public void setV_content(String v_content) {
		this.v_content = v_content;
	}
}
