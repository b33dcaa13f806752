/*
 * A serializable record of one question the user asked: its id, title and creation date, all
 * strings.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 我的提问
 */
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;

	/**问题ID**/
	private String id;
	/**问题标题**/
	private String title;
	/**提问时间**/
	private String cre_date;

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
}
