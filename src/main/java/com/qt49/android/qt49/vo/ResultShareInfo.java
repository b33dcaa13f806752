/*
 * Carries the same four attributes as ResultShareEntity, but with praisesum typed as Long; the
 * accessors copy values in and out unchanged and the class computes nothing.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * @description：分享列表
 */
public class ResultShareInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * gxyl_id : 知识共享id gxyl_name : 知识共享名称 pic_url : 图片 praisesum : 点赞
     */

    private String gxyl_id;
    private String gxyl_name;
    private String pic_url;
    /**
     * Boxed Long, so a missing value is null rather than 0 and must be null-checked before
     * unboxing or adding.
     */
    private Long praisesum;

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

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public Long getPraisesum() {
        return praisesum;
    }

    public void setPraisesum(Long praisesum) {
        this.praisesum = praisesum;
    }

}
