/*
 * Plain serializable holder for one resource item: seven private fields, each exposed through a
 * getter and setter pair that stores and returns the value unchanged, with no validation or
 * defaults.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * @description：高校趣捐中的资源
 */
public class ResourceInfo implements Serializable {
    /**
     * Explicit version id, so Java serialization checks against this value instead of deriving one
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;
    private String res_id;// id
    private String file_app_kinds;// 资源类型
    private String absolute_url;// 资源路径
    private String original_filename;// 资源原文件名
    private String pic_url;// 图片key
    /**
     * count and reword_count are boxed Long, so an unset value reads as null and must be checked
     * before unboxing into arithmetic.
     */
    private Long count;// 总观阅数量
    private Long reword_count;// 打赏量

    public String getRes_id() {
        return res_id;
    }

    public void setRes_id(String res_id) {
        this.res_id = res_id;
    }

    public String getFile_app_kinds() {
        return file_app_kinds;
    }

    public void setFile_app_kinds(String file_app_kinds) {
        this.file_app_kinds = file_app_kinds;
    }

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

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public Long getReword_count() {
        return reword_count;
    }

    public void setReword_count(Long reword_count) {
        this.reword_count = reword_count;
    }

}
