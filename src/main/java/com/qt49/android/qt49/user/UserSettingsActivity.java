/*
 * Settings screen that routes taps on about, user protocol, account security, version check and
 * logout to their actions through one shared click listener. A version check shows mProgressDialog
 * and starts mRunnable on a new thread. The runnable posts a "version.find" request with the
 * current version name and turns the reply into a message code. It sends that code to mHandler,
 * which runs on the main thread, dismisses the dialog and shows a toast or an ApkUpdateDialog.
 * Logout asks for confirmation, clears stored user info and SimpleCache, then opens LoginActivity
 * and finishes.
 */
package com.qt49.android.qt49.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.dialog.ApkUpdateDialog;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.vo.VersionInfo;

import java.util.Map;

/**
 * 用户设置
 */
public class UserSettingsActivity extends BaseActivity {

    /**
     * Log tag used when parsing the version reply throws in mRunnable.
     */
    private static final String TAG = "UserSettingsActivity";

    private TextView about;
    private TextView userProtocol;
    private Button accountExit;
    private LinearLayout accountSecurity;
    private TextView newMessageNotification;
    private Button mBack;

    private TextView mVersionCheck;

    // 自定义进度条
    private Dialog mProgressDialog;

    /**
     * Shared by all five clickable views. The navigation cases only set intent, which is started
     * after the switch, while version check and logout do their own work and leave intent null.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                // The dialog is shown before the thread starts; mHandler dismisses it first thing
                // for every result code, so each check ends with it closed.
                case R.id.iv_settings_version_check:
                    showProgressDialog(mProgressDialog);
                    // Each tap starts a separate thread running the same mRunnable instance.
                    Thread t = new Thread(mRunnable);
                    t.start();
                    break;
                case R.id.iv_settings_licence:
                    intent = new Intent(UserSettingsActivity.this, UserProtocolActivity.class);
                    break;
                case R.id.iv_settings_about:
                    intent = new Intent(UserSettingsActivity.this, AboutActivity.class);
                    break;
                case R.id.ll_settings_account_security:
                    intent = new Intent(UserSettingsActivity.this, AccountSecurityActivity.class);
                    break;

                // Logout only happens from the positive button; the negative button just cancels
                // the dialog.
                case R.id.iv_settings_logout:
                    AlertDialog.Builder b = new AlertDialog.Builder(UserSettingsActivity.this);
                    b.setTitle(getApplication().getString(R.string.app_name));
                    b.setMessage("确定要退出登录吗?");
                    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 清除缓存
                            UserInfoUtils.destroyUserInfoConfig(UserSettingsActivity.this);
                            // Both the stored user config and the in-memory SimpleCache are
                            // cleared before LoginActivity is started.
                            SimpleCache.clear();
                            // 跳转到登陆页面
                            Intent mIntent = new Intent(getApplication(), LoginActivity.class);
                            startActivity(mIntent);
                            // Ends this screen so Back from the login page does not return to the
                            // settings of a logged-out user.
                            finish();
                        }
                    });
                    b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    b.create();
                    b.show();
                    break;
            }
            // Null for version check, logout and any unmatched id, so nothing is launched in those
            // cases.
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    /**
     * Runs on a worker thread because HttpUtils.post is called directly here. Results reach the UI
     * only through mHandler.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("version.find");
            // 当前程序版本
            params.put("b", String.valueOf(getVersionName()));
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            // A blank or null response becomes code -3, which the handler shows as a network error
            // toast.
            if (StringUtils.isNotBlank(resp)) {
                try {
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    // Any respCode other than "490200", or v_flag "1", yields 137 (no update
                    // toast). Otherwise the code is 138, and the first entry of newVersionList
                    // becomes a VersionInfo in msg.obj; if the list is missing or empty, obj stays
                    // null.
                    if (!StringUtils.equals("490200", respCode)) {
                        msg.what = 137;
                    } else {
                        String v_flag = j.getString("v_flag");
                        if (StringUtils.equals("1", v_flag)) {
                            msg.what = 137;
                        } else {
                            msg.what = 138;
                            JSONArray newVersionList = j.getJSONArray("newVersionList");
                            if (newVersionList != null && newVersionList.size() > 0) {
                                JSONObject data = newVersionList.getJSONObject(0);
                                VersionInfo item = JSON.toJavaObject(data, VersionInfo.class);
                                msg.obj = item;
                            }
                        }

                    }
                } catch (Exception ex) {
                    // Any exception from parsing or mapping the JSON yields -2, the inner-error
                    // toast.
                    Log.e(TAG, "error:" + ex.getMessage(), ex);
                    msg.what = -2;
                }
            } else {
                msg.what = -3;
            }
            // Exactly one message is sent per run, whatever branch was taken.
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Created with no explicit Looper while the activity is instantiated on the main thread, so
     * handleMessage runs on the UI thread and can show toasts and dialogs.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            destoryProgressDialog(mProgressDialog);
            switch (msg.what) {
                case -3:// 网络异常
                    showToast(getString(R.string.network_not_connect_or_busy));
                    break;
                case -2:// 内部系统错误
                    showToast(getString(R.string.system_inner_error));
                    break;
                case 137:// 未找到新版本
                    showToast(getString(R.string.not_found_version_for_update));
                    break;
                case 138:// 新版本下载地址
                    // A 138 with no VersionInfo (empty newVersionList) shows nothing at all, not
                    // even a toast.
                    if (msg.obj != null) {
                        VersionInfo item = (VersionInfo) msg.obj;
                        String apkUrl = item.getV_url();
                        ApkUpdateDialog dialog = new ApkUpdateDialog(UserSettingsActivity.this,
                                R.style.apk_update_dialog_style, apkUrl, item.getV_content());
                        // Not cancelable, so the update dialog can only be closed through its own
                        // controls.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initilization, which looks up views by id.
        setContentView(R.layout.user_settings_layout);
        initilization();
        // 头部标题返回键
        initTopReturn(this, null);
        // 头部底部菜单公共部分
        initTopMenu(this, "user");
    }

    /**
     * 当点击返回键时,直接返回个人中心
     */
    @Override
    public void onBackPressed() {
        // The default handling ends this activity; UserActivity is then started explicitly so Back
        // always lands on the user center.
        super.onBackPressed();
        startActivity(new Intent(this, UserActivity.class));
        finish();
    }

    /**
     * Looks up the views, attaches the shared listener and creates the single progress dialog
     * reused by every version check.
     */
    private void initilization() {
        about = (TextView) findViewById(R.id.iv_settings_about);
        userProtocol = (TextView) findViewById(R.id.iv_settings_licence);
        accountExit = (Button) findViewById(R.id.iv_settings_logout);
        mVersionCheck = (TextView) findViewById(R.id.iv_settings_version_check);
        accountSecurity = (LinearLayout) findViewById(R.id.ll_settings_account_security);
        accountSecurity.setOnClickListener(listener);

        about.setOnClickListener(listener);
        userProtocol.setOnClickListener(listener);
        mVersionCheck.setOnClickListener(listener);
        mProgressDialog = createProgressDialog(this);
        accountExit.setOnClickListener(listener);
    }

}
