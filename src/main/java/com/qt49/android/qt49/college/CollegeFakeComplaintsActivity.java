/*
 * An Android screen where a logged-in user reports a fake college and attaches up to six images. A
 * background thread fetches the provinces, and a handler fills the first spinner. Choosing a
 * province starts a second fetch that fills the area spinner. Each image slot opens a gallery or
 * camera picker, and onActivityResult stores the result as Base64 text keyed by the slot's view
 * id. The publish button checks the form, then PublishTask posts the text fields, the selected
 * province and area, and every stored image in one request, reporting the outcome on the main
 * thread.
 */
package com.qt49.android.qt49.college;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.BitmapUtils;
import com.qt49.android.qt49.utils.FileUtils;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.vo.AreaInfo;
import com.qt49.android.qt49.vo.ProvinceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Registers itself as the click listener only for the publish button; image slots reach
 * selectedFileXJDX instead, which records which slot was tapped before any picker result arrives.
 */
public class CollegeFakeComplaintsActivity extends BaseActivity implements View.OnClickListener {
    private static final String               TAG                      = "CollegeFakeComplaintsActivity";

    private EditText                          mCollegeName, mProvince, mArea, mDescript, mPhone, mUrl;
    private Button                            mPublishApply;

    /**
     * Base64 image text keyed by the view id of the image slot it belongs to; picking again for
     * the same slot replaces the earlier entry, so the map holds at most one image per slot and
     * its size is the attachment count checked before publishing.
     */
    private Map<Integer, String>              uploadContentMap;
    /**
     * File names keyed by the same slot ids as uploadContentMap; both maps are written together in
     * each picker branch, so a key present in one is present in the other.
     */
    private Map<Integer, String>              uploadFileNames;

    private String                            attachmentFileType = "8";                             // 附件类型：8：图片

    /**
     * Reached by the static handlers through their activity reference; initilization() assigns
     * the spinners and the handlers assign the adapters.
     */
    private Spinner                           spinner1, spinner2;
    /**
     * Both adapters stay null until their handler receives a successful list, so the item-selected
     * listeners only ever run after the matching adapter exists.
     */
    private ArrayAdapter<String>              adapter1, adapter2;
    /**
     * Start out null and are set only by the spinner listeners; PublishTask joins them as province
     * followed by area, and Java string concatenation turns a still-null value into the text null.
     */
    private String                            province, area;

    /**
     * The view id of the image slot most recently tapped, or -1 before any tap; onActivityResult
     * files the returned image under whatever this holds when the picker returns.
     */
    private int                               currentSelectedFileId = -1;

    /**
     * Runs on a plain thread started by loadData; the handler is the only path back to the UI, so
     * the spinner is never touched from here.
     */
    private Runnable                          mRunnable1            = new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Map<String, String> params = HttpUtils.getCommonMap("get.province");
                                                                            String resp = HttpUtils.post(params);
                                                                            Message msg = mHandler1.obtainMessage();
                                                                            if (StringUtils.isNotBlank(resp)) {
                                                                                // 0x36 is the only what value both handlers act on;
                                                                                // a blank response leaves what at its default, so
                                                                                // the message is sent but falls into the handler's
                                                                                // default branch and changes nothing.
                                                                                msg.what = 0x36;
                                                                                msg.obj = resp;
                                                                            } else
                                                                                showToast("查询失败");
                                                                            // The message goes out even on failure, and the
                                                                            // handler then ignores it as described above.
                                                                            mHandler1.sendMessage(msg);
                                                                        }
                                                                    };

    /**
     * Built while the activity is constructed, so it is tied to that thread's looper and
     * handleMessage runs there, not on the worker thread.
     */
    private Handler                           mHandler1             = new SimpleHandler(this);

    /**
     * Started once for every province selection; each run reads the province field at the moment
     * it runs, so two quick selections can return in any order and the later message decides the
     * area list.
     */
    private Runnable                          mRunnable2            = new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Map<String, String> params = HttpUtils.getCommonMap("get.area");
                                                                            // The province name picked in the first spinner is
                                                                            // sent as the b parameter so the server returns only
                                                                            // that province's areas.
                                                                            params.put("b", province);
                                                                            String resp = HttpUtils.post(params);
                                                                            Message msg = mHandler2.obtainMessage();
                                                                            if (StringUtils.isNotBlank(resp)) {
                                                                                msg.what = 0x36;
                                                                                msg.obj = resp;
                                                                            } else
                                                                                showToast("查询失败");
                                                                            mHandler2.sendMessage(msg);
                                                                        }
                                                                    };

    /**
     * SimpleHandler1 fills the second spinner the same way SimpleHandler fills the first; see
     * those classes for the response checks.
     */
    private Handler                           mHandler2             = new SimpleHandler1(this);

    @SuppressLint({ "NewApi", "UseSparseArrays" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.college_fake_complaints_layout);

        // LinkedHashMap keeps slots in the order first picked, so PublishTask walks them in that
        // order; since each slot maps to fixed parameter names, the order does not change what is
        // sent.
        uploadContentMap = new LinkedHashMap<Integer, String>();
        uploadFileNames = new LinkedHashMap<Integer, String>();

        // The province request starts before the views are looked up; this is harmless because the
        // reply is delivered through the main-thread handler, which cannot run until onCreate
        // returns and spinner1 is assigned.
        loadData();

        initilization();
        
		initTopReturn(CollegeFakeComplaintsActivity.this, null);
		initTopMenu(this, "xuexi");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 结果码不等于取消时候
        if (resultCode == RESULT_OK) {

            // Gallery and camera results share one sequence: turn the result into a compressed
            // bitmap, encode it as Base64, and store it and its file name under the current slot
            // id. Only request codes 10 and 12 also update the slot's preview image.
            if (requestCode == 0 && data != null) {
                // 从相册获取 Return Code is -1
                Uri selectedImage = data.getData();
                // The content Uri is turned into a file path through the MediaStore DATA column,
                // since getCompressedImage takes a path.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                String imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                Bitmap bm = ImageUtils.getCompressedImage(imagePath);
                // The compressed bitmap, not the original file, is what is encoded, so the upload
                // size depends on getCompressedImage.
                uploadContentMap.put(currentSelectedFileId, Base64.encodeToString(BitmapUtils.bitmap2Bytes(bm), Base64.DEFAULT));
                uploadFileNames.put(currentSelectedFileId, FileUtils.getFileName(imagePath));
            } else if (1 == requestCode && data != null) {
                // 拍照获取
                String sdState = Environment.getExternalStorageState();
                // Without mounted external storage the photo is not saved and nothing is stored
                // for the slot, so the attachment count does not change.
                if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
                    Log.v(TAG, "SD card is not avaiable/writeable right now.");
                } else {
                    // The camera intent carries its bitmap in the data extra, which is why this
                    // branch needs a non-null Intent.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    FileOutputStream fos = null;
                    File file = new File(FileUtils.getSaveFileName());
                    try {
                        fos = new FileOutputStream(file);
                        System.out.println("文件保存路径为：" + file);
                        // The JPEG at quality 100 is written first and then read back through
                        // getCompressedImage, so the preview and the upload come from the saved file, not
                        // the raw extra.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // Returning from the catch still runs the finally block, and nothing is
                        // stored for the slot.
                        return;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached only after the stream is closed in finally, so the JPEG is complete
                    // on disk before it is decoded again.
                    Bitmap bm = ImageUtils.getCompressedImage(file.getAbsolutePath());
                    uploadContentMap.put(currentSelectedFileId, Base64.encodeToString(BitmapUtils.bitmap2Bytes(bm), Base64.DEFAULT));
                    uploadFileNames.put(currentSelectedFileId, FileUtils.getFileName(file.getAbsolutePath()));
                }
            } else if (10 == requestCode && data != null) {
                // 在文件系统中选择
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // imagePath stays null when the provider has no DATA column, because
                // getColumnIndex then returns -1 and the read is skipped.
                String imagePath = null;
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // Checked because getString with index -1 would fail on providers that do not
                    // expose a file path.
                    if (columnIndex >= 0)
                        imagePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                // Without a DATA path the content stream is copied to a saved file first.
                if (imagePath == null)
                    imagePath = FileUtils.copyToSaveFile(this, selectedImage);
                // If copying also yields no path, the method returns without storing anything, so
                // the previous image for the slot, if any, stays in place.
                if (imagePath == null)
                    return;
                Bitmap bm = ImageUtils.getCompressedImage(imagePath);
                uploadContentMap.put(currentSelectedFileId, Base64.encodeToString(BitmapUtils.bitmap2Bytes(bm), Base64.DEFAULT));
                uploadFileNames.put(currentSelectedFileId, FileUtils.getFileName(imagePath));
                // The slot id is also the id of the ImageView to update, so each case shows the
                // bitmap in the view that was tapped; an id outside the six slots stores the image
                // but shows no preview.
                switch (currentSelectedFileId) {
                    case R.id.iv_upload_xjdx_image_1:
                        ImageView mImage1 = (ImageView) findViewById(R.id.iv_upload_xjdx_image_1);
                        mImage1.setImageBitmap(bm);
                        break;
                    case R.id.iv_upload_xjdx_image_2:
                        ImageView mImage2 = (ImageView) findViewById(R.id.iv_upload_xjdx_image_2);
                        mImage2.setImageBitmap(bm);
                        break;
                    case R.id.iv_upload_xjdx_image_3:
                        ImageView mImage3 = (ImageView) findViewById(R.id.iv_upload_xjdx_image_3);
                        mImage3.setImageBitmap(bm);
                        break;
                    case R.id.iv_upload_xjdx_image_4:
                        ImageView mImage4 = (ImageView) findViewById(R.id.iv_upload_xjdx_image_4);
                        mImage4.setImageBitmap(bm);
                        break;
                    case R.id.iv_upload_xjdx_image_5:
                        ImageView mImage5 = (ImageView) findViewById(R.id.iv_upload_xjdx_image_5);
                        mImage5.setImageBitmap(bm);
                        break;
                    case R.id.iv_upload_xjdx_image_6:
                        ImageView mImage6 = (ImageView) findViewById(R.id.iv_upload_xjdx_image_6);
                        mImage6.setImageBitmap(bm);
                        break;
                    default:
                        break;
                }
            } else if (12 == requestCode && data != null) {
                // 拍照获取
                String sdState = Environment.getExternalStorageState();
                if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
                    Log.v(TAG, "SD card is not avaiable/writeable right now.");
                } else {
                    // Same save, reload and store sequence as request code 1, followed by the
                    // preview update below.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    FileOutputStream fos = null;
                    File file = new File(FileUtils.getSaveFileName());
                    try {
                        fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // The finally block still closes the stream; the slot keeps its previous
                        // content and preview.
                        return;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Bitmap bm = ImageUtils.getCompressedImage(file.getAbsolutePath());
                    uploadContentMap.put(currentSelectedFileId, Base64.encodeToString(BitmapUtils.bitmap2Bytes(bm), Base64.DEFAULT));
                    uploadFileNames.put(currentSelectedFileId, FileUtils.getFileName(file.getAbsolutePath()));
                    // Uses the slot id recorded by selectedFileXJDX before the camera opened, for
                    // the same reason as in the gallery branch.
                    switch (currentSelectedFileId) {
                        case R.id.iv_upload_xjdx_image_1:
                            ImageView mImage1 = (ImageView) findViewById(R.id.iv_upload_xjdx_image_1);
                            mImage1.setImageBitmap(bm);
                            break;
                        case R.id.iv_upload_xjdx_image_2:
                            ImageView mImage2 = (ImageView) findViewById(R.id.iv_upload_xjdx_image_2);
                            mImage2.setImageBitmap(bm);
                            break;
                        case R.id.iv_upload_xjdx_image_3:
                            ImageView mImage3 = (ImageView) findViewById(R.id.iv_upload_xjdx_image_3);
                            mImage3.setImageBitmap(bm);
                            break;
                        case R.id.iv_upload_xjdx_image_4:
                            ImageView mImage4 = (ImageView) findViewById(R.id.iv_upload_xjdx_image_4);
                            mImage4.setImageBitmap(bm);
                            break;
                        case R.id.iv_upload_xjdx_image_5:
                            ImageView mImage5 = (ImageView) findViewById(R.id.iv_upload_xjdx_image_5);
                            mImage5.setImageBitmap(bm);
                            break;
                        case R.id.iv_upload_xjdx_image_6:
                            ImageView mImage6 = (ImageView) findViewById(R.id.iv_upload_xjdx_image_6);
                            mImage6.setImageBitmap(bm);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Entry point for each image slot; records the slot before opening any picker, because the
     * picker result carries no indication of which slot asked for it.
     */
    public void selectedFileXJDX(View view) {
        int cId = view.getId();
        // Stored in a field, not passed along, so tapping another slot before a picker returns
        // would send the result to that newer slot.
        this.currentSelectedFileId = cId;

        // attachmentFileType is always 8 in this code, so the photo dialog is the only path taken.
        if (StringUtils.equals("8", attachmentFileType)) {
            final CharSequence[] items = { "相册", "拍照" };
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择照片").setItems(items, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item index 1 is the second entry, the camera, which returns to
                    // onActivityResult with code 12; index 0, the album, uses code 10.
                    if (which == 1) {
                        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                        startActivityForResult(getImageByCamera, 12);
                    } else {
                        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for a content the app can
                        // open as a stream, which the code 10 branch falls back to when no file
                        // path is available.
                        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                        getImage.addCategory(Intent.CATEGORY_OPENABLE);
                        getImage.setType("image/jpeg");
                        startActivityForResult(getImage, 10);
                    }
                }
            }).create();
            dialog.show();
        } else if (StringUtils.equals("10", attachmentFileType)) {

        }
    }

    private void initilization() {
        spinner1 = (Spinner) findViewById(R.id.Spinner01);
        spinner2 = (Spinner) findViewById(R.id.Spinner02);

        mPublishApply = (Button) findViewById(R.id.bt_publish_xjdx_apply);

        mCollegeName = (EditText) findViewById(R.id.xjdx_college_fake_name);
        mUrl = (EditText) findViewById(R.id.xjdx_college_fake_url);
        mPhone = (EditText) findViewById(R.id.xjdx_college_fake_phone);
        mDescript = (EditText) findViewById(R.id.xjdx_college_fake_descript);

        mPublishApply.setOnClickListener(this);

        // 添加Spinner事件监听
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Requires adapter1 to be set; SimpleHandler assigns it before attaching it to the
                // spinner, so this listener cannot fire first.
                province = adapter1.getItem(position);
                // Each new province starts a fresh area request; the area spinner keeps its old
                // list until that reply arrives, and area keeps its old value until the second
                // spinner reports a selection.
                new Thread(mRunnable2).start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 添加Spinner事件监听
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Set again every time the area list is replaced, because SimpleHandler1 selects
                // position 0 after each reload.
                area = adapter2.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void loadData() {
        new Thread(mRunnable1).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_publish_xjdx_apply:
                // Checks run in order and stop at the first failure, showing one message each
                // time: name, description, at least one attachment, then login. Phone number and
                // link are optional.
                if (TextUtils.isEmpty(mCollegeName.getText()) || StringUtils.isBlank(mCollegeName.getText().toString().trim()))
                    showToast("虚假大学名称不能为空");
                else if (TextUtils.isEmpty(mDescript.getText()) || StringUtils.isBlank(mDescript.getText().toString().trim()))
                    showToast("虚假大学说明不能为空");
                else if (uploadContentMap.size() == 0)
                    showToast("请至少上传一个附件");
                else if (getUserInfo() == null) {
                    // Not logged in: the screen opens login and finishes itself, so the entered
                    // text and chosen images are not kept.
                    showToast("请先登录！");
                    Intent mIntent = new Intent(this, LoginActivity.class);
                    startActivity(mIntent);
                    finish();
                } else {
                    PublishTask task = new PublishTask();
                    // Disabled before the task starts so a second tap cannot submit twice;
                    // onPostExecute turns it back on whatever the result.
                    mPublishApply.setEnabled(false);
                    // From API level 11, a plain execute() runs tasks one after another on a
                    // shared serial executor; the thread-pool executor lets this upload start
                    // without waiting behind other tasks.
                    if (android.os.Build.VERSION.SDK_INT >= 11) {// 3.0以上版本
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static with a WeakReference so a queued message does not keep the activity reachable; it
     * reaches the spinner through the referenced activity while it is still alive.
     */
    static class SimpleHandler extends Handler {
        /**
         * Held weakly, so handleMessage must check get() for null, which happens once the activity
         * has been collected.
         */
        WeakReference<CollegeFakeComplaintsActivity> mActivity;

        SimpleHandler(CollegeFakeComplaintsActivity activity) {
            mActivity = new WeakReference<CollegeFakeComplaintsActivity>(activity);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public void handleMessage(Message msg) {
            // May be null; the null check below comes after the JSON parsing, so the response is
            // parsed even when there is no activity to update.
            CollegeFakeComplaintsActivity current = mActivity.get();
            switch (msg.what) {
                case 0x36:
                    // obj is set only together with what 0x36 in mRunnable1, so the toString here
                    // always runs on the response text.
                    JSONObject j = JSONObject.parseObject(msg.obj.toString());
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");

                    // 490200 is the only respCode treated as success; any other code, or an empty
                    // respData, leaves the spinner as it was.
                    if (current != null && StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData)) {
                        List<String> list1 = new ArrayList<String>();
                        // Only the province names are kept, one per ProvinceInfo entry in server
                        // order, so a spinner position maps back to its name through
                        // adapter1.getItem.
                        List<ProvinceInfo> list = JSON.parseArray(respData, ProvinceInfo.class);
                        for (int i = 0; i < list.size(); i++)
                            list1.add(list.get(i).getPname());

                        // 将可选内容与ArrayAdapter连接起来
                        current.adapter1 = new ArrayAdapter<String>(current, android.R.layout.simple_spinner_dropdown_item, list1);
                        // 将adapter1 添加到spinner中
                        current.spinner1.setAdapter(current.adapter1);
                        // 默认选中第一项
                        current.spinner1.setSelection(0, true);
                    }
                    break;
                default:
                    break;
            }
            // Called after handling, so any base Handler behaviour still runs for every message,
            // including the ignored ones.
            super.handleMessage(msg);
        }
    }

    /**
     * Mirror of SimpleHandler for the area list: same weak activity reference, same success code
     * and same null check, but it fills the second spinner and adapter2.
     */
    static class SimpleHandler1 extends Handler {
        WeakReference<CollegeFakeComplaintsActivity> mActivity;

        SimpleHandler1(CollegeFakeComplaintsActivity activity) {
            mActivity = new WeakReference<CollegeFakeComplaintsActivity>(activity);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public void handleMessage(Message msg) {
            CollegeFakeComplaintsActivity current = mActivity.get();
            switch (msg.what) {
                case 0x36:
                    JSONObject j = JSONObject.parseObject(msg.obj.toString());
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");

                    if (current != null && StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData)) {
                        List<String> list2 = new ArrayList<String>();
                        // Each AreaInfo contributes its area name; the list is replaced as a
                        // whole, so areas from an earlier province do not remain.
                        List<AreaInfo> list = JSON.parseArray(respData, AreaInfo.class);
                        for (int i = 0; i < list.size(); i++)
                            list2.add(list.get(i).getArea());

                        // 将可选内容与ArrayAdapter连接起来
                        current.adapter2 = new ArrayAdapter<String>(current, android.R.layout.simple_spinner_item, list2);
                        // 设置下拉列表的风格
                        current.adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // 将adapter2 添加到spinner中
                        current.spinner2.setAdapter(current.adapter2);
                        // 默认选中第一项
                        current.spinner2.setSelection(0, true);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Inner, not static, so it reads the EditTexts, maps and selection fields of the activity that
     * started it.
     */
    private class PublishTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {

            Map<String, String> mParams = HttpUtils.getCommonMap("xjdx.report");
            mParams.put("t", mCollegeName.getText().toString());
            // The province and area names are sent joined with no separator, for example a
            // province and area chosen from the spinners give one run-together string.
            mParams.put("ar", province + area);
            mParams.put("dp", mDescript.getText().toString());
            mParams.put("pn", mPhone.getText().toString());
            mParams.put("url", mUrl.getText().toString());
            // onClick confirmed a logged-in user just before starting the task, so getUserInfo()
            // is read again here for the user name.
            mParams.put("cr", getUserInfo().getUsername());

            // The parameter suffix comes from the slot, not from the loop position: with images
            // only in slots 3 and 5, the request carries ck3, fn3, fak3 and ck5, fn5, fak5, and
            // nothing for the other four.
            for (Map.Entry<Integer, String> entry : uploadContentMap.entrySet()) {
                System.out.println(entry.getKey());
                // Each slot adds three parameters: the Base64 image, its file name, and the
                // attachment type from the field.
                switch (entry.getKey()) {
                    case R.id.iv_upload_xjdx_image_1:
                        mParams.put("ck1", entry.getValue());
                        mParams.put("fn1", uploadFileNames.get(entry.getKey()));
                        mParams.put("fak1", attachmentFileType);
                        break;
                    case R.id.iv_upload_xjdx_image_2:
                        mParams.put("ck2", entry.getValue());
                        mParams.put("fn2", uploadFileNames.get(entry.getKey()));
                        mParams.put("fak2", attachmentFileType);
                        break;
                    case R.id.iv_upload_xjdx_image_3:
                        mParams.put("ck3", entry.getValue());
                        mParams.put("fn3", uploadFileNames.get(entry.getKey()));
                        mParams.put("fak3", attachmentFileType);
                        break;
                    case R.id.iv_upload_xjdx_image_4:
                        mParams.put("ck4", entry.getValue());
                        mParams.put("fn4", uploadFileNames.get(entry.getKey()));
                        mParams.put("fak4", attachmentFileType);
                        break;
                    case R.id.iv_upload_xjdx_image_5:
                        mParams.put("ck5", entry.getValue());
                        mParams.put("fn5", uploadFileNames.get(entry.getKey()));
                        mParams.put("fak5", attachmentFileType);
                        break;
                    case R.id.iv_upload_xjdx_image_6:
                        mParams.put("ck6", entry.getValue());
                        mParams.put("fn6", uploadFileNames.get(entry.getKey()));
                        mParams.put("fak6", attachmentFileType);
                        break;
                    default:
                        break;
                }
            }
            // Runs on a background thread, so the whole request, including every Base64 image, is
            // sent and read here, never on the main thread.
            String resp = HttpUtils.post(mParams);

            Log.v(TAG, "接口返回结果：" + resp);

            JSONObject object = null;
            // A blank response gives a null result after a toast; onPostExecute then returns
            // without showing another message.
            if (StringUtils.isNotBlank(resp))
                object = JSONObject.parseObject(resp);
            else
                showToast(getString(R.string.network_not_connect_or_busy));

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Re-enabled first, so the button can be used again on every result, including a null
            // result or a failed one.
            mPublishApply.setEnabled(true);
            Log.v(TAG, "返回结果：" + result);
            // 网络异常时已提示过
            if (result == null)
                return;
            // Only when respCode is 490200 is the respData value read as a number; any other code
            // shows the failure message.
            String respCode = result.getString("respCode");
            if (StringUtils.equals("490200", respCode)) {
                // With fastjson getIntValue, a missing respData reads as 0, which leads to the
                // already-listed message.
                int respData = result.getIntValue("respData");
                // 1 means the report was accepted and the screen moves to the list activity and
                // closes; 0 means the college is already listed; any other value counts as a
                // failure.
                if (1 == respData) {
                    showToast("发布成功");
                    Intent mIntent = new Intent(CollegeFakeComplaintsActivity.this, CollegeFakeActivity.class);
                    startActivity(mIntent);
                    finish();
                } else if (respData == 0)
                    showToast("该校已经列于虚假大学列表！");
                else
                    showToast("发布失败");
            } else
                showToast("发布失败");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v(TAG, "开始请求数据");
        }
    }
}
