/*
 * Holds one major category in the share listing, mirroring ShareHobbyCategoryInfo's fields except
 * that the name is zyjn_name; each field is read and written by a getter and setter with no
 * checks.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * @description：共享专业类型
 */
public class ShareMajorCategoryInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * zyjn_name : 分类名称 pic_url : 图片 department_code : 类型 counts : 数量 did : id
     * node_type : 1为院校，2为共享空间的大学生活。
     */

    private String zyjn_name;
    private String pic_url;
    private String department_code;
    private String node_type;// 1为院校，2为共享空间的大学生活。
    /**
     * Boxed Long, so a count that was never set is null, not 0.
     */
    private Long counts;
    /**
     * Category id as a String, filling the same role that did plays in ShareHobbyCategoryInfo.
     */
    private String did;

    public String getZyjn_name() {
        return zyjn_name;
    }

    public void setZyjn_name(String zyjn_name) {
        this.zyjn_name = zyjn_name;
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

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public Long getCounts() {
        return counts;
    }

    public void setCounts(Long counts) {
        this.counts = counts;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
