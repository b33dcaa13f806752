/*
 * Drives the sign-up form shown after a third-party login. It collects a phone number, SMS code,
 * optional invitation code and password, and posts them through HttpUtils. Each network call runs
 * as a Runnable on a new thread and reports back with a Message whose what code mHandler4Api
 * switches on, so the steps chain together: an unregistered number (116) starts the countdown and
 * SMS send, a valid invitation code (117) starts registration, and a successful registration (32)
 * fetches user info through mUserInfoHandler. The openid, photo and sex read in onCreate are sent
 * with the register request.
 */
package com.qt49.android.qt49;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.user.UserActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.MobileUtils;
import org.apache.commons.lang.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * qq或微博验证成功进入注册页面界面跳转Activity
 */
public class QQORWBRegisterActivity extends BaseActivity {

    // for log tag
    private static final String TAG = "QQORWBRegisterActivity";
    /**
     * 短信验证码重新获取倒计时
     */
    private int mCount = 0;
    /**
     * QQORWB信息
     */
    private String user_id, username, photo, sex;

    /**
     * 手机号码输入框
     */
    private EditText phoneNumber;

    /**
     * 手机验证码输入框
     */
    private EditText validCode;

    /**
     * 邀请码输入框
     */
    private EditText invitationCode;

    /**
     * 获取短信验证码
     */
    private TextView getSmsValidCode;

    /**
     * 跳转到登录界面
     */
    private TextView justLogin;

    /**
     * 密码输入框
     */
    private EditText password;

    /**
     * 确认密码输入框
     */
    private EditText confirmPassword;

    /**
     * 免费申请按钮
     */
    private Button registerValidApply;

    /**
     * handler消息处理
     */
    private Handler mHandler = new Handler();

    /**
     * 申请得到邀请码
     */
    private String apiBackInvitationCode;

    /**
     * 获取验证码的值
     */
    private String apiBackValidCode;

    /**
     * 通过短信获取的验证码
     */
    private String smsValidCode = "";

    /**
     * context上下文
     */
    private Context mContext;

    /**
     * Countdown tick for the SMS button. It decrements mCount once per second and reposts itself
     * while the count stays positive. Starting from 60, the first tick shows 等待59秒; at 0 the
     * normal label returns and the button becomes clickable.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mCount--;
            if (mCount > 0) {
                getSmsValidCode.setText("等待" + mCount + "秒");
                mHandler.postDelayed(this, 1000L);
                getSmsValidCode.setClickable(false);
            } else {
                getSmsValidCode.setText(getApplication().getString(
                        R.string.register_get_sms_valid_code));
                getSmsValidCode.setClickable(true);
                mHandler.removeCallbacks(this);
            }
        }
    };

    /**
     * 点击事件监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        // One listener serves three views, told apart by reference. Only the login link sets
        // intent, so only that click navigates away and finishes this screen.
        @Override
        public void onClick(View v) {

            Intent intent = null;
            if (v == registerValidApply) {

                // Checks run in this order and stop at the first failure with a toast: empty
                // phone, empty code, code different from the one saved from the SMS response, bad
                // phone format, empty confirmation, passwords that differ.
                if (TextUtils.isEmpty(phoneNumber.getText())) {
                    Toast.makeText(getApplication(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(validCode.getText())) {
                    Toast.makeText(getApplication(), "手机验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // smsValidCode is only filled by mRunnable4SendSmsValidCode, so this check passes
                // only after a code has been sent for some number.
                if (!StringUtils.equals(smsValidCode, validCode.getText().toString())) {
                    Toast.makeText(getApplication(), "手机验证码不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 手机验证格式
                if (!MobileUtils.isMobile(phoneNumber.getText().toString())) {
                    Toast.makeText(getApplication(), "手机号码输入格式错误,请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 确认密码非空验证
                if (TextUtils.isEmpty(confirmPassword.getText())) {
                    Toast.makeText(getApplication(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 两次密码输入一致验证
                if (!StringUtils.equals(password.getText().toString(), confirmPassword.getText().toString())) {
                    Toast.makeText(getApplication(), "两次密码输入不一致,请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 验证邀请码，如果填写的话，才会发送请求
                if (!TextUtils.isEmpty(invitationCode.getText())) {
                    // 输入邀请码了，要进行邀请码的格式验证
                    if (!MobileUtils.isMobile(invitationCode.getText().toString())) {
                        Toast.makeText(getApplication(), "邀请码格式输入错误", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 如果输入的邀请码合法，那么再进行另外一步的操作
                    Thread t = new Thread(mRunnable4CheckInvitationCode);
                    t.start();
                } else {
                    // 如果邀请码是空的话，那么跳转到请求注册接口
                    Thread t = new Thread(mRunnable4Register);
                    t.start();
                }

            }

            if (v == getSmsValidCode) {

                // 验证手机号码是否合法
                if (TextUtils.isEmpty(phoneNumber.getText())
                        || phoneNumber.getText().toString().length() != 11) {
                    Toast.makeText(getApplication(), "手机号码非法输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 验证手机号码是否被占用， 如果通过验证，那么下发验证码
                Thread t = new Thread(mRunnable4MobileVerify);
                t.start();
            }

            if (v == justLogin) {

                intent = new Intent(getApplication(), LoginActivity.class);
            }

            if (intent != null) {
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     *  获取用户信息
     * */
    private Runnable getUserInfoRunnable = new Runnable() {

        // Runs after registration succeeds. It asks user.info for the account keyed by user_id and
        // hands the raw body to mUserInfoHandler as 256, or reports 257 for a blank reply.
        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("user.info");
            params.put("m", user_id);
            String resp = HttpUtils.post(params);
            Message msg = mUserInfoHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                msg.what = 256;
                msg.obj = resp;
            } else {
                msg.what = 257;
            }
            mUserInfoHandler.sendMessage(msg);
        }
    };

    /**
     * 下发验证码Runnable
     */
    Runnable mRunnable4SendSmsValidCode = new Runnable() {

        public void run() {

            // Requests mob.code for the typed number. On respCode 490200 the returned respData is
            // kept in smsValidCode, so the submit check can compare the user's entry against it.
            Map<String, String> params = HttpUtils.getCommonMap("mob.code");
            params.put("m", phoneNumber.getText().toString());
            // 设置参数

            String resp = HttpUtils.post(params);
            Message msg = mHandler4Api.obtainMessage();

            if (StringUtils.isNotBlank(resp)) {
                try {
                    // 对返回参数进行解析
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    String validCode = j.getString("respData");
                    if (StringUtils.equals("490200", respCode)) {
                        msg.what = 35;
                        // Written on this worker thread and read on the UI thread by the click
                        // listener.
                        smsValidCode = validCode;
                    } else {
                        showToast("验证码下发失败");
                        return;
                    }
                } catch (Exception e) {
                    msg.what = -2;
                }
            } else {
                msg.what = -3;
            }

            mHandler4Api.sendMessage(msg);
            Log.d("RegisterActivity", "接口返回信息为：" + msg.what);
        }
    };

    /**
     * 校验邀请码Runnable
     */
    Runnable mRunnable4CheckInvitationCode = new Runnable() {

        public void run() {

            // Sends the typed invitation code to reg.ic. A 490200 reply yields 117, which lets
            // mHandler4Api start registration; any other reply yields 118 carrying respInfo for
            // the toast.
            Map<String, String> params = HttpUtils.getCommonMap("reg.ic");
            params.put("ic", invitationCode.getText().toString());
            // 设置参数

            String resp = HttpUtils.post(params);
            Message msg = mHandler4Api.obtainMessage();

            if (StringUtils.isNotBlank(resp)) {
                try {
                    // 对返回参数进行解析
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    if (StringUtils.equals("490200", respCode)) {
                        // 校验成功后，需要请求注册接口
                        msg.what = 117;

                    } else {// 邀请码校验不通过
                        msg.what = 118;
                        msg.obj = j.getString("respInfo");
                    }
                } catch (Exception e) {
                    msg.what = -2;
                }
            } else {
                msg.what = -3;
            }

            mHandler4Api.sendMessage(msg);
        }
    };

    /**
     * 申请验证手机号码
     */
    Runnable mRunnable4MobileVerify = new Runnable() {

        public void run() {

            Map<String, String> params = HttpUtils.getCommonMap("mob.ck");
            params.put("m", phoneNumber.getText().toString());
            // 设置参数

            String resp = HttpUtils.post(params);
            Message msg = mHandler4Api.obtainMessage();

            if (StringUtils.isNotBlank(resp)) {
                try {
                    // 对返回参数进行解析
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    // Two levels of result: respCode must be 490200, then respData tells whether
                    // the number is taken. For example, respData "1" gives 115, which clears the
                    // phone field; any other value, including null, gives 116.
                    if (StringUtils.equals("490200", respCode)) {

                        if (StringUtils.equals("1", respData)) {
                            msg.what = 115; // 手机号码已经被注册了
                        } else {// 否则就是说此手机号码还没有被注册过，下发验证码
                            msg.what = 116;
                        }
                    } else {
                        msg.what = 118;
                        // defaultString supplies fallback text when respInfo is missing, because
                        // case 118 calls toString on msg.obj.
                        msg.obj = StringUtils.defaultString(j.getString("respInfo"), "手机号码校验失败");
                    }
                } catch (Exception e) {
                    msg.what = -2;
                }
            } else {
                msg.what = -3;
            }

            mHandler4Api.sendMessage(msg);
        }
    };

    /**
     * 点击最后的确认按钮的下一步请求
     */
    Runnable mRunnable4Register = new Runnable() {

        public void run() {

            // Combines the third-party openid, photo and sex from the launching Intent with the
            // form's password, phone and invitation code. username is read in onCreate but not
            // sent.
            Map<String, String> params = HttpUtils.getCommonMap("reg.qq");
            params.put("uid", user_id);
            params.put("ph", photo); // 头像
            params.put("sex", sex);

            params.put("pw", password.getText().toString());
            params.put("m", phoneNumber.getText().toString());
            params.put("ic", invitationCode.getText().toString());
            // 设置参数

            String resp = HttpUtils.post(params);
            Message msg = mHandler4Api.obtainMessage();

            if (StringUtils.isNotBlank(resp)) {
                try {
                    // 对返回参数进行解析
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");

                    if (StringUtils.equals("490200", respCode)) {
                        // 注册完成啊，直接去请求获取用户信息即可
                        msg.what = 32;
                    } else {
                        // respInfo is attached, but case 119 shows a fixed 注册失败 text instead of
                        // it.
                        msg.what = 119;
                        msg.obj = j.getString("respInfo");
                    }
                } catch (Exception e) {
                    msg.what = -2;
                }
            } else {
                msg.what = -3;
            }

            mHandler4Api.sendMessage(msg);
        }
    };

    /**
     * 处理接口请求的结果
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler4Api = new Handler() {

        // Created as an Activity field with no Looper argument, so it binds to the main thread.
        // That lets it update views and start the next worker thread in the chain.
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 35: {
                    showToast(getString(R.string.send_sms_valid_success));
                    break;
                }
                case 115: // 已经注册
                    showToast(getString(R.string.mobile_is_exists_for_qq_or_weibo));
                    phoneNumber.setText("");
                    break;

                case 116:// 还未注册
                    // Resets the 60-second countdown and starts sending the SMS.
                    handlerDown();
                    break;
                case 117: {
                    // 邀请码校验成功，请求注册接口
                    Thread t = new Thread(mRunnable4Register);
                    t.start();
                    break;
                }
                case 118: {

                    // msg.obj is set by both the invitation check and the failed mobile check, and
                    // both paths use 118.
                    showToast(msg.obj.toString());
                    break;
                }

                case 32: {
                    // 注册成功啦，这个时候就要去请求用户信息
                    new Thread(getUserInfoRunnable).start();
                    break;
                }
                case 119: {
                    // 注册失败啦，也要进行对应的处理
                    showToast("注册失败");
                    break;
                }

                case -3: {
                    showToast(getString(R.string.network_not_connect_or_busy));
                    break;
                }
                case -2:

                    showToast(getString(R.string.system_inner_error));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Handles the user.info result on the main thread. It extracts respData from the response and,
     * if present, stores it before opening UserActivity.
     */
    private Handler mUserInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject j;
            switch (msg.what) {
                case 256:
                    String resp = msg.obj.toString();
                    String respData;
                    try {
                        j = JSONObject.parseObject(resp);
                        respData = j.getString("respData");
                    } catch (Exception e) {
                        respData = null;
                    }
                    // respData is null when the body fails to parse or has no respData key, and
                    // both cases show the failure toast.
                    if (null != respData) {
                        OutputStream output = null;
                        try {
                            // Writes respData as UTF-8 to the app-private file
                            // qt49_user_info_json; MODE_PRIVATE replaces any earlier contents.
                            // UserActivity opens only after the write and close succeed. An
                            // IOException just prints the stack trace and stays on this screen.
                            output = openFileOutput("qt49_user_info_json", MODE_PRIVATE);
                            output.write(respData.toString().getBytes("UTF-8"));
                            output.flush();
                            output.close();
                            Intent intent = new Intent(getApplication(), UserActivity.class);
                            startActivity(intent);
                            finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        showToast("获取用户信息失败");
                    }

                    break;
                case 257:

                    showToast("获取用户信息失败");

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * oncreate函数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.qqorwbregister_layout);
        // 获取QQORWB的信息
        Intent mIntent = getIntent();
        if (mIntent != null) {
            user_id = mIntent.getStringExtra("openid"); // 用户标识码
            username = mIntent.getStringExtra("username"); // 用户昵称
            photo = mIntent.getStringExtra("photo"); // 用户头像
            sex = mIntent.getStringExtra("sex"); // 性别
        }
        initilization();
        // Bottom-bar setup is delegated to BaseActivity, with LoginActivity passed as the target
        // class.
        initBottomBtn(this, LoginActivity.class);
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending countdown tick so it cannot run and touch views after the Activity
        // is gone.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * 初始化函数
     */
    private void initilization() {

        phoneNumber = (EditText) findViewById(R.id.et_register_phone_number_qqorwb);
        validCode = (EditText) findViewById(R.id.et_register_valid_code_qqorwb);
        invitationCode = (EditText) findViewById(R.id.et_register_invitation_code_qqorwb);
        getSmsValidCode = (TextView) findViewById(R.id.et_get_sms_valid_code_qqorwb);
        justLogin = (TextView) findViewById(R.id.tv_just_login_qqorwb);
        password = (EditText) findViewById(R.id.et_register_password_qqorwb);
        confirmPassword = (EditText) findViewById(R.id.et_register_confirm_password_qqorwb);
        registerValidApply = (Button) findViewById(R.id.bt_register_valid_apply_qqorwb);

        // mContext is assigned here but not read anywhere in this class.
        mContext = this;

        getSmsValidCode.setOnClickListener(listener);
        justLogin.setOnClickListener(listener);
        registerValidApply.setOnClickListener(listener);
        // Enables the SMS button only at exactly 11 characters with no countdown running. For
        // example, typing the eleventh digit while mCount is 30 keeps the button disabled.
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().length() == 11 && mCount <= 0) {
                    getSmsValidCode.setClickable(true);
                } else {
                    getSmsValidCode.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Validates the number when focus leaves the field, toasting for an empty value or a
        // format MobileUtils.isMobile rejects. It does not block input.
        phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    // 此次用来检查手机号码是否非法
                    if (TextUtils.isEmpty(phoneNumber.getText())) {
                        showToast("手机号码不能为空");
                    } else {
                        if (!MobileUtils.isMobile(phoneNumber.getText().toString())) {
                            showToast("手机号码格式不正确");
                        }
                    }
                }
            }
        });
    }

    /**
     * 执行向下倒数60秒
     */
    protected void handlerDown() {

        // Removing earlier posts before reposting keeps a single tick chain, so a second call
        // restarts from 60 instead of counting down twice as fast. The first tick fires after one
        // second.
        mCount = 60;
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 1000L);
        // The SMS request runs in parallel with the countdown, so the countdown continues even if
        // sending fails.
        Thread t = new Thread(mRunnable4SendSmsValidCode);
        t.start();
    }
}
