/*
 * A serializable holder of one province name, kept in pname.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 省份信息
 */
public class ProvinceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**省份名称**/
	private String pname;

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}
}
