/*
 * A serializable record of one points-shop item: its id, name and picture path as strings, the
 * points it costs, and two prices.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 积分商城商品
 */
public class IntegralStoreList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**商品ID**/
	private String goods_id;
	/**商品名称**/
	private String goods_name;
	/**图片路径**/
	private String pic_url;
	/**所需积分**/
	private int integral;
	/**市场价**/
	private double market_price;
	/**会员价**/
	private double vip_price;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	/**
	 * The cost is a primitive int, so a missing value reads as 0, never null.
	 */
	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	/**
	 * Both prices are doubles and read as 0.0 when never set.
	 */
	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getVip_price() {
		return vip_price;
	}

	public void setVip_price(double vip_price) {
		this.vip_price = vip_price;
	}
}
