/*
 * Holds one crowdfunding item as listed or supported: identity, text, money amounts, progress,
 * counts and support date strings. Every field is set and read directly and the class computes
 * nothing, so progress and remaining days are only as current as the values last set.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 众筹信息
 */
public class CrowdFundingInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**众筹id**/
	private String id;
	/**名字**/
	private String title;
	/**标签（公益 众筹...）**/
	private String crowd_status;
	/**详细描述**/
	private String crowd_desc;
	/**金额**/
	private long money;
	/**目标金额**/
	private long money_dest;
	/**百分比**/
	private double surplus_percent;
	/**众筹图片路径**/
	private String front_pic_path;
	/**支持人数**/
	private int count;
	/**剩余天数**/
	private int surplus_days;
	/**转发**/
	private long share_counts;
	/**支持天数**/
	private String day;
	/**支持的时间**/
	private String check_date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCrowd_status() {
		return crowd_status;
	}

	public void setCrowd_status(String crowd_status) {
		this.crowd_status = crowd_status;
	}

	public String getCrowd_desc() {
		return crowd_desc;
	}

	public void setCrowd_desc(String crowd_desc) {
		this.crowd_desc = crowd_desc;
	}

	/**
	 * Amounts use primitive long, so an unset value reads 0 instead of null, unlike the Double
	 * money in CrowdFundingAllInfo.
	 */
	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public long getMoney_dest() {
		return money_dest;
	}

	public void setMoney_dest(long money_dest) {
		this.money_dest = money_dest;
	}

	/**
	 * The percentage is not derived from money and money_dest. With money 300 and money_dest 1000,
	 * it still holds whatever was set, not 30 or 0.3.
	 */
	public double getSurplus_percent() {
		return surplus_percent;
	}

	public void setSurplus_percent(double surplus_percent) {
		this.surplus_percent = surplus_percent;
	}

	public String getFront_pic_path() {
		return front_pic_path;
	}

	public void setFront_pic_path(String front_pic_path) {
		this.front_pic_path = front_pic_path;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSurplus_days() {
		return surplus_days;
	}

	public void setSurplus_days(int surplus_days) {
		this.surplus_days = surplus_days;
	}

	public long getShare_counts() {
		return share_counts;
	}

	public void setShare_counts(long share_counts) {
		this.share_counts = share_counts;
	}

	/**
	 * Day is held as a String, so any arithmetic on it needs parsing first.
	 */
	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getCheck_date() {
		return check_date;
	}

	public void setCheck_date(String check_date) {
		this.check_date = check_date;
	}
	
	
}
