/*
 * A serializable record of one topic: id, title, date and picture path, whether it is a vote
 * topic, whether the user has voted, its content type and its favourite id.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 知道话题
 */
public class KnowInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**话题ID**/
	private String id;
	/**标题**/
	private String title;
	/**发布时间**/
	private String cre_date;
	/**图片路径**/
	private String core_url;
	/**"1"为投票话题**/
	private String is_select;
	/**1为已投票**/
	private int flag;
	/**0文字 1图片 2视频**/
	private String jt_type;
	/**收藏ID**/
	private String store_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCre_date() {
		return cre_date;
	}

	public void setCre_date(String cre_date) {
		this.cre_date = cre_date;
	}

	public String getCore_url() {
		return core_url;
	}

	public void setCore_url(String core_url) {
		this.core_url = core_url;
	}

	/**
	 * is_select is a string code while flag is an int, so "1" and 1 need different comparisons.
	 */
	public String getIs_select() {
		return is_select;
	}

	public void setIs_select(String is_select) {
		this.is_select = is_select;
	}

	/**
	 * flag defaults to 0, which reads as not voted when it is never set.
	 */
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getJt_type() {
		return jt_type;
	}

	public void setJt_type(String jt_type) {
		this.jt_type = jt_type;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
}
