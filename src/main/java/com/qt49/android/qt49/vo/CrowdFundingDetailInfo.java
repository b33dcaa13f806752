/*
 * Holds the title, picture path and comment count of one crowdfunding item, each in a field with a
 * plain getter and setter.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 众筹详细信息
 */
public class CrowdFundingDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**名字**/
	private String title;
	/**图片路径**/
	private String front_pic_path;
	/**评论数**/
	private Long remark_counts;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFront_pic_path() {
		return front_pic_path;
	}

	public void setFront_pic_path(String front_pic_path) {
		this.front_pic_path = front_pic_path;
	}

	/**
	 * The comment count is a boxed Long, so it reads null rather than 0 until set.
	 */
	public Long getRemark_counts() {
		return remark_counts;
	}

	public void setRemark_counts(Long remark_counts) {
		this.remark_counts = remark_counts;
	}
	
	
}
