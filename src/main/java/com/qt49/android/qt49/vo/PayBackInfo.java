/*
 * Holds one reward tier of a crowdfunding item: id, money amount, reward text and description,
 * supporter count, a limit and a status flag, all with plain getters and setters.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**回报**/
public class PayBackInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	/**回报多少钱**/
	private long crowd_money;
	/**回报内容**/
	private String reward;
	/**回报描述**/
	private String reward_desc;
	/**支持人数**/
	private int support_counts;
	/**限制多少人可以支持**/
	private int count;
	/**当前支持情况**/
	private int flag;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getCrowd_money() {
		return crowd_money;
	}
	public void setCrowd_money(long crowd_money) {
		this.crowd_money = crowd_money;
	}
	public String getReward() {
		return reward;
	}
	public void setReward(String reward) {
		this.reward = reward;
	}
	public String getReward_desc() {
		return reward_desc;
	}
	public void setReward_desc(String reward_desc) {
		this.reward_desc = reward_desc;
	}
	/**
	 * support_counts and count are separate ints and nothing here compares them, so judging
	 * whether a tier is full is left to the caller.
	 */
	public int getSupport_counts() {
		return support_counts;
	}
	public void setSupport_counts(int support_counts) {
		this.support_counts = support_counts;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * The flag is a primitive int, so it reads 0 when unset.
	 */
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
}
