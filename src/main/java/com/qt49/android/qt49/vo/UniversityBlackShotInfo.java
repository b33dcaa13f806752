/*
 * A serializable record of one post: id, title, body text, content type and thumbnail path, five
 * counters, and a list of attached resources.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 大学黑镜头
 */
public class UniversityBlackShotInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**ID**/
	private String id;
	/**标题**/
	private String title;
	/**内容**/
	private String description;
	/**0文字 1图片 2视频**/
	private String jt_type;
	/**缩略图路径**/
	private String pic_url;
	/**浏览次数**/
	private Long preview_counts;
	/**推荐次数**/
	private Long recommend_counts;
	/**分享次数**/
	private Long share_counts;
	/**收藏次数**/
	private Long store_counts;
	/**评论次数**/
	private Long remark_counts;
	/**资源**/
	private List<ResourceInfo> resources;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The content type is a string code, so it is compared as text.
	 */
	public String getJt_type() {
		return jt_type;
	}

	public void setJt_type(String jt_type) {
		this.jt_type = jt_type;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	/**
	 * Each counter is a boxed Long, so it is null when absent, and unboxing it then throws
	 * NullPointerException.
	 */
	public Long getPreview_counts() {
		return preview_counts;
	}

	public void setPreview_counts(Long preview_counts) {
		this.preview_counts = preview_counts;
	}

	public Long getRecommend_counts() {
		return recommend_counts;
	}

	public void setRecommend_counts(Long recommend_counts) {
		this.recommend_counts = recommend_counts;
	}

	public Long getShare_counts() {
		return share_counts;
	}

	public void setShare_counts(Long share_counts) {
		this.share_counts = share_counts;
	}

	public Long getStore_counts() {
		return store_counts;
	}

	public void setStore_counts(Long store_counts) {
		this.store_counts = store_counts;
	}

	public Long getRemark_counts() {
		return remark_counts;
	}

	public void setRemark_counts(Long remark_counts) {
		this.remark_counts = remark_counts;
	}

	/**
	 * The stored list itself is returned, not a copy, so changes made by a caller show up in this
	 * object.
	 */
	public List<ResourceInfo> getResources() {
		return resources;
	}

	/**
	 * Only the reference is kept, so later edits to the passed list are seen here.
	 */
	public void setResources(List<ResourceInfo> resources) {
		this.resources = resources;
	}
}
