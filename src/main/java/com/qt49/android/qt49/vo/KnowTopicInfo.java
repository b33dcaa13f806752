/*
 * Holds one plan topic: the same resource, vote and CoreQuestion lists as KnowDetailInfo, plus an
 * Integer voteflag. Each list is stored and returned by reference, so callers share it.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 方案主题
 */
public class KnowTopicInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<ResourceInfo> hdhtResources;
	
	private List<VoteInfo> vote;
	
    private List<CoreQuestion> coreQuestion;
	
	private Integer voteflag;
	
	public List<ResourceInfo> getHdhtResources() {
		return hdhtResources;
	}

	public void setHdhtResources(List<ResourceInfo> hdhtResources) {
		this.hdhtResources = hdhtResources;
	}

	public List<VoteInfo> getVote() {
		return vote;
	}

	public void setVote(List<VoteInfo> vote) {
		this.vote = vote;
	}

	/**
	 * voteflag is boxed, so it reads null until set, and unboxing it to int then throws
	 * NullPointerException.
	 */
	public Integer getVoteflag() {
		return voteflag;
	}

	public void setVoteflag(Integer voteflag) {
		this.voteflag = voteflag;
	}

	public List<CoreQuestion> getCoreQuestion() {
		return coreQuestion;
	}

	public void setCoreQuestion(List<CoreQuestion> coreQuestion) {
		this.coreQuestion = coreQuestion;
	}
}
