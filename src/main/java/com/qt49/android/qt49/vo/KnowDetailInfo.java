/*
 * Holds the detail view of one plan: creator, avatar, a user name, a vote total, and three lists
 * of resources, votes and CoreQuestion entries. It shares the three lists with KnowTopicInfo but
 * adds the people fields, and it has sumvote where that class has voteflag.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 方案详细
 */
public class KnowDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String username;
	
	private List<ResourceInfo> hdhtResources;
	private List<VoteInfo> vote;
	private List<CoreQuestion> coreQuestion;
    /**投票总数**/
	private Integer sumvote;
	/**发起人**/
	private String creator;
	/**头像**/
	private String photopath;
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * sumvote is stored as set and is not counted from the vote list, so the two can differ, and
	 * it is null until set.
	 */
	public Integer getSumvote() {
		return sumvote;
	}

	public void setSumvote(Integer sumvote) {
		this.sumvote = sumvote;
	}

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

	public List<CoreQuestion> getCoreQuestion() {
		return coreQuestion;
	}

	public void setCoreQuestion(List<CoreQuestion> coreQuestion) {
		this.coreQuestion = coreQuestion;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getPhotopath() {
		return photopath;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}
}
