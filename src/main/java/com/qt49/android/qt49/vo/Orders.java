/*
 * A serializable order waiting for payment: its number, amount and type, plus the recipient's
 * name, address, mobile number and remark.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 待支付订单
 */
public class Orders implements Serializable {

	private static final long serialVersionUID = 1L;

	/**订单号**/
	private String order_code;
	/**金额**/
	private Double payment;
	/**订单类型 001会员充值 004商品**/
	private String order_type;
	/**收件人名称**/
	private String to_name;
	/**收件地址**/
	private String to_address;
	/**收件人手机号**/
	private String to_mobile;
	/**收件备注**/
	private String to_remark;

	public String getOrder_code() {
		return order_code;
	}

	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}

	/**
	 * payment is a boxed Double and stays null until it is set, so check it before unboxing.
	 */
	public Double getPayment() {
		return payment;
	}

	public void setPayment(Double payment) {
		this.payment = payment;
	}

	/**
	 * The type is text: "001" and "004" compare as strings, so leading zeros count.
	 */
	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getTo_name() {
		return to_name;
	}

	public void setTo_name(String to_name) {
		this.to_name = to_name;
	}

	public String getTo_address() {
		return to_address;
	}

	public void setTo_address(String to_address) {
		this.to_address = to_address;
	}

	public String getTo_mobile() {
		return to_mobile;
	}

	public void setTo_mobile(String to_mobile) {
		this.to_mobile = to_mobile;
	}

	public String getTo_remark() {
		return to_remark;
	}

	public void setTo_remark(String to_remark) {
		this.to_remark = to_remark;
	}
}
