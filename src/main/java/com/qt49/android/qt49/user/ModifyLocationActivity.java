/*
 * Edits the user's location. On apply, if the text differs from the stored location, a worker
 * thread posts it to the server. SimpleHandler then reads the reply's respCode on the main thread.
 * On success it updates the in-memory UserInfo, replaces the saved user-info file and opens
 * UserInfoActivity; otherwise it shows a toast. userInfo is loaded in initialization, which must
 * run before the listener or the worker read it.
 */
package com.qt49.android.qt49.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ModifyLocationActivity extends BaseActivity {


    private EditText mLocation;
    private Button mApply;
    /**
     * Loaded from getUserInfo in initialization. It is read by the click listener and the worker
     * thread, and changed in updateUserInfo.
     */
    private UserInfo userInfo;


    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean next = false;
            Intent mIntent = null;
            // Empty input is ignored with no message, and text equal to the stored location starts
            // no request.
            if (v == mApply && !TextUtils.isEmpty(mLocation.getText())) {
                String oldLocation = userInfo.getLocation();
                System.out.println("" + userInfo.getLocation());
                if (!StringUtils.equals(oldLocation, mLocation.getText().toString())) {
                    Thread t = new Thread(runnable);
                    t.start();
                }
            }

            if (next) {
                startActivity(mIntent);
                finish();
            }
        }
    };

    private Handler mHandler = new SimpleHandler(this);

    static class SimpleHandler extends Handler {

        WeakReference<ModifyLocationActivity> mActivity;

        SimpleHandler(ModifyLocationActivity activity) {
            mActivity = new WeakReference<ModifyLocationActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ModifyLocationActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // -1 means the server reply was blank. 392 carries the raw reply string, which is
            // parsed here on the main thread.
            switch (msg.what) {
                case -1:
                    activity.showToast("更改失败");
                    break;

                case 392:
                    String respCode = JSONObject.parseObject(msg.obj.toString()).getString("respCode");
                    // Only respCode 490200 leads to saving the new location; any other code just
                    // shows a failure toast.
                    if (StringUtils.equals("490200", respCode)) {
                        activity.updateUserInfo();
                    } else {
                        activity.showToast("更改地区失败");
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("user.iu");
            params.put("m", userInfo.getMobile());
            params.put("ut", "13");
            // The field is read again at send time, so the text sent is whatever the field holds
            // when the thread runs.
            params.put("ui", mLocation.getText().toString());
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                msg.what = 392;
                msg.obj = resp;
            } else {
                msg.what = -1;
            }
            mHandler.sendMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_location_layout);
        initialization();
        initTopReturn(this, null);
        initTopMenu(this, "user");
    }

    private void initialization() {
        userInfo = getUserInfo();
        mLocation = (EditText) findViewById(R.id.et_userlocation);
        mApply = (Button) findViewById(R.id.bt_modify_userlocation_apply);

        if (StringUtils.isNotBlank(userInfo.getLocation())) {
            mLocation.setText(userInfo.getLocation());
        }
        mApply.setOnClickListener(listener);
    }

    /**
     * The steps run in order: set the location on userInfo, clear the stored config, write the
     * whole object to the private file, then navigate. If opening or writing the file throws
     * IOException, only the stack trace is printed. The screen then stays open with the new
     * location set in memory only.
     */
    private void updateUserInfo() {
        userInfo.setLocation(mLocation.getText().toString());
        UserInfoUtils.destroyUserInfoConfig(this);
        try {
            OutputStream out = this.openFileOutput("qt49_user_info_json", Context.MODE_PRIVATE);
            UserInfoUtils.updateUserInfo(out, userInfo);
            out.close();

            Intent mIntent = new Intent(this, UserInfoActivity.class);
            startActivity(mIntent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
