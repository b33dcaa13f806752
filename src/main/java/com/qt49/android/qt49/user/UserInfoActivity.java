/*
 * Shows the signed-in user's profile fields and avatar, sends taps on each field to its edit
 * screen, and replaces the avatar in a pick, upload and refresh chain. onActivityResult resolves
 * the picked image to a file path, Base64-encodes it into userPhotoString and starts
 * mModifyUserPhoto on a new thread. That reply reaches SimpleHandler through mHandler, which on
 * respCode "490200" starts mGetUserInfo. The second reply rewrites the stored user info, the cache
 * entry and the avatar. The runnables only post and send messages; all view work happens in the
 * handler on the main thread.
 */
package com.qt49.android.qt49.user;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.utils.BitmapUtils;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.view.CircleImageView;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserInfoActivity";
    /**
     * Message codes shared by the two runnables and SimpleHandler; only their being distinct
     * matters.
     */
    private static final int MODIFY_USER_PHOTO_SUCCESS = 65552;
    private static final int MODIFY_USER_PHOTO_FAILURE = 65553;
    private static final int GET_USER_INFO_SUCCESS = 65554;
    private static final int GET_USER_INFO_FAILURE = 65555;

    private ImageView mBack;
    private TextView mAddress;
    private CircleImageView mUserLogo;
    private LinearLayout mLLUserLogo;
    private TextView mUserId;
    private TextView mPersonalSign;
    private TextView mSex,mLocation;

    private UserInfo userInfo;
    /**
     * Shared by the text fields; each branch compares view identity, so a tap matches at most one
     * field. Only the signature screen gets the current userInfo, as the "userInfo" extra.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             Log.d(TAG,String.valueOf(v.getId()));
            Intent intent = null;

            if(v == mPersonalSign){
                intent = new Intent(UserInfoActivity.this,ModifyPersonalSign.class);
                intent.putExtra("userInfo",userInfo);
            }
            if(v == mLLUserLogo){
                Intent mIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(mIntent, 1);
            }
            if(v == mUserId){
                intent = new Intent(UserInfoActivity.this,ModifyUserNameActivity.class);
            }
            if(v == mAddress){
                intent = new Intent(UserInfoActivity.this,ModifyUserAddressActivity.class);
            }
            if(v == mLocation){
                intent = new Intent(UserInfoActivity.this,ModifyLocationActivity.class);
            }
            if(v == mSex){
                intent = new Intent(UserInfoActivity.this,ModifyUserSexActivity.class);
            }
            // A view that matches no field leaves intent null, so nothing starts.
            if(intent != null){
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_my_info_layout);
        mLLUserLogo = (LinearLayout) findViewById(R.id.ll_user_logo);
        mUserLogo = (CircleImageView) findViewById(R.id.iv_user_info_logo);
        // The avatar row is routed to this activity's own onClick, not to listener, so it opens
        // the JPEG content picker there.
        mLLUserLogo.setOnClickListener(this);
        initialization();
        initTopReturn(this, null);
        initTopMenu(UserInfoActivity.this, "user");
    }


    /**
     * After super ends the normal back handling, UserActivity is opened explicitly, so back lands
     * on that screen whatever lies below in the stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this,UserActivity.class));
        finish();
    }

    private void initialization(){
        mUserId = (TextView) findViewById(R.id.tv_user_info_user_name);
        mAddress = (TextView) findViewById(R.id.user_info_my_address);
        mSex = (TextView) findViewById(R.id.tv_user_info_sex);
        mLocation = (TextView) findViewById(R.id.tv_user_info_location);
        mPersonalSign = (TextView) findViewById(R.id.tv_user_info_signature);
        mPersonalSign.setOnClickListener(listener);
        mUserId.setOnClickListener(listener);
        mAddress.setOnClickListener(listener);
        mSex.setOnClickListener(listener);
        mLocation.setOnClickListener(listener);

        // Kept in a field so the signature screen can be handed it. A blank address, location or
        // signature shows the "未填写" placeholder, while username and sex are shown as stored.
        userInfo = getUserInfo();
        mUserId.setText(userInfo.getUsername());
        mAddress.setText(StringUtils.isNotBlank(userInfo.getAddress()) ? userInfo.getAddress() : "未填写");
        mSex.setText(userInfo.getSex());
        mLocation.setText(StringUtils.isNotBlank(userInfo.getLocation()) ? userInfo.getLocation() : "未填写");
        mPersonalSign.setText(StringUtils.isNotBlank(userInfo.getPersonal_sign()) ? userInfo.getPersonal_sign() : "未填写");
        // The avatar URL comes from ImageUtils and the stored photo path; DiskCacheStrategy.RESULT
        // keeps the cropped result on disk.
        Glide
                .with(this)
                .load(ImageUtils.getImageUrl(getUserInfo().getPhotopath()))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .centerCrop()
                .crossFade()
                .into(mUserLogo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onClick uses, and -1 is Activity.RESULT_OK, so cancelled picks
        // and empty results are ignored.
        if (1 == requestCode && -1 == resultCode && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Turns the content Uri into a file path through the MediaStore DATA column. With no
            // row or no such column the path is null, and the method returns before any decoding.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            boolean hasRow = cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imagePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (StringUtils.isBlank(imagePath)) {
                return;
            }
            Bitmap bm = null;
            try {
                bm = ImageUtils.getImage(imagePath);
                if(bm != null) {
                    // The field must be set before the thread starts, because mModifyUserPhoto
                    // reads it. If decoding throws, the stack trace is printed and nothing is
                    // uploaded.
                    userPhotoString = Base64.encodeToString(BitmapUtils.bitmap2Bytes(bm), Base64.DEFAULT);
                    Thread t = new Thread(mModifyUserPhoto);
                    t.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, imagePath);
        }
    }

    /**
     * Only the avatar row id is handled. It asks for "image/jpeg" content with request code 1,
     * which onActivityResult checks for.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_user_logo:
                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/jpeg");
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * Holds the Base64 photo from onActivityResult until mModifyUserPhoto posts it; each new pick
     * overwrites it.
     */
    private String userPhotoString ;

    /**
     * Created along with the activity on the main thread, so its messages are handled there; the
     * worker threads send to it.
     */
    Handler mHandler = new SimpleHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Messages arriving after the activity is collected are dropped.
     */
    static class SimpleHandler extends Handler{

        WeakReference<UserInfoActivity> mActivity;

        SimpleHandler(UserInfoActivity activity){
            mActivity = new WeakReference<UserInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserInfoActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // A reply that fastjson cannot parse shows the failure toast. Only respCode
                // "490200" counts as success, and it starts mGetUserInfo to fetch the updated
                // profile.
                case MODIFY_USER_PHOTO_SUCCESS:
                    JSONObject j;
                    try {
                        j = JSONObject.parseObject(msg.obj.toString());
                    } catch (RuntimeException e) {
                        activity.showToast("更新用户头像失败");
                        break;
                    }
                    Log.d(TAG, "更新用户头像接口返回：" + j.toString());
                    String respCode = j.getString("respCode");
                    if(StringUtils.equals("490200", respCode)) {
                        Thread t = new Thread(activity.mGetUserInfo);
                        t.start();
                    }else{
                        activity.showToast("更新用户头像失败");
                    }
                    break;
                case GET_USER_INFO_SUCCESS:
                    try {
                        j = JSONObject.parseObject(msg.obj.toString());
                    } catch (RuntimeException e) {
                        activity.showToast("获取用户信息失败");
                        break;
                    }
                    Log.d(TAG, "获取用户信息接口返回：" + j.toString());

                    // Without respData nothing is changed and no toast is shown.
                    JSONObject respData = j.getJSONObject("respData");

                    if (respData != null) {
                        // Old stored info is cleared first, then the new info is written to the
                        // private file "qt49_user_info_json". If that file cannot be opened, the
                        // exception skips the cache put and the avatar reload.
                        UserInfoUtils.destroyUserInfoConfig(activity);
                        UserInfo mUserInfo = JSONObject.toJavaObject(respData, UserInfo.class);
                        try {
                            UserInfoUtils.updateUserInfo(activity.openFileOutput("qt49_user_info_json", Context.MODE_PRIVATE), mUserInfo);

                            SimpleCache.put("user_info", mUserInfo);
                            Glide
                                    .with(activity)
                                    .load(ImageUtils.getImageUrl(mUserInfo.getPhotopath()))
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop()
                                    .crossFade()
                                    .into(activity.mUserLogo);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Sent when the upload reply is blank, e.g. when HttpUtils.post returns nothing.
                case MODIFY_USER_PHOTO_FAILURE:
                    activity.showToast("更改头像失败");
                    break;
                case GET_USER_INFO_FAILURE:
                    activity.showToast("获取用户信息失败");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Posts "user.pt" with the user's mobile as "m" and the Base64 photo. A non-blank reply is
     * passed on as raw text so the handler parses it on the main thread; a blank reply becomes
     * MODIFY_USER_PHOTO_FAILURE.
     */
    private Runnable mModifyUserPhoto = new Runnable() {
        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("user.pt");
            params.put("m", getUserInfo().getMobile());
            params.put("photo", userPhotoString);

            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();

            if(StringUtils.isNotBlank(resp)){
                msg.what = MODIFY_USER_PHOTO_SUCCESS;
                msg.obj = resp;
            }else{
                msg.what = MODIFY_USER_PHOTO_FAILURE;
            }
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Same pattern for "user.info": fetches the profile by mobile number and hands the raw reply
     * or a failure code to mHandler.
     */
    private Runnable mGetUserInfo = new Runnable() {
        @Override
        public void run() {
            Map<String, String> params = HttpUtils.getCommonMap("user.info");
            params.put("m", getUserInfo().getMobile());

            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(resp)) {
                msg.what = GET_USER_INFO_SUCCESS;
                msg.obj = resp;

            } else {
                msg.what = GET_USER_INFO_FAILURE;
            }
            mHandler.sendMessage(msg);
        }
    };
}
