/*
 * Holds one activity entry: title picture, description, creation date, ids and names, several
 * counters and attached files. Files appear twice, once as a list of HappyResourceInfo and once as
 * three single fields with the same names as that class's fields. The class keeps the two
 * independent and copies nothing between them. All fields are boxed or reference types, so every
 * value reads null until set.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 活动
 */
public class HappyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 标题图片
	 */
	private String pic_url;
	
	/**
	 * 内容简介
	 */
    private String descript;
    
    /**
     * 推荐数
     */
    private Long recommend_count;
    
    /**活动编号**/
    private String gxyl_id;
    
    /**活动名称**/
    private String gxyl_name;
    
    public String getGxyl_id() {
		return gxyl_id;
	}


	public void setGxyl_id(String gxyl_id) {
		this.gxyl_id = gxyl_id;
	}


	public String getGxyl_name() {
		return gxyl_name;
	}

	
	public void setGxyl_name(String gxyl_name) {
		this.gxyl_name = gxyl_name;
	}

	
	/**
	 * These accessors for praisesum come before its declaration further down, which Java allows;
	 * look there for the field.
	 */
	public Long getPraisesum() {
		return praisesum;
	}

	
	public void setPraisesum(Long praisesum) {
		this.praisesum = praisesum;
	}

	/**
	 * 点赞数
	 */
    private Long praisesum;


	/**
     * 打赏数
     */
    private Long reword_count;
    
    /**
     * 收藏数
     */
    private Long favorites_count;
    
    /**
     * 评论数
     */
    private Long commentsum;
    
    /**
     * 内容包括的多个文件地址
     */
    private List<HappyResourceInfo> resources;
    
   /**
    * 创建时间
    */
    private String create_date;
    
    /**
     * 课件id
     */
    private String store_id;

    /**集团类型**/
    private String jt_type;
    
    /**上传类型**/
    private String file_app_kinds;
    /**文件路径**/
    private String absolute_url;
    /**文件名**/
    private String original_filename;

	public String getPic_url() {
		return pic_url;
	}


	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}


	public String getDescript() {
		return descript;
	}


	public void setDescript(String descript) {
		this.descript = descript;
	}


	public Long getRecommend_count() {
		return recommend_count;
	}


	public void setRecommend_count(Long recommend_count) {
		this.recommend_count = recommend_count;
	}


	/**
	 * Counters such as this one are boxed Long values, so callers adding to or comparing them must
	 * check for null first.
	 */
	public Long getReword_count() {
		return reword_count;
	}


	public void setReword_count(Long reword_count) {
		this.reword_count = reword_count;
	}


	public Long getFavorites_count() {
		return favorites_count;
	}


	public void setFavorites_count(Long favorites_count) {
		this.favorites_count = favorites_count;
	}


	public Long getCommentsum() {
		return commentsum;
	}


	public void setCommentsum(Long commentsum) {
		this.commentsum = commentsum;
	}


	/**
	 * The getter returns the stored list itself and the setter keeps the caller's reference, so
	 * changes made through either side show in this object. Null means no list was set, which is
	 * distinct from an empty list.
	 */
	public List<HappyResourceInfo> getResources() {
		return resources;
	}


	public void setResources(List<HappyResourceInfo> resources) {
		this.resources = resources;
	}


	public String getCreate_date() {
		return create_date;
	}


	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}


	public String getStore_id() {
		return store_id;
	}


	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}


	public String getJt_type() {
		return jt_type;
	}


	public void setJt_type(String jt_type) {
		this.jt_type = jt_type;
	}


	public String getFile_app_kinds() {
		return file_app_kinds;
	}


	public void setFile_app_kinds(String file_app_kinds) {
		this.file_app_kinds = file_app_kinds;
	}


	/**
	 * These three single-file values live beside the resources list and are not kept in step with
	 * it, so setting one leaves the list unchanged.
	 */
	public String getAbsolute_url() {
		return absolute_url;
	}


	public void setAbsolute_url(String absolute_url) {
		this.absolute_url = absolute_url;
	}


	public String getOriginal_filename() {
		return original_filename;
	}


	public void setOriginal_filename(String original_filename) {
		this.original_filename = original_filename;
	}

}
