/*
 * Records one points change: the resulting balance, the changed amount, a detail text, a creation
 * time and a direction flag, each with a plain getter and setter.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * @description：积分明细
 */
public class ScoreDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * score_balance : 536 type_details : 100 score_num : 0 cre_date : 1462776346000
     * add_flag : Y
     */

    private int score_balance;// 账户总积分
    private String type_details;// 详情
    private int score_num;// 变更积分
    /**
     * Stored as a String; no parsing or formatting of the time happens in this class.
     */
    private String cre_date;// 创建时间
    private String add_flag;// 增减积分的标志，Y为加，N为减

    public int getScore_balance() {
        return score_balance;
    }

    public void setScore_balance(int score_balance) {
        this.score_balance = score_balance;
    }

    public String getType_details() {
        return type_details;
    }

    public void setType_details(String type_details) {
        this.type_details = type_details;
    }

    public int getScore_num() {
        return score_num;
    }

    public void setScore_num(int score_num) {
        this.score_num = score_num;
    }

    public String getCre_date() {
        return cre_date;
    }

    public void setCre_date(String cre_date) {
        this.cre_date = cre_date;
    }

    public String getAdd_flag() {
        return add_flag;
    }

    public void setAdd_flag(String add_flag) {
        this.add_flag = add_flag;
    }
}
