/*
 * A serializable holder of one area name, read and written through its single getter and setter.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 地区信息
 */
public class AreaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**地区名称**/
	private String area;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
