/*
 * Runs a form for publishing a post with a title, optional text, one required list icon image and
 * up to six attachment slots, then sends it all in one request. Tapping an image view calls
 * selectUploadFile, which records the view id in currentFileId and opens the gallery or the
 * camera; onActivityResult reads that id back to decide which map key and which ImageView receive
 * the compressed, Base64-encoded picture. The radio group sets uploadAttachmentType, which decides
 * both the checks in onClick and the values PublishTask sends. PublishTask reads uploadContents
 * and uploadFileNames to build the request, posts it off the UI thread and reports the result on
 * the UI thread.
 */
package com.qt49.android.qt49.college;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.BitmapUtils;
import com.qt49.android.qt49.utils.FileUtils;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PublishUniversityBlackShotActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Log tag used by the picker and request logging below.
     */
    private static final String TAG = "PublishUniversityBlackShotActivity";

    private EditText mPublishTitle;

    private EditText mPublishContent;

    private LinearLayout mUploadContent;

    private LinearLayout mUploadContentOfPic;

    private LinearLayout mUploadContentOfVideo;

    private Button mPublishApply;

    private RadioGroup mUploadType;

    /**
     * Base64 image data keyed by the id of the view that was tapped: R.id.iv_choose_list_icon or
     * one of R.id.iv_upload_image_1 to 6. Picking the same slot again replaces its entry, so the
     * map holds at most seven entries. onClick counts these entries and PublishTask sends them.
     */
    private Map<Integer, String> uploadContents;

    /**
     * File names keyed the same way as uploadContents. The list icon's name is stored here as
     * well, but PublishTask only reads names for the six attachment slots.
     */
    private Map<Integer, String> uploadFileNames;

    /**
     * "" means text only, "8" means picture and "10" means video. Until the radio group changes,
     * picture mode applies. PublishTask turns this value into "jt" and also sends it as each
     * slot's "fak" value.
     */
    private String uploadAttachmentType = "8";

    /**
     * Id of the view last passed to selectUploadFile. It has to be set before the picker starts,
     * because the result comes back to onActivityResult without any slot information.
     */
    private int currentFileId;

    /**
     * Created in init and dismissed when the publish request finishes.
     */
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_university_black_shot_layout);

        initTopReturn(this, null);
        initTopMenu(this, "xuexi");

        // Must run after setContentView, because init looks up the views of the inflated layout.
        init();

    }

    /**
     * 页面资源初始化
     */
    private void init() {
        mPublishTitle = (EditText) findViewById(R.id.et_publish_topic_title);
        mPublishContent = (EditText) findViewById(R.id.et_publish_topic_description);
        final TextView mPublishTitleLimit = (TextView) findViewById(R.id.tv_publish_topic_title_input_length);
        final TextView mPublishContentLimit = (TextView) findViewById(R.id.tv_know_publish_topic_description_input_length);

        mUploadContent = (LinearLayout) findViewById(R.id.ll_upload_contents);
        mUploadContentOfPic = (LinearLayout) findViewById(R.id.ll_of_pic);
        mUploadContentOfVideo = (LinearLayout) findViewById(R.id.ll_of_video);
        mPublishApply = (Button) findViewById(R.id.bt_publish_topic_apply);
        mUploadType = (RadioGroup) findViewById(R.id.rg_upload_type);
        uploadFileNames = new LinkedHashMap<>();
        uploadContents = new LinkedHashMap<>();

        mProgressDialog = createProgressDialog(PublishUniversityBlackShotActivity.this);

        mPublishApply.setOnClickListener(this);

        // Changing the type does not clear uploadContents, so images already picked stay in the
        // map and are sent with the new type's values.
        mUploadType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case  R.id.rb_upload_type_words:
                        // Text only hides the upload area; the list icon slot above it stays.
                        uploadAttachmentType = "";
                        mUploadContent.setVisibility(View.GONE);
                        break;
                    case R.id.rb_upload_type_pic:
                        uploadAttachmentType = "8";
                        mUploadContentOfPic.setVisibility(View.VISIBLE);
                        mUploadContentOfVideo.setVisibility(View.GONE);
                        mUploadContent.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_upload_type_video:
                        uploadAttachmentType = "10";
                        mUploadContentOfVideo.setVisibility(View.VISIBLE);
                        mUploadContentOfPic.setVisibility(View.GONE);
                        mUploadContent.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        mPublishTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows only the current length against 30; for example, 12 typed characters show
                // "12/30". Nothing here blocks longer input.
                mPublishTitleLimit.setText(new StringBuilder().append(s.length()).append("/30").toString());
            }
        });

        mPublishContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same counter for the description, shown against 300, for example "250/300".
                mPublishContentLimit.setText(new StringBuilder().append(s.length()).append("/300").toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick changes nothing. Request codes come in pairs from selectUploadFile: 0
        // is the gallery and 1 the camera for the list icon, 10 is the gallery and 12 the camera
        // for an attachment slot.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Asks the content resolver for the MediaStore DATA column, which gives a file
                    // path for the chosen image.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    String imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.close();
                    // Without a DATA path the content stream is copied to a saved file first.
                    if (imagePath == null) {
                        imagePath = FileUtils.copyToSaveFile(this, selectedImage);
                    }
                    // If the stream could not be copied either, the pick is dropped and both maps
                    // keep their previous entries.
                    if (imagePath == null) {
                        return;
                    }

                    // The compressed bitmap is both shown and encoded, so the upload carries the
                    // compressed image, not the original file. Base64.DEFAULT wraps its output
                    // with line breaks.
                    Bitmap bm = ImageUtils.getCompressedImage(imagePath);
                    ImageView mImage = (ImageView) findViewById(R.id.iv_choose_list_icon);
                    mImage.setImageBitmap(bm);

                    uploadContents.put(currentFileId, Base64.encodeToString(BitmapUtils.bitmap2Bytes(bm), Base64.DEFAULT));
                    uploadFileNames.put(currentFileId, FileUtils.getFileName(imagePath));
                    break;
                case 1:
                    // The camera result is written to a file, so storage must be mounted;
                    // otherwise the shot is dropped and nothing is stored.
                    String sdState = Environment.getExternalStorageState();
                    if(!sdState.equals(Environment.MEDIA_MOUNTED)){
                        Log.v(TAG,"SD card is not avaiable/writeable right now.");
                        return;
                    }
                    // With no output location set, the capture intent returns its image as the
                    // bitmap in the "data" extra.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");

                    FileOutputStream fos = null;
                    File file = new File(FileUtils.getSaveFileName());
                    try {
                        fos = new FileOutputStream(file);
                        // Writes the frame as JPEG at quality 100 so ImageUtils.getCompressedImage can
                        // reload it from a path, as the gallery cases do.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos); // 把数据写入文件
                    } catch (FileNotFoundException e){
                        e.printStackTrace();
                        return;
                    } finally {
                        // Runs on both success and failure. fos stays null only when the stream
                        // was never opened.
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The saved JPEG is reloaded through the same compression step as a gallery
                    // pick, so both sources give images of the same kind.
                    Bitmap bm1 = ImageUtils.getCompressedImage(file.getAbsolutePath());
                    ImageView mImage1 = (ImageView) findViewById(R.id.iv_choose_list_icon);
                    mImage1.setImageBitmap(bm1);
                    uploadContents.put(currentFileId, Base64.encodeToString(BitmapUtils.bitmap2Bytes(bm1), Base64.DEFAULT));
                    uploadFileNames.put(currentFileId, FileUtils.getFileName(file.getAbsolutePath()));
                    break;
                // Same path lookup and fallback as case 0. The image is stored under whichever
                // attachment slot started the pick.
                case 10:
                    Uri selectedImage10 = data.getData();
                    String[] filePathColumn10 = {MediaStore.Images.Media.DATA};
                    Cursor cursor10 = getContentResolver().query(selectedImage10, filePathColumn10, null, null, null);
                    cursor10.moveToFirst();
                    String imagePath10 = cursor10.getString(cursor10.getColumnIndex(filePathColumn10[0]));
                    cursor10.close();
                    if (imagePath10 == null) {
                        imagePath10 = FileUtils.copyToSaveFile(this, selectedImage10);
                    }
                    if (imagePath10 == null) {
                        return;
                    }

                    Bitmap bm10 = ImageUtils.getCompressedImage(imagePath10);
                    uploadContents.put(currentFileId, Base64.encodeToString(BitmapUtils.bitmap2Bytes(bm10), Base64.DEFAULT));
                    uploadFileNames.put(currentFileId, FileUtils.getFileName(imagePath10));
                    // Only the ImageView that matches currentFileId is updated. An id outside the
                    // six slots still gets map entries but no preview.
                    if (currentFileId == R.id.iv_upload_image_1) {
                        ImageView mImage10 = (ImageView) findViewById(R.id.iv_upload_image_1);
                        mImage10.setImageBitmap(bm10);
                    } else if (currentFileId == R.id.iv_upload_image_2) {
                        ImageView mImage10 = (ImageView) findViewById(R.id.iv_upload_image_2);
                        mImage10.setImageBitmap(bm10);
                    } else if (currentFileId == R.id.iv_upload_image_3) {
                        ImageView mImage10 = (ImageView) findViewById(R.id.iv_upload_image_3);
                        mImage10.setImageBitmap(bm10);
                    } else if (currentFileId == R.id.iv_upload_image_4) {
                        ImageView mImage10 = (ImageView) findViewById(R.id.iv_upload_image_4);
                        mImage10.setImageBitmap(bm10);
                    } else if (currentFileId == R.id.iv_upload_image_5) {
                        ImageView mImage10 = (ImageView) findViewById(R.id.iv_upload_image_5);
                        mImage10.setImageBitmap(bm10);
                    } else if (currentFileId == R.id.iv_upload_image_6) {
                        ImageView mImage10 = (ImageView) findViewById(R.id.iv_upload_image_6);
                        mImage10.setImageBitmap(bm10);
                    }
                    break;
                // Camera result for an attachment slot: it is saved, reloaded and previewed the
                // same way as case 1, then stored under currentFileId.
                case 12:
                    String sdState1 = Environment.getExternalStorageState();
                    if(!sdState1.equals(Environment. MEDIA_MOUNTED)){
                        Log.v(TAG,"SD card is not avaiable/writeable right now.");
                        return;
                    }
                    Bitmap bitmap1 = (Bitmap) data.getExtras().get("data");

                    FileOutputStream fos1 = null;
                    File file1 = new File(FileUtils.getSaveFileName());
                    try {
                        fos1 = new FileOutputStream(file1);
                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fos1); // 把数据写入文件
                    } catch (FileNotFoundException e){
                        e.printStackTrace();
                        return;
                    } finally {
                        if (fos1 != null) {
                            try {
                                fos1.flush();
                                fos1.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Bitmap bm12 = ImageUtils.getCompressedImage(file1.getAbsolutePath());
                    // The preview is set before the map entries; the two steps do not depend on
                    // each other, so their order has no effect here.
                    if (currentFileId == R.id.iv_upload_image_1) {
                        ImageView mImage12 = (ImageView) findViewById(R.id.iv_upload_image_1);
                        mImage12.setImageBitmap(bm12);
                    } else if (currentFileId == R.id.iv_upload_image_2) {
                        ImageView mImage12 = (ImageView) findViewById(R.id.iv_upload_image_2);
                        mImage12.setImageBitmap(bm12);
                    } else if (currentFileId == R.id.iv_upload_image_3) {
                        ImageView mImage12 = (ImageView) findViewById(R.id.iv_upload_image_3);
                        mImage12.setImageBitmap(bm12);
                    } else if (currentFileId == R.id.iv_upload_image_4) {
                        ImageView mImage12 = (ImageView) findViewById(R.id.iv_upload_image_4);
                        mImage12.setImageBitmap(bm12);
                    } else if (currentFileId == R.id.iv_upload_image_5) {
                        ImageView mImage12 = (ImageView) findViewById(R.id.iv_upload_image_5);
                        mImage12.setImageBitmap(bm12);
                    } else if (currentFileId == R.id.iv_upload_image_6) {
                        ImageView mImage12 = (ImageView) findViewById(R.id.iv_upload_image_6);
                        mImage12.setImageBitmap(bm12);
                    }

                    // Keyed by currentFileId, so a later pick for the same slot overwrites this
                    // one.
                    uploadContents.put(currentFileId, Base64.encodeToString(BitmapUtils.bitmap2Bytes(bm12), Base64.DEFAULT));
                    uploadFileNames.put(currentFileId, FileUtils.getFileName(file1.getAbsolutePath()));
                    break;
            }
        }
    }

    /**
     * Handles taps on the list icon view and on the attachment slots. In the dialog, item 0 opens
     * the album and item 1 opens the camera. The view id chooses which request-code pair is used,
     * so onActivityResult knows whether the result is the list icon or an attachment.
     */
    public void selectUploadFile(View v) {
        // Saved before the dialog opens, because the dialog callback and the later result both
        // depend on this id.
        currentFileId = v.getId();
        final CharSequence[] items = {"相册", "拍照"};
        AlertDialog dlg;
        switch (v.getId()) {
            case R.id.iv_choose_list_icon:
                dlg = new AlertDialog.Builder(this).setTitle("选择照片")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 1) {
                                    // Camera capture for the list icon; its result is handled as
                                    // request code 1.
                                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                                    startActivityForResult(getImageByCamera, 1);
                                } else {
                                    // CATEGORY_OPENABLE together with the "image/jpeg" type limits
                                    // the chooser to JPEG content that can be opened as a stream.
                                    // The result is handled as request code 0.
                                    Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                                    getImage.addCategory(Intent.CATEGORY_OPENABLE);
                                    getImage.setType("image/jpeg");
                                    startActivityForResult(getImage, 0);
                                }
                            }
                        }).create();
                dlg.show();
                break;
            // Any other view counts as an attachment slot and uses request codes 12 for the camera
            // and 10 for the gallery.
            default:
                dlg = new AlertDialog.Builder(this).setTitle("选择照片")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 1) {
                                    Intent getImageByCamera12 = new Intent("android.media.action.IMAGE_CAPTURE");
                                    startActivityForResult(getImageByCamera12, 12);
                                } else {
                                    Intent getImage10 = new Intent(Intent.ACTION_GET_CONTENT);
                                    getImage10.addCategory(Intent.CATEGORY_OPENABLE);
                                    getImage10.setType("image/jpeg");
                                    startActivityForResult(getImage10, 10);
                                }
                            }
                        }).create();
                dlg.show();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The checks run in a fixed order and only the first failure is shown: the title first,
        // then the rules for the current mode.
        switch (v.getId()) {
            case R.id.bt_publish_topic_apply:
                // A title made only of spaces is rejected, because the trimmed text is blank.
                if (TextUtils.isEmpty(mPublishTitle.getText()) || StringUtils.isBlank(mPublishTitle.getText().toString().trim())) {
                    showToast("黑镜头标题不能为空");
                } else if (StringUtils.equals("", uploadAttachmentType)) {
                    if (TextUtils.isEmpty(mPublishContent.getText()) || StringUtils.isBlank(mPublishContent.getText().toString().trim())) {
                        showToast("黑镜头内容不能为空");
                    } else if (!uploadContents.containsKey(R.id.iv_choose_list_icon)) {
                        showToast("列表图标不能为空");
                    } else {
                        PublishTask publishTask = new PublishTask();
                        // From Honeycomb on, execute() runs tasks one after another, so the thread
                        // pool lets this request run alongside other tasks. Older versions use
                        // execute().
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            publishTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            publishTask.execute();
                        }
                    }
                } else {
                    if (!uploadContents.containsKey(R.id.iv_choose_list_icon)) {
                        showToast("列表图标不能为空");
                    } else if (1 == uploadContents.size()) {
                        showToast("请至少上传一个附件");
                    } else {
                        PublishTask publishTask = new PublishTask();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            publishTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            publishTask.execute();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 发布帖子的服务请求线程
     */
    private class PublishTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Builds the request from HttpUtils.getCommonMap with the "dxhjt.addDxhjt" method, adds
         * the form fields and images, then posts it synchronously on this background thread.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {
            Map<String, String> mParams = HttpUtils.getCommonMap("dxhjt.addDxhjt");
            mParams.put("t", mPublishTitle.getText().toString().trim());
            // The description is sent only in text-only mode. In picture or video mode, any typed
            // description is left out.
            if (StringUtils.equals("", uploadAttachmentType))
                mParams.put("des", mPublishContent.getText().toString().trim());
            mParams.put("cu", getUserInfo().getUsername());
            // Mode mapping: "" gives jt "0", "8" gives "1" and "10" gives "2".
            if (StringUtils.equals("", uploadAttachmentType))
                mParams.put("jt", "0");
            else if (StringUtils.equals("8", uploadAttachmentType))
                mParams.put("jt", "1");
            else if (StringUtils.equals("10", uploadAttachmentType))
                mParams.put("jt", "2");
            mParams.put("mb", getUserInfo().getMobile());

            // Each stored image becomes request fields. The list icon is sent as "cr" without a
            // name. Slot N sends ckN for the data, fnN for the file name and fakN for the current
            // type. For example, a picture in slot 3 adds ck3, fn3 and fak3="8".
            for (Map.Entry entry : uploadContents.entrySet()) {
                int cId = (Integer) entry.getKey();
                switch (cId) {
                    case R.id.iv_choose_list_icon:
                        mParams.put("cr", uploadContents.get(cId));
                        break;
                    case R.id.iv_upload_image_1:
                        mParams.put("ck1", uploadContents.get(cId));
                        mParams.put("fn1", uploadFileNames.get(cId));
                        mParams.put("fak1", uploadAttachmentType);
                        break;
                    case R.id.iv_upload_image_2:
                        mParams.put("ck2", uploadContents.get(cId));
                        mParams.put("fn2", uploadFileNames.get(cId));
                        mParams.put("fak2", uploadAttachmentType);
                        break;
                    case R.id.iv_upload_image_3:
                        mParams.put("ck3", uploadContents.get(cId));
                        mParams.put("fn3", uploadFileNames.get(cId));
                        mParams.put("fak3", uploadAttachmentType);
                        break;
                    case R.id.iv_upload_image_4:
                        mParams.put("ck4", uploadContents.get(cId));
                        mParams.put("fn4", uploadFileNames.get(cId));
                        mParams.put("fak4", uploadAttachmentType);
                        break;
                    case R.id.iv_upload_image_5:
                        mParams.put("ck5", uploadContents.get(cId));
                        mParams.put("fn5", uploadFileNames.get(cId));
                        mParams.put("fak5", uploadAttachmentType);
                        break;
                    case R.id.iv_upload_image_6:
                        mParams.put("ck6", uploadContents.get(cId));
                        mParams.put("fn6", uploadFileNames.get(cId));
                        mParams.put("fak6", uploadAttachmentType);
                        break;
                }
            }

            Log.v(TAG, "请求参数：" + JSONObject.toJSONString(mParams));
            String post = HttpUtils.post(mParams);
            Log.v(TAG, "接口返回：" + post);

            JSONObject object;
            // A blank response shows the network message and returns null, which onPostExecute
            // then reports as a failure.
            if (StringUtils.isBlank(post)) {
                showToast(getString(R.string.network_not_connect_or_busy));
                object = null;
            } else {
                object = JSONObject.parseObject(post);
            }

            return object;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v(TAG, "开始请求数据");
            // Disabled while the request runs so the same post cannot be sent twice. onPostExecute
            // enables it again.
            mPublishApply.setEnabled(false);
        }

        @Override
        protected void onPostExecute(JSONObject aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            mPublishApply.setEnabled(true);
            if (aVoid != null) {
                // Success needs respCode "490200" and a respData of 1; the app then opens
                // UniversityBlackShotActivity and closes this form.
                String respCode = aVoid.getString("respCode");
                String respData = aVoid.getString("respData");
                if (StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData)) {
                    // If respCode matches but respData is another number, no message is shown and
                    // the form stays open.
                    if (1 == Integer.valueOf(respData)) {
                        showToast("发布成功");
                        Intent mIntent = new Intent(PublishUniversityBlackShotActivity.this, UniversityBlackShotActivity.class);
                        startActivity(mIntent);
                        finish();
                    }
                } else {
                    showToast("发布失败");
                }
            } else {
                showToast("发布失败");
            }
        }
    }
}
