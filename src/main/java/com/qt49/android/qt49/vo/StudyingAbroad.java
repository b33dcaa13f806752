/*
 * A serializable entry for one study-abroad country: code, name, flag image path, average cost,
 * success rate and description, all stored as strings.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 出国留学国家/学校
 */
public class StudyingAbroad implements Serializable {

	private static final long serialVersionUID = 1L;

	/**国家代码**/
	private String country_code;
	/**国家名称**/
	private String countryName;
	/**国旗图片路径**/
	private String flag;
	/**平均费用**/
	private String avgCost;
	/**成功率(百分数)**/
	private String successRate;
	/**介绍**/
	private String descript;

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	/**
	 * flag here holds an image path string, not a number.
	 */
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getAvgCost() {
		return avgCost;
	}

	public void setAvgCost(String avgCost) {
		this.avgCost = avgCost;
	}

	/**
	 * The success rate is text, so any arithmetic or sorting needs parsing first.
	 */
	public String getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(String successRate) {
		this.successRate = successRate;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}
}
