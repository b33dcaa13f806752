/*
 * A serializable order list entry: id, order number, type, amount and payment status.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 订单列表项
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**订单ID**/
	private String id;
	/**订单号**/
	private String order_code;
	/**订单类型**/
	private String order_type;
	/**金额**/
	private Double payment;
	/**支付状态**/
	private String payment_status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrder_code() {
		return order_code;
	}

	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	/**
	 * payment is a boxed Double, so it is null when unset, and unboxing it then throws
	 * NullPointerException.
	 */
	public Double getPayment() {
		return payment;
	}

	public void setPayment(Double payment) {
		this.payment = payment;
	}

	public String getPayment_status() {
		return payment_status;
	}

	public void setPayment_status(String payment_status) {
		this.payment_status = payment_status;
	}
}
