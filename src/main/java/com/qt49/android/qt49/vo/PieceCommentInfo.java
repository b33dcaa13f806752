/*
 * Holds one comment on a piece: id, author, date, text, avatar path and like count. It has the
 * same fields as CommentInfo, except that the like count is an Integer instead of a Long.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 碎片评论信息
 */
public class PieceCommentInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String id;
	/**名字**/
	private String remark_user;
	/**时间**/
	private String remark_date;
	/**内容**/
	private String remark_content;
	/**头像路径**/
	private String photopath;
	/**点赞数**/
	private Integer like_counts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRemark_user() {
		return remark_user;
	}

	public void setRemark_user(String remark_user) {
		this.remark_user = remark_user;
	}

	public String getRemark_date() {
		return remark_date;
	}

	public void setRemark_date(String remark_date) {
		this.remark_date = remark_date;
	}

	public String getRemark_content() {
		return remark_content;
	}

	public void setRemark_content(String remark_content) {
		this.remark_content = remark_content;
	}

	/**
	 * Because the two comment classes differ in this type, moving a count between them needs a
	 * conversion, and a null count must be handled before unboxing.
	 */
	public Integer getLike_counts() {
		return like_counts;
	}

	public void setLike_counts(Integer like_counts) {
		this.like_counts = like_counts;
	}

	public String getPhotopath() {
		return photopath;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}
	
	
}
