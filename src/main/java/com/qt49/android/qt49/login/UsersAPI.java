/*
 * Fetches a Weibo user's profile through SignIn.user and copies six string entries into a new
 * User. Keys absent from the map leave the matching field null.
 */
package com.qt49.android.qt49.login;

import com.qt49.android.qt49.constants.User;

import java.util.Map;

import signin.SignIn;

/**
 * 微博用户接口：根据用户UID获取用户信息
 */
public class UsersAPI {

	/**
	 * 获取用户信息
	 *
	 * @param uid 用户UID
	 */
	public User show(long uid) {
		Map<String, String> u = SignIn.user(SignIn.WEIBO, String.valueOf(uid));
		User user = new User();
		user.setIdstr(u.get("idstr"));
		user.setScreen_name(u.get("screen_name"));
		user.setAvatar_large(u.get("avatar_large"));
		user.setGender(u.get("gender"));
		user.setDescription(u.get("description"));
		user.setLocation(u.get("location"));
		return user;
	}
}
