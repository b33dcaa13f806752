/*
 * Holds one share made by a user in their personal space: the share id, the shared item's id and
 * name, a creation time, a picture key and a type code, all Strings with plain accessors.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * @description：个人空间用户所有分享有关信息
 */
public class ShareInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * store_id : 分享id gxyl_id : 知识共享id gxyl_name : 知识共享名称 create_date : 创建时间
     * pic_url : 图片key model_type : 分享类型 1为院校，2为共享空间。
     */

    private String store_id;// 分享id
    private String gxyl_id;// 知识共享id
    private String gxyl_name;// 知识共享名称
    /**
     * Held as text with no parsing here, so ordering or formatting by date is left to callers.
     */
    private String create_date;// 创建时间
    private String pic_url;// 图片key
    /**
     * A String code, so checks must compare "1" or "2" as strings.
     */
    private String model_type;// 1为院校，2为共享空间

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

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

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getModel_type() {
        return model_type;
    }

    public void setModel_type(String model_type) {
        this.model_type = model_type;
    }
}
