/*
 * Describes one college in a selection listing: identity, names, logo, location, founding date,
 * site link, enrollment figures, fee, ownership, ministry status and level. All seventeen fields
 * are Strings behind plain getters and setters, so numbers and dates arrive as text and nothing is
 * parsed, checked or derived here.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * @description：高校优选
 */
public class UniversitySelectionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;// 学校id
    /**
     * ext carries no description in this class and is only stored and returned by its accessors.
     */
    private String ext;
    /**
     * Both people_count and recruit_students are Strings, so summing or sorting them numerically
     * needs parsing first and can fail on non-digit text.
     */
    private String people_count;// 学生人数
    private String college_name;// 学校名称
    private String college_en_name;// 英文名称
    /**
     * Logo location stored as a String; loading it is left to callers.
     */
    private String college_logo_url;// 学校封面
    private String college_province_name;// 省名称
    private String college_city_name;// 市名称
    /**
     * Founding date kept as plain text; no date type or format is applied.
     */
    private String college_created_date;// 建校时间
    /**
     * Link stored as text; it is not validated as a URL.
     */
    private String college_reference_url;// 官网
    private String protected_type;// 保护类型
    private String recruit_students;// 院校招生人数
    private String college_description;// 描叙信息
    /**
     * xz and jyb_zs are each a String with no set of allowed values enforced by this class.
     */
    private String xz;// 院校性质:公办、民办
    private String jyb_zs;// 教育部直属:是、否
    /**
     * Fee held as text, so any arithmetic requires parsing and handling of non-numeric content.
     */
    private String current_study_fee;// 学费
    private String level;// 层次:本科、专科

    /**
     * The accessors below follow no field order; each pair reads or replaces a single field and
     * touches nothing else.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCollege_name() {
        return college_name;
    }

    public void setCollege_name(String college_name) {
        this.college_name = college_name;
    }

    public String getCollege_logo_url() {
        return college_logo_url;
    }

    public void setCollege_logo_url(String college_logo_url) {
        this.college_logo_url = college_logo_url;
    }

    public String getCollege_province_name() {
        return college_province_name;
    }

    public void setCollege_province_name(String college_province_name) {
        this.college_province_name = college_province_name;
    }

    public String getCollege_city_name() {
        return college_city_name;
    }

    public void setCollege_city_name(String college_city_name) {
        this.college_city_name = college_city_name;
    }

    public String getPeople_count() {
        return people_count;
    }

    public void setPeople_count(String people_count) {
        this.people_count = people_count;
    }

    public String getCollege_description() {
        return college_description;
    }

    public void setCollege_description(String college_description) {
        this.college_description = college_description;
    }

    public String getProtected_type() {
        return protected_type;
    }

    public void setProtected_type(String protected_type) {
        this.protected_type = protected_type;
    }

    public String getCollege_created_date() {
        return college_created_date;
    }

    public void setCollege_created_date(String college_created_date) {
        this.college_created_date = college_created_date;
    }

    public String getCurrent_study_fee() {
        return current_study_fee;
    }

    public void setCurrent_study_fee(String current_study_fee) {
        this.current_study_fee = current_study_fee;
    }

    public String getRecruit_students() {
        return recruit_students;
    }

    public void setRecruit_students(String recruit_students) {
        this.recruit_students = recruit_students;
    }

    public String getXz() {
        return xz;
    }

    public void setXz(String xz) {
        this.xz = xz;
    }

    public String getJyb_zs() {
        return jyb_zs;
    }

    public void setJyb_zs(String jyb_zs) {
        this.jyb_zs = jyb_zs;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getCollege_en_name() {
        return college_en_name;
    }

    public void setCollege_en_name(String college_en_name) {
        this.college_en_name = college_en_name;
    }

    public String getCollege_reference_url() {
        return college_reference_url;
    }

    public void setCollege_reference_url(String college_reference_url) {
        this.college_reference_url = college_reference_url;
    }
}
