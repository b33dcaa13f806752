/*
 * Holds one redeemable item: name, freight, remarks and the points needed, each with a plain
 * getter and setter.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

public class IntegralInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**产品名**/
	private String goods_name;
	/**邮费**/
	private int freight;
	/**礼品名称及数量 备注***/
	private String Remarks;
	
	/**所需要积分**/
	private int integral;

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public int getFreight() {
		return freight;
	}

	public void setFreight(int freight) {
		this.freight = freight;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	/**
	 * The field is spelled Remarks while the accessors give the property name remarks, so binding
	 * by field name and binding by getter name use different spellings.
	 */
	public String getRemarks() {
		return Remarks;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
	
}
