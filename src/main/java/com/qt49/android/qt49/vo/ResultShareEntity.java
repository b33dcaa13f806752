/*
 * Serializable holder for one entry of a shared-item list: four String fields, each read and
 * written through a getter and setter with no checks.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * @description：知识共享分享列表实体信息
 */
public class ResultShareEntity implements Serializable {

    private String gxyl_id;// 知识共享id
    private String gxyl_name;// 知识共享名称
    private String pic_url;// 图片
    /**
     * Held as a String here, so any numeric use needs parsing by the caller; ResultShareInfo keeps
     * the same attribute as a Long.
     */
    private String praisesum;// 点赞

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

    public String getPraisesum() {
        return praisesum;
    }

    public void setPraisesum(String praisesum) {
        this.praisesum = praisesum;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

}
