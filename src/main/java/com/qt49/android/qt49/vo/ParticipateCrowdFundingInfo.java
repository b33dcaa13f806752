/*
 * A serializable record of one crowdfunding project the user backed: its title, order number,
 * order and payment status, amount and picture path.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 我参与的众筹
 */
public class ParticipateCrowdFundingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**项目标题**/
	private String title;
	/**订单号**/
	private String order_code;
	/**订单状态 0未完成 1已完成**/
	private String order_status;
	/**支付状态 0未完成 1已完成**/
	private String payment_status;
	/**支持金额**/
	private int crowd_money;
	/**项目图片路径**/
	private String front_pic_path;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrder_code() {
		return order_code;
	}

	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}

	/**
	 * Both statuses are the strings "0" or "1", not booleans, so callers must compare them as
	 * text.
	 */
	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getPayment_status() {
		return payment_status;
	}

	public void setPayment_status(String payment_status) {
		this.payment_status = payment_status;
	}

	/**
	 * The amount is an int, so it holds whole amounts only and is 0 when never set.
	 */
	public int getCrowd_money() {
		return crowd_money;
	}

	public void setCrowd_money(int crowd_money) {
		this.crowd_money = crowd_money;
	}

	public String getFront_pic_path() {
		return front_pic_path;
	}

	public void setFront_pic_path(String front_pic_path) {
		this.front_pic_path = front_pic_path;
	}
}
