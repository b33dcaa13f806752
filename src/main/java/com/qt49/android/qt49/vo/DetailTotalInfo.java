/*
 * Holds four counters for one item (previews, recommendations, stores and comments), each a
 * primitive long with a plain getter and setter.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 推荐，收藏，评论信息
 */
public class DetailTotalInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Primitive longs default to 0, so an object whose counters were never set reads as all zeros
	 * rather than null.
	 */
	private long preview_count;
	private long recommend_count;
	private long store_count;
	private long remark_count;
	
	public long getPreview_count() {
		return preview_count;
	}
	public void setPreview_count(long preview_count) {
		this.preview_count = preview_count;
	}
	public long getRecommend_count() {
		return recommend_count;
	}
	public void setRecommend_count(long recommend_count) {
		this.recommend_count = recommend_count;
	}
	public long getStore_count() {
		return store_count;
	}
	public void setStore_count(long store_count) {
		this.store_count = store_count;
	}
	public long getRemark_count() {
		return remark_count;
	}
	public void setRemark_count(long remark_count) {
		this.remark_count = remark_count;
	}
}
