/*
 * Holds one question entry: title, link, deadline, description, selection flag, answer and
 * creation date as strings, plus four counters. KnowDetailInfo and KnowTopicInfo carry it in their
 * coreQuestion lists, and it has no logic beyond getters and setters.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

public class CoreQuestion implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String core_url;
	private String deadline;
	private String discript;
	/**
	 * Selection state is kept as a String, not a boolean, so callers compare it as text, and an
	 * unset value is null rather than false.
	 */
	private String is_select;
	private String answer;
	private String cre_date;
	/**
	 * The four counters are boxed Long values that stay null until set, so code adding to them
	 * must handle null before unboxing.
	 */
	private Long recommend_count;
	private Long forward_count;
	private Long previews_count;
	private Long stores_count;
	
	
	public String getCore_url() {
		return core_url;
	}
	public void setCore_url(String core_url) {
		this.core_url = core_url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIs_select() {
		return is_select;
	}
	public void setIs_select(String is_select) {
		this.is_select = is_select;
	}
	public Long getForward_count() {
		return forward_count;
	}
	public void setForward_count(Long forward_count) {
		this.forward_count = forward_count;
	}
	public Long getRecommend_count() {
		return recommend_count;
	}
	public void setRecommend_count(Long recommend_count) {
		this.recommend_count = recommend_count;
	}
	public Long getStores_count() {
		return stores_count;
	}
	public void setStores_count(Long stores_count) {
		this.stores_count = stores_count;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public Long getPreviews_count() {
		return previews_count;
	}
	public void setPreviews_count(Long previews_count) {
		this.previews_count = previews_count;
	}
	public String getCre_date() {
		return cre_date;
	}
	public void setCre_date(String cre_date) {
		this.cre_date = cre_date;
	}
	public String getDeadline() {
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	public String getDiscript() {
		return discript;
	}
	public void setDiscript(String discript) {
		this.discript = discript;
	}
	
}
