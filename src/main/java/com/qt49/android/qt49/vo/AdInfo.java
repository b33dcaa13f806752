/*
 * Holds one advertisement's four string values, each stored and returned unchanged through its
 * getter and setter pair. Nothing here checks, links or defaults them, so any value never set
 * reads back as null.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 广告信息
 */
public class AdInfo implements Serializable {

	/**
	 * A fixed version number lets stored or sent copies still deserialize after compatible field
	 * edits.
	 */
	private static final long serialVersionUID = 1L;
	
	/**广告对应的链接**/
	private String wide_url;
	/**广告大图**/
	private String wide_link;
	/**广告对应的ID**/
	private String detail_id;
	/**广告对应的标签*/
	private String ad_type;
	
	public String getWide_url() {
		return wide_url;
	}
	public void setWide_url(String wide_url) {
		this.wide_url = wide_url;
	}
	public String getWide_link() {
		return wide_link;
	}
	public void setWide_link(String wide_link) {
		this.wide_link = wide_link;
	}
	public String getDetail_id() {
		return detail_id;
	}
	public void setDetail_id(String detail_id) {
		this.detail_id = detail_id;
	}
	public String getAd_type() {
		return ad_type;
	}
	public void setAd_type(String ad_type) {
		this.ad_type = ad_type;
	}
	
}
