/*
 * Holds one vote option: an id, its text and a count, each with a plain getter and setter.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 投票决策
 */
public class VoteInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * vote : 描述 vote_count : 数量
     */

    private String id;
    private String vote;
    /**
     * Boxed Integer, so an unset count is null and must be checked before unboxing.
     */
    private Integer vote_count;

    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public Integer getVote_count() {
        return vote_count;
    }

    public void setVote_count(Integer vote_count) {
        this.vote_count = vote_count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
