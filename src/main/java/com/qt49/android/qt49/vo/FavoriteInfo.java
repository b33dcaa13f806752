/*
 * The outer class holds no data; it only groups CollegeInfo, the serializable record of one saved
 * item.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 我的收藏
 */
public class FavoriteInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 收藏的高校内容(大学黑镜头、社会版)
	 */
	public static class CollegeInfo implements Serializable {

		/**
		 * The nested class is static, so it can be built and serialized without an outer instance,
		 * and it carries its own version id.
		 */
		private static final long serialVersionUID = 1L;

		/**内容ID**/
		private String id;
		/**收藏ID**/
		private String store_id;
		/**标题**/
		private String title;
		/**图片路径**/
		private String pic_url;
		/**收藏时间**/
		private String cre_date;
		/**0文字 1图片 2视频**/
		private String jt_type;
		/**模块 001大学黑镜头 004社会版**/
		private String model_type;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getStore_id() {
			return store_id;
		}

		public void setStore_id(String store_id) {
			this.store_id = store_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPic_url() {
			return pic_url;
		}

		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}

		public String getCre_date() {
			return cre_date;
		}

		public void setCre_date(String cre_date) {
			this.cre_date = cre_date;
		}

		/**
		 * jt_type and model_type are strings, so callers compare codes such as "1" or "004" as
		 * text, not as numbers.
		 */
		public String getJt_type() {
			return jt_type;
		}

		public void setJt_type(String jt_type) {
			this.jt_type = jt_type;
		}

		public String getModel_type() {
			return model_type;
		}

		public void setModel_type(String model_type) {
			this.model_type = model_type;
		}
	}
}
