/*
 * Edits the profile through each of its edit screens and checks that the profile and the server's
 * user record take up every change. Each edit screen is opened from a profile field, and applied()
 * taps its apply button and follows the profile it restarts. One test picks a photo from a fake
 * gallery and waits until the server stores the upload and the local user file takes its path.
 * Another test expects a toast, with nothing stored, when the name is taken, the sign is blank or
 * the server rejects the mobile number.
 */
package com.qt49.android.qt49.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

/** The profile and its edit screens; each change is kept by the stand-in and seen back on the profile. */
public class ProfileTest extends UserTestBase {

	@Test
	public void eachFieldEditedIsKeptByTheServerAndShownOnTheProfile() throws Exception {
		// The profile shows the name, address and sex of qt49 as the server holds them.
		UserInfoActivity info = open(openUserCentre(), R.id.iv_user_center_user_info, UserInfoActivity.class);
		assertEquals("qt49", text(info, R.id.tv_user_info_user_name));
		assertEquals("北京市海淀区学院路1号", text(info, R.id.user_info_my_address));
		assertEquals("男", text(info, R.id.tv_user_info_sex));

		ModifyUserNameActivity name = open(info, R.id.tv_user_info_user_name, ModifyUserNameActivity.class);
		assertEquals("qt49", text(name, R.id.et_username));
		type(name, R.id.et_username, "前途小明");
		// The edit screen finishes only after the server accepted the change, and the profile it
		// then starts must show the new name.
		info = applied(name, R.id.bt_modify_username_apply);
		assertEquals("前途小明", text(info, R.id.tv_user_info_user_name));

		ModifyUserSexActivity sex = open(info, R.id.tv_user_info_sex, ModifyUserSexActivity.class);
		((RadioButton) sex.findViewById(R.id.female)).setChecked(true);
		// The sex screen's apply button uses the address button's id.
		info = applied(sex, R.id.bt_modify_useraddress_apply);
		assertEquals("女", text(info, R.id.tv_user_info_sex));

		ModifyUserAddressActivity address = open(info, R.id.user_info_my_address, ModifyUserAddressActivity.class);
		type(address, R.id.et_useraddress, "上海市徐汇区漕溪北路2号");
		info = applied(address, R.id.bt_modify_useraddress_apply);
		assertEquals("上海市徐汇区漕溪北路2号", text(info, R.id.user_info_my_address));

		ModifyLocationActivity location = open(info, R.id.tv_user_info_location, ModifyLocationActivity.class);
		type(location, R.id.et_userlocation, "上海");
		info = applied(location, R.id.bt_modify_userlocation_apply);
		assertEquals("上海", text(info, R.id.tv_user_info_location));

		ModifyPersonalSign sign = open(info, R.id.tv_user_info_signature, ModifyPersonalSign.class);
		type(sign, R.id.et_personal_sign, "每天进步一点点");
		info = applied(sign, R.id.bt_modify_personal_sign_apply);
		assertEquals("每天进步一点点", text(info, R.id.tv_user_info_signature));

		// The record is now found under the new name. Every field edited above is stored there,
		// and the mobile number is unchanged.
		JSONObject kept = server.store.user("前途小明");
		assertEquals("13800000000", kept.getString("mobile"));
		assertEquals("女", kept.getString("sex"));
		assertEquals("上海市徐汇区漕溪北路2号", kept.getString("address"));
		assertEquals("上海", kept.getString("location"));
		assertEquals("每天进步一点点", kept.getString("personal_sign"));
		// the user centre shows the new name, and its score query goes by it
		assertEquals("前途小明", text(userCentre(), R.id.tv_user_center_user_name));
	}

	@Test
	public void aPickedPhotoIsUploadedAndBecomesTheStoredPhoto() throws Exception {
		final UserInfoActivity info = open(openUserCentre(), R.id.iv_user_center_user_info, UserInfoActivity.class);
		server.store.user("qt49").put("username", "林溪Ada"); // the stand-in names the photo after its user
		info.findViewById(R.id.ll_user_logo).performClick();
		// Tapping the logo asks for a picture with ACTION_GET_CONTENT and waits for a result.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		// Writes a real 8x8 PNG into the cache dir so that the upload has a file to read.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		Uri picked = Uri.parse("content://gallery.test/images/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { photo.getPath() } });
		// A query for the picked URI returns a cursor whose DATA column holds the file's path.
		shadowOf(info.getContentResolver()).setCursor(picked, cursor);
		// Delivers the pick as a successful result carrying the URI, as a gallery would.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		// The upload finishes on another thread, and the server then stores a path under upload/.
		waitFor(() -> server.store.user("林溪Ada").getString("photopath").startsWith("upload/"));
		final String path = server.store.user("林溪Ada").getString("photopath");
		// The user copy kept in qt49_user_info_json must take up the same path.
		waitFor(() -> path.equals(UserInfoUtils.toUserInfo(info.openFileInput("qt49_user_info_json")).getPhotopath()));
		// The stored path can be fetched from the server's root.
		assertNotNull(HttpUtils.get(server.getUrl() + "/" + path));
	}

	@Test
	public void aTakenNameAnEmptySignAndARefusedChangeAreTold() throws Exception {
		addUser("lisi", "13900000001");
		UserInfoActivity info = open(openUserCentre(), R.id.iv_user_center_user_info, UserInfoActivity.class);

		final ModifyUserNameActivity name = open(info, R.id.tv_user_info_user_name, ModifyUserNameActivity.class);
		type(name, R.id.et_username, "lisi");
		click(name, R.id.bt_modify_username_apply);
		// lisi already holds that name, so the change is refused. The screen stays open, and qt49
		// is still stored under its own name.
		waitFor(() -> "更改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(name.isFinishing());
		assertNotNull(server.store.user("qt49"));

		ModifyPersonalSign sign = open(info, R.id.tv_user_info_signature, ModifyPersonalSign.class);
		type(sign, R.id.et_personal_sign, " ");
		click(sign, R.id.bt_modify_personal_sign_apply);
		// A single space counts as empty, and the toast is read at once because this check runs
		// before any request.
		assertEquals("个性签名不能为空", ShadowToast.getTextOfLatestToast());

		// the server no longer knows the stored mobile number
		server.store.user("qt49").put("mobile", "13800000009");
		final ModifyUserAddressActivity address = open(info, R.id.user_info_my_address, ModifyUserAddressActivity.class);
		type(address, R.id.et_useraddress, "广州市天河区");
		click(address, R.id.bt_modify_useraddress_apply);
		// With an unknown mobile number the address change is refused, and the server's address
		// stays as it was.
		waitFor(() -> "更改地址失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("北京市海淀区学院路1号", server.store.user("qt49").getString("address"));
	}

	/** Applies an edit screen and starts the profile it returns to. */
	private static UserInfoActivity applied(final Activity edit, int applyId) throws Exception {
		// A finishing edit screen marks that the change was accepted, so the profile is followed
		// only after that.
		click(edit, applyId);
		waitFor(() -> edit.isFinishing());
		return follow(edit, UserInfoActivity.class);
	}
}
