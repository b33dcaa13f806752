/*
 * A serializable top-level hobby category: code, name and picture path.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 兴趣爱好一级分类
 */
public class ShareHobbyInfo implements Serializable {

	/**
	 * The category code and name are separate strings, so a lookup by code does not depend on the
	 * display name.
	 */
	private static final long serialVersionUID = 1L;

	/**分类代码**/
	private String department_code;
	/**分类名称**/
	private String department_name;
	/**图片路径**/
	private String pic_url;

	public String getDepartment_code() {
		return department_code;
	}

	public void setDepartment_code(String department_code) {
		this.department_code = department_code;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
}
