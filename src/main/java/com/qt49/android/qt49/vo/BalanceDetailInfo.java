/*
 * Holds one account entry: a direction flag, a reason, a date string, an amount and the balance
 * after it. All are plain get/set fields, and no logic links them.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**账户明细**/
public class BalanceDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**添加（+）或减少（-）**/
	private String add_flag;
	/**打赏理由**/
	private String type_details;
	/**时间**/
	private String cre_date;
	/**金额**/
	private int money_num;
	/**账户余额**/
	private int money_balance;


	public String getType_details() {
		return type_details;
	}
	public void setType_details(String type_details) {
		this.type_details = type_details;
	}
	public String getCre_date() {
		return cre_date;
	}
	public void setCre_date(String cre_date) {
		this.cre_date = cre_date;
	}
	public String getAdd_flag() {
		return add_flag;
	}
	public void setAdd_flag(String add_flag) {
		this.add_flag = add_flag;
	}
	/**
	 * The amount is an int with no sign of its own. The direction is kept apart in add_flag, and
	 * nothing here applies it or updates money_balance.
	 */
	public int getMoney_num() {
		return money_num;
	}
	public void setMoney_num(int money_num) {
		this.money_num = money_num;
	}
	public int getMoney_balance() {
		return money_balance;
	}
	public void setMoney_balance(int money_balance) {
		this.money_balance = money_balance;
	}
	
}
