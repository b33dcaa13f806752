/*
 * A serializable holder for one answer: the question title, the answer text, a preformatted date
 * string and an avatar path.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 我的回答
 */
public class Answer implements Serializable {

	/**
	 * Java serialization refuses any stream whose id differs from this fixed value.
	 */
	private static final long serialVersionUID = 1L;

	/**问题标题**/
	private String title;
	/**回答内容**/
	private String ans;
	/**回答时间**/
	private String ans_date_str;
	/**头像路径**/
	private String photopath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAns() {
		return ans;
	}

	public void setAns(String ans) {
		this.ans = ans;
	}

	public String getAns_date_str() {
		return ans_date_str;
	}

	public void setAns_date_str(String ans_date_str) {
		this.ans_date_str = ans_date_str;
	}

	public String getPhotopath() {
		return photopath;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}
}
