/*
 * Holds one major's admission entry: major name, province, arts or science category and average
 * score, each a String reached through a plain getter and setter.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * @description：学生专业
 */
public class UniversityMajor implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * major_name : 专业名称 province_name : 省份名称 subject_type : 文理类型 avg_score : 填写平均分
     */

    private String major_name;
    private String province_name;
    /**
     * Stored as a String code rather than a number, so checks compare text.
     */
    private String subject_type;// 文理枚举类型：1、理科；2、文科
    /**
     * Kept as a String, so numeric comparison or averaging needs parsing by the caller.
     */
    private String avg_score;

    public String getMajor_name() {
        return major_name;
    }

    public void setMajor_name(String major_name) {
        this.major_name = major_name;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public String getAvg_score() {
        return avg_score;
    }

    public void setAvg_score(String avg_score) {
        this.avg_score = avg_score;
    }
}
