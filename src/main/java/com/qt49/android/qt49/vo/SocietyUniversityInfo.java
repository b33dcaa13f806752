/*
 * Describes one shared item: its descriptive text, creator, picture key, creation time, several
 * counters and the list of ResourceInfo entries attached to it. Every member is a private field
 * behind a plain getter and setter, so the class keeps no invariants between fields and computes
 * nothing.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;
import java.util.List;

/**
 * @description：高校趣捐
 */
public class SocietyUniversityInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String gxyl_id;//知识共享id
    private String gxyl_name;//知识共享名称
    private String descript;//描述
    private String creator;//创建人
    private String pic_url;//图片key
    /**
     * The counters from here down are boxed Long, so any one of them can be null when unset and
     * must be null-checked before unboxing or summing.
     */
    private Long preview_counts;//预览数量
    /**
     * Creation time kept as text; no parsing happens here.
     */
    private String create_date;// 创建时间
    private Long share_counts;//分享数量
    private Long recommend_count;// 推荐次数
    private Long praisesum;//点赞量
    private Long commentsum;// 评论数
    /**
     * getResources returns this same list and setResources stores the caller's list by direct
     * assignment, so changes made through either side are seen by the other; the field is null
     * until set.
     */
    private List<ResourceInfo> resources;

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

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public Long getPreview_counts() {
        return preview_counts;
    }

    public void setPreview_counts(Long preview_counts) {
        this.preview_counts = preview_counts;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public Long getShare_counts() {
        return share_counts;
    }

    public void setShare_counts(Long share_counts) {
        this.share_counts = share_counts;
    }

    public Long getRecommend_count() {
        return recommend_count;
    }

    public void setRecommend_count(Long recommend_count) {
        this.recommend_count = recommend_count;
    }

    public Long getPraisesum() {
        return praisesum;
    }

    public void setPraisesum(Long praisesum) {
        this.praisesum = praisesum;
    }

    public Long getCommentsum() {
        return commentsum;
    }

    public void setCommentsum(Long commentsum) {
        this.commentsum = commentsum;
    }

    public List<ResourceInfo> getResources() {
        return resources;
    }

    public void setResources(List<ResourceInfo> resources) {
        this.resources = resources;
    }

}
