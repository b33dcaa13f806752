/*
 * Holds a user's delivery details (address, name, phone, remark) together with two balances, each
 * stored and returned as given.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

public class IntegralUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**地址***/
	private String to_address;
	/**姓名**/
	private String to_name;
	/**电话**/
	private String to_mobile;
	/**余额**/
	private int score_balance;
	/**备注**/
	private String to_remark;
	
	/**金币余额**/
	private Double money_balance;
	
	public String getTo_address() {
		return to_address;
	}
	public void setTo_address(String to_address) {
		this.to_address = to_address;
	}
	public String getTo_name() {
		return to_name;
	}
	public void setTo_name(String to_name) {
		this.to_name = to_name;
	}
	public String getTo_mobile() {
		return to_mobile;
	}
	public void setTo_mobile(String to_mobile) {
		this.to_mobile = to_mobile;
	}
	/**
	 * The points balance is a primitive int that reads 0 when unset, while the money balance below
	 * is a boxed Double that reads null. Code treating both alike must handle that difference,
	 * since unboxing a null Double throws.
	 */
	public int getScore_balance() {
		return score_balance;
	}
	public void setScore_balance(int score_balance) {
		this.score_balance = score_balance;
	}
	public String getTo_remark() {
		return to_remark;
	}
	public void setTo_remark(String to_remark) {
		this.to_remark = to_remark;
	}
	public Double getMoney_balance() {
		return money_balance;
	}
	public void setMoney_balance(Double money_balance) {
		this.money_balance = money_balance;
	}
	
}
