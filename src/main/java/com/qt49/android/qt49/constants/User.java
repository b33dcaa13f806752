/*
 * Bean for a Weibo user's public profile, filled setter by setter by UsersAPI.show from a string
 * map. Every field is a string, the UID included, and each stays null until set.
 */
package com.qt49.android.qt49.constants;

/**
 * 微博用户信息
 */
public class User {
	private String idstr;// 用户UID
	private String screen_name;// 用户昵称
	private String avatar_large;// 用户头像
	private String gender;// 性别
	private String description;// 个性签名
	private String location;// 所在地

	/**
	 * Getters and setters keep the field names as they stand, underscores included, matching the
	 * keys UsersAPI reads.
	 */
	public String getIdstr() {
		return idstr;
	}

	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
