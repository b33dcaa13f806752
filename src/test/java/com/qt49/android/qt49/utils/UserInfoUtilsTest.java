/*
 * Runs under Robolectric against the app's private files and preferences. It checks that a user
 * written by updateUserInfo reads back through both toUserInfo overloads, and that a raw login
 * reply parses too. It also checks that destroyUserInfoConfig removes the user file, the cached
 * user and the user preferences but keeps other cache entries.
 */
package com.qt49.android.qt49.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoUtilsTest {

	/**
	 * The private file that both tests write and read, and that destroyUserInfoConfig is expected
	 * to remove.
	 */
	private static final String FILE = "qt49_user_info_json";

	@Test
	public void storedUserFileReadsBackThroughBothReaders() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.setUsername("13800138000");
		// Chinese text shows that the round trip keeps non-ASCII characters intact.
		user.setPersonal_sign("好好学习");
		user.setScore_balance(12.5);
		UserInfoUtils.updateUserInfo(context.openFileOutput(FILE, Context.MODE_PRIVATE), user);

		UserInfo fromStream = UserInfoUtils.toUserInfo(context.openFileInput(FILE));
		assertEquals("13800138000", fromStream.getUsername());
		assertEquals("好好学习", fromStream.getPersonal_sign());
		// A delta of 0 works because 12.5 is exact in binary.
		assertEquals(12.5, fromStream.getScore_balance(), 0);

		UserInfo fromBytes = UserInfoUtils.toUserInfo(IOUtils.fromFileName(context, FILE));
		assertEquals("好好学习", fromBytes.getPersonal_sign());

		// a login reply (respData) written as is by the screens reads back as well
		OutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE);
		// MODE_PRIVATE overwrites the earlier file, so this reply alone is read back.
		out.write("{\"username\":\"u1\",\"mobile\":\"13900139000\",\"is_vip\":\"1\"}".getBytes("UTF-8"));
		out.close();
		UserInfo fromReply = UserInfoUtils.toUserInfo(context.openFileInput(FILE));
		assertEquals("u1", fromReply.getUsername());
		assertEquals("13900139000", fromReply.getMobile());
	}

	@Test
	public void destroyRemovesFileCachedUserAndUserConfig() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.setUsername("u1");
		UserInfoUtils.updateUserInfo(context.openFileOutput(FILE, Context.MODE_PRIVATE), user);
		SimpleCache.put("user_info", user);
		SimpleCache.put("crowd_id", "7");
		context.getSharedPreferences("qt49_user_info", Context.MODE_PRIVATE).edit().putString("user_id", "u1").commit();

		UserInfoUtils.destroyUserInfoConfig(context);

		assertNull(IOUtils.fromFileName(context, FILE));
		assertNull(SimpleCache.get("user_info"));
		// crowd_id must survive, which shows that only the user entry leaves the cache.
		assertEquals("7", SimpleCache.get("crowd_id"));
		assertTrue(context.getSharedPreferences("qt49_user_info", Context.MODE_PRIVATE).getAll().isEmpty());
		// SimpleCache is static, so it is cleared here to keep these entries out of other tests.
		SimpleCache.clear();
	}
}
