/*
 * Holds one entry in a list of a user's crowdfunding items: id, title, tag, description, supported
 * amount, percentage, picture path, supporter count and days left. Every value is set and read
 * back unchanged.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**用户的所有众筹**/
public class CrowdFundingAllInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**众筹id**/
	private String id;
	/**名字**/
	private String title;
	/**标签（公益 众筹...）**/
	private String crowd_status;
	/**详细描述**/
	private String crowd_desc;
	/**好友的支持金额**/
	private Double money;
	/**百分比**/
	private Double surplus_percent;
	/**众筹图片路径**/
	private String front_pic_path;
	/**好友支持人数**/
	private int count;
	/**剩余天数**/
	private int surplus_days;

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
	 * Money is a boxed Double here, while CrowdFundingInfo uses long. A value never set returns
	 * null, so assigning it to a double throws NullPointerException.
	 */
	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	/**
	 * The percentage is stored as given and nothing derives it from money, so the two can disagree
	 * if they are set separately.
	 */
	public Double getSurplus_percent() {
		return surplus_percent;
	}

	public void setSurplus_percent(Double surplus_percent) {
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
	
}
