/*
 * A serializable record of one university entry, with its id, name, area, address, website, phone
 * and description. All fields are strings, set and read without checks.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 虚假大学信息
 */
public class FakeUniversity implements Serializable {

	/**
	 * Changing this id stops Java serialization from reading copies written under the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**大学ID**/
	private String id;
	/**大学名称**/
	private String name;
	/**所在地区**/
	private String area;
	/**地址**/
	private String address;
	/**网址**/
	private String url;
	/**电话**/
	private String phone;
	/**描述**/
	private String description;

	/**
	 * The id is a string, so no number parsing or range check happens here.
	 */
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

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
