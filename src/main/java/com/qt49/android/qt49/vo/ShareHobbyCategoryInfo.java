/*
 * Holds one hobby category in the full share listing: id, name, picture key, a type code, a shared
 * total and a node type, each passed through a plain getter and setter.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * @description：全部分享 兴趣爱好分类
 */
public class ShareHobbyCategoryInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * did : 分类id pic_url :图片 xqah_name : 分类名称 department_code : 类型 counts : 共享总量
     */

    private String did;
    private String xqah_name;
    private String pic_url;
    private String department_code;// 类型
    /**
     * Boxed Long, null when unset; unbox only after a null check.
     */
    private Long counts;// 共享总量
    /**
     * Kept as a String code, so compare with "1" or "2" as text rather than as numbers;
     * ShareMajorCategoryInfo has the same field.
     */
    private String node_type;// 1为院校，2为共享空间的大学生活。

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getXqah_name() {
        return xqah_name;
    }

    public void setXqah_name(String xqah_name) {
        this.xqah_name = xqah_name;
    }

    public Long getCounts() {
        return counts;
    }

    public void setCounts(Long counts) {
        this.counts = counts;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getDepartment_code() {
        return department_code;
    }

    public void setDepartment_code(String department_code) {
        this.department_code = department_code;
    }

    public String getNode_type() {
        return node_type;
    }

    public void setNode_type(String node_type) {
        this.node_type = node_type;
    }
}
