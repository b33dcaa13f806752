/*
 * Lets the user write and publish an entertainment post made of a title plus either a text
 * description or up to six attached images, with an optional list icon. selectedFile records which
 * image control was tapped in currentSelectedFileId and opens a gallery or camera picker.
 * onActivityResult compresses the returned image, stores it as Base64 text in uploadContentMap and
 * its file name in uploadFileNames, both keyed by that control id, and shows a preview. The radio
 * group sets attachmentFileType, which onClick uses to decide what to validate before starting
 * PublishTask. PublishTask turns the stored entries into numbered request parameters, posts them,
 * and on success opens HappyActivity. currentSelectedFileId must be set by selectedFile before a
 * picker result arrives, or the image is filed under the wrong key.
 */
package com.qt49.android.qt49.happy;

import android.annotation.SuppressLint;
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
import android.widget.RadioButton;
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

public class HappyPublishActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag used by every Log.v call in this activity and its task.
	 */
	private final static String TAG = "HappyPublishActivity";
	private EditText mTopicTitle;// 娱乐标题
	private EditText mTopicDescription;// 娱乐描述
	private ImageView mListIcon;// 列表图标
	private Dialog mProgressdialog;// 进度框

	private RadioGroup mUploadType; // 上传的格式类型
	private RadioButton mUploadTypeOfPic, mUploadTypeOfWords, mUploadTypeOfVideo; // 上传的格式类型

	private LinearLayout mUploadContent;// 上传内容的List
	private LinearLayout mUploadContentOfPic;// 上传内容的List
	private LinearLayout mUploadContentOfVideo;// 上传内容的List

	private Button mPublishApply;// 发布娱乐按钮

	// 判断用户需要上传什么文件，照片还是视频
	private String attachmentFileType = "8";// 8代表上传照片 10代表上传视频

	/**
	 * LinkedHashMap keeps first-insertion order, so PublishTask walks the images in the order
	 * their controls were first filled; picking again for the same control replaces the value and
	 * keeps its position.
	 */
	private Map<Integer, String> uploadContentMap;// 上传时候保存的对应的图片<资源的id,文件>
	/**
	 * Stays -1 until selectedFile runs; an entry stored under -1 matches no case in PublishTask's
	 * switch and is never sent.
	 */
	private int currentSelectedFileId = -1;// 用户当前选择的文件的控件id
	/**
	 * Holds the same keys as uploadContentMap; PublishTask looks up each name by the key of the
	 * image entry it is sending.
	 */
	private Map<Integer, String> uploadFileNames;// 保存用户上传的文件的名字,用于接口的提交

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happy_publish_layout);
		// Both maps are created before any picker can return, because onActivityResult writes into
		// them without a null check.
		uploadContentMap = new LinkedHashMap<Integer, String>();
		uploadFileNames = new LinkedHashMap<Integer, String>();
		// Binds the views and installs the listeners that change attachmentFileType and the length
		// counters.
		initilization();
		initTopReturn(this, null);
		initTopMenu(this, "le");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a result without an Intent leaves both maps and all previews
		// untouched.
		if (resultCode == RESULT_OK && null != data) {
			// 相册选择
			if (requestCode == 0) {
				// Request code 0 is the gallery pick for the list icon, started from selectedFile.
				Uri selectedImage = data.getData();
				// The MediaStore DATA column holds the file path of the picked image, which
				// getCompressedImage and getFileName need.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// The query asks for one column of one item, so the first row holds the file path.
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String imagePath = cursor.getString(columnIndex);
				cursor.close();
				// Without a DATA path the content stream is copied to a saved file first.
				if (imagePath == null) {
					imagePath = FileUtils.copyToSaveFile(this, selectedImage);
				}
				// When the copy also yields no path, the pick is dropped and nothing is stored.
				if (imagePath == null) {
					return;
				}

				// The compressed bitmap is turned back into bytes and Base64 text, which is the
				// form PublishTask sends; the list icon entry is later sent as "cr".
				Bitmap bm = ImageUtils.getCompressedImage(imagePath);// 压缩并且获取到文件

				mListIcon.setImageBitmap(bm);
				uploadContentMap.put(currentSelectedFileId, Base64.encodeToString(
						BitmapUtils.bitmap2Bytes(bm), Base64.DEFAULT));
				uploadFileNames.put(currentSelectedFileId,
						FileUtils.getFileName(imagePath));
			} 
			// 拍照1
			else if (1 == requestCode) {
				// Request code 1 is the camera for the list icon; the thumbnail is written to a
				// file, so storage must be mounted first.
				String sdState = Environment.getExternalStorageState();
				if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
					Log.v(TAG, "SD card is not avaiable/writeable right now.");
					return;
				}
			    // Without an output URI on the capture Intent, the camera returns only a small
			    // thumbnail in the "data" extra.
			    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			     FileOutputStream fos = null;
			     File file = new File(FileUtils.getSaveFileName());
			     try {
			      fos = new FileOutputStream(file);
			      System.out.println("文件保存路径为：" + file);
			      // Quality 100 keeps the thumbnail as intact as possible, because getCompressedImage
			      // compresses it again next.
			      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			     } catch (FileNotFoundException e) {
			      e.printStackTrace();
			      // If the file cannot be opened, the finally block still runs, but fos is null so
			      // nothing is closed and no image is stored.
			      return;
			     } finally {
			      // The stream is flushed and closed before the file is read back below, so
			      // getCompressedImage sees the complete JPEG.
			      if (fos != null) {
			       try {
			        fos.flush();
			        fos.close();
			       } catch (IOException e) {
			        e.printStackTrace();
			       }
			      }
			     }
			     
			     
			     // Same compression and encoding as the gallery path, using the saved file's path
			     // and name.
			     Bitmap bm = ImageUtils.getCompressedImage(file.getAbsolutePath());// 压缩并且获取到文件
					mListIcon.setImageBitmap(bm);
					uploadContentMap.put(currentSelectedFileId, Base64.encodeToString(
							BitmapUtils.bitmap2Bytes(bm), Base64.DEFAULT));
					uploadFileNames.put(currentSelectedFileId,
							FileUtils.getFileName(file.getAbsolutePath()));
				
			}else if(10 == requestCode){//选择

				 // Request code 10 is the gallery pick for one of the six slots; the path lookup
				 // and copy fallback match request code 0.
				 Uri selectedImage = data.getData();
			        String[] filePathColumn = { MediaStore.Images.Media.DATA };
			 
			        Cursor cursor = getContentResolver().query(selectedImage,
			                filePathColumn, null, null, null);
			        cursor.moveToFirst();
			 
			        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			        String imagePath = cursor.getString(columnIndex);
			        cursor.close();
			        if (imagePath == null) {
			            imagePath = FileUtils.copyToSaveFile(this, selectedImage);
			        }
			        if (imagePath == null) {
			            return;
			        }
			        Bitmap bm = ImageUtils.getCompressedImage(imagePath);// 压缩并且获取到文件
			        uploadContentMap.put(currentSelectedFileId, Base64.encodeToString(
							BitmapUtils.bitmap2Bytes(bm), Base64.DEFAULT));
			        uploadFileNames.put(currentSelectedFileId, FileUtils.getFileName(imagePath));

					// The saved control id picks which slot shows the preview; an id outside the
					// six slots still gets its data stored but no preview.
					switch(currentSelectedFileId){
					case R.id.iv_upload_image_1:{
						ImageView mImage  = (ImageView) findViewById(R.id.iv_upload_image_1);
						 mImage.setImageBitmap(bm);
						 break;
					}
					case R.id.iv_upload_image_2:{
						ImageView mImage  = (ImageView) findViewById(R.id.iv_upload_image_2);
						 mImage.setImageBitmap(bm);
						 break;
					}
					case R.id.iv_upload_image_3:{
						ImageView mImage  = (ImageView) findViewById(R.id.iv_upload_image_3);
						 mImage.setImageBitmap(bm);
						 break;
					}
					case R.id.iv_upload_image_4:{
						ImageView mImage  = (ImageView) findViewById(R.id.iv_upload_image_4);
						 mImage.setImageBitmap(bm);
						 break;
					}
					case R.id.iv_upload_image_5:{
						ImageView mImage  = (ImageView) findViewById(R.id.iv_upload_image_5);
						 mImage.setImageBitmap(bm);
						 break;
					}
					case R.id.iv_upload_image_6:{
						ImageView mImage  = (ImageView) findViewById(R.id.iv_upload_image_6);
						 mImage.setImageBitmap(bm);
						 break;
					}
				
				}
			}else if(12 == requestCode){
				// Request code 12 is the camera for a slot; it saves and compresses like request
				// code 1, then previews like request code 10.
				String sdState = Environment.getExternalStorageState();
				if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
					Log.v(TAG, "SD card is not avaiable/writeable right now.");
					return;
				}
			    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			     FileOutputStream fos = null;
			     File file = new File(FileUtils.getSaveFileName());
			     try {
			      fos = new FileOutputStream(file);
			      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			     } catch (FileNotFoundException e) {
			      e.printStackTrace();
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
			     
			     
			     Bitmap bm = ImageUtils.getCompressedImage(file.getAbsolutePath());// 压缩并且获取到文件
					uploadContentMap.put(currentSelectedFileId, Base64.encodeToString(
							BitmapUtils.bitmap2Bytes(bm), Base64.DEFAULT));
					uploadFileNames.put(currentSelectedFileId,
							FileUtils.getFileName(file.getAbsolutePath()));
					
						// Same slot lookup as the gallery branch, so the preview lands on the
						// control the user tapped.
						switch(currentSelectedFileId){
							case R.id.iv_upload_image_1:{
								ImageView mImage  = (ImageView) findViewById(R.id.iv_upload_image_1);
								 mImage.setImageBitmap(bm);
								 break;
							}
							case R.id.iv_upload_image_2:{
								ImageView mImage  = (ImageView) findViewById(R.id.iv_upload_image_2);
								 mImage.setImageBitmap(bm);
								 break;
							}
							case R.id.iv_upload_image_3:{
								ImageView mImage  = (ImageView) findViewById(R.id.iv_upload_image_3);
								 mImage.setImageBitmap(bm);
								 break;
							}
							case R.id.iv_upload_image_4:{
								ImageView mImage  = (ImageView) findViewById(R.id.iv_upload_image_4);
								 mImage.setImageBitmap(bm);
								 break;
							}
							case R.id.iv_upload_image_5:{
								ImageView mImage  = (ImageView) findViewById(R.id.iv_upload_image_5);
								 mImage.setImageBitmap(bm);
								 break;
							}
							case R.id.iv_upload_image_6:{
								ImageView mImage  = (ImageView) findViewById(R.id.iv_upload_image_6);
								 mImage.setImageBitmap(bm);
								 break;
							}
						
						}
			}

		}
	}

	/**
	 * 当选择文件的时候需要的
	 * 
	 * @param view
	 */
	public void selectedFile(View view) {
		// The id is kept in a field because the picker result arrives later in onActivityResult,
		// which has no other way to know the target control.
		currentSelectedFileId = view.getId();

		// The list icon uses request codes 0 (gallery) and 1 (camera), while the slots use 10 and
		// 12, so onActivityResult can tell the two targets apart.
		if (currentSelectedFileId == R.id.iv_choose_list_icon) {
			final CharSequence[] items = { "相册", "拍照" };
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("选择照片")
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							 // Item index 1 is the camera entry ("拍照"); index 0, the album, falls
							 // to the gallery branch.
							 if (which == 1) {
			                       Intent getImageByCamera = new Intent(
			                               "android.media.action.IMAGE_CAPTURE");
			                       startActivityForResult(getImageByCamera, 1);
			                   } else {
			                       Intent getImage = new Intent(
			                               Intent.ACTION_GET_CONTENT);
			                       getImage.addCategory(Intent.CATEGORY_OPENABLE);
			                       // The picker is limited to JPEG images.
			                       getImage.setType("image/jpeg");
			                       startActivityForResult(getImage, 0);
			                   }

						}
					}).create();
			dialog.show();
		}
		// 判断用户选择的是什么然后确定用户需要使用什么来进行选择
		else {// 保存控件的id实际上是为了，会从返回的intent中获取
			// 通过对应的id拿到imageview然后设置到view上
			if(StringUtils.equals("8", attachmentFileType)){
				// In picture mode ("8") a slot tap opens the same two-item dialog but with request
				// codes 12 and 10.
				final CharSequence[] items = { "相册", "拍照" };
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle("选择照片")
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								 if (which == 1) {
				                       Intent getImageByCamera = new Intent(
				                               "android.media.action.IMAGE_CAPTURE");
				                       startActivityForResult(getImageByCamera, 12);
				                   } else {
				                       Intent getImage = new Intent(
				                               Intent.ACTION_GET_CONTENT);
				                       getImage.addCategory(Intent.CATEGORY_OPENABLE);
				                       getImage.setType("image/jpeg");
				                       startActivityForResult(getImage, 10);
				                   }

							}
						}).create();
				dialog.show();
				
			}else if(StringUtils.equals("10", attachmentFileType)){
			}

		}

	}

	private void initilization() {
		
		mTopicTitle = (EditText) findViewById(R.id.et_publish_topic_title);
		mTopicDescription = (EditText) findViewById(R.id.et_publish_topic_description);
		mListIcon = (ImageView) findViewById(R.id.iv_choose_list_icon);

		// 初始化上传的radio button
		mUploadType = (RadioGroup) findViewById(R.id.rg_upload_type);
		mUploadTypeOfPic = (RadioButton) findViewById(R.id.rb_upload_type_pic);
		mUploadTypeOfWords = (RadioButton) findViewById(R.id.rb_upload_type_words);
		mUploadTypeOfVideo = (RadioButton) findViewById(R.id.rb_upload_type_video);

		// 初始化上传的布局内容
		mUploadContent = (LinearLayout) findViewById(R.id.ll_upload_contents);
		mUploadContentOfPic = (LinearLayout) findViewById(R.id.ll_of_pic);
		mUploadContentOfVideo = (LinearLayout) findViewById(R.id.ll_of_video);

		// 初始化发布话题的按钮
		mPublishApply = (Button) findViewById(R.id.bt_publish_topic_apply);

		// One progress dialog is created here and reused for every publish attempt.
		mProgressdialog = createProgressDialog(this);
		
		mPublishApply.setOnClickListener(this);

		// Declared final so the anonymous watchers below can update them.
		final TextView topicTitleLimit = (TextView) findViewById(R.id.tv_know_publish_topic_title_input_length);
		final TextView topicDescriptionLimit = (TextView) findViewById(R.id.tv_know_publish_topic_description_input_length);

		// 标题的输入控制
		mTopicTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override// 在改变之前
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
	
			}

			@Override
			public void afterTextChanged(Editable s) {
				// After typing 12 characters the counter reads "12/30"; this watcher only displays
				// the count and rejects nothing.
				topicTitleLimit.setText(s.length() + "/30");
			}
		});

		// 娱乐描述的输入控制
		mTopicDescription.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override// 在改变之前
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same counter for the description, shown against 300.
				topicDescriptionLimit.setText(s.length() + "/300");
			}
		});

		// Words sets attachmentFileType to "" and hides the whole upload area; picture sets "8"
		// and video sets "10", each showing its own sub-area. Switching type does not clear the
		// maps, so images picked earlier are still sent by PublishTask.
		mUploadType
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						switch (checkedId) {
						case R.id.rb_upload_type_words:
							mUploadContent.setVisibility(View.GONE);
							// The empty string marks text mode; onClick and PublishTask both test
							// for it with StringUtils.equals.
							attachmentFileType = "";
							break;
						case R.id.rb_upload_type_pic:
							mUploadContentOfPic.setVisibility(View.VISIBLE);
							mUploadContentOfVideo.setVisibility(View.GONE);
							mUploadContent.setVisibility(View.VISIBLE);
							attachmentFileType = "8";
							break;
						case R.id.rb_upload_type_video:
							mUploadContentOfVideo.setVisibility(View.VISIBLE);
							mUploadContentOfPic.setVisibility(View.GONE);
							mUploadContent.setVisibility(View.VISIBLE);
							
							attachmentFileType = "10";
							break;

						}

					}
				});
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_publish_topic_apply: {
			// The title must be non-empty after trimming; for example "   " passes isEmpty but is
			// blank, so the toast is shown.
			if (!TextUtils.isEmpty(mTopicTitle.getText())
					&& !StringUtils.isBlank(mTopicTitle.getText().toString()
							.trim())) {

				// Text mode requires a description; any other mode requires at least one stored
				// image.
				if (StringUtils.equals("", attachmentFileType)) {
					if (!TextUtils.isEmpty(mTopicDescription.getText())
							&& !StringUtils.isBlank(mTopicDescription.getText()
									.toString().trim())) {

						mProgressdialog.show();
						// The button stays disabled until onPostExecute, so a second tap cannot
						// start another upload while one is running.
						mPublishApply.setEnabled(false);
						PublishTask task = new PublishTask();
						// From API 11 the task runs on the shared thread pool; earlier versions
						// use plain execute.
						if (Build.VERSION.SDK_INT >= 11) {
							task.executeOnExecutor(PublishTask.THREAD_POOL_EXECUTOR); // executeOnExecutor 需要 API 11
						} else {
							task.execute();
						}

						
					} else {
						showToast("娱乐内容不能为空");
					}
				}
				else{
					
					// The list icon shares uploadContentMap, so picking only a list icon already
					// satisfies this check.
					if (uploadContentMap.size() == 0) {
						showToast("请至少上传一个附件");
					}
					else{

						PublishTask task = new PublishTask();
	
						mProgressdialog.show();
						mPublishApply.setEnabled(false);
						if (Build.VERSION.SDK_INT >= 11) {
							task.executeOnExecutor(PublishTask.THREAD_POOL_EXECUTOR); // executeOnExecutor 需要 API 11
						} else {
							task.execute();
						}
						
					}
					
				} 

			} else {
				showToast("娱乐标题不能为空");
			}
		}

			break;

		default:
			break;
		}

	}

	/**
	 * 上传数据
	 * 
	 * 
	 */
	private class PublishTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Starts from the common parameter map for the "le.addGxyl" call and adds the post
			// fields to it.
			Map<String, String> mParams = HttpUtils.getCommonMap("le.addGxyl");
			mParams.put("t", mTopicTitle.getText().toString());

			
			// The description is sent only in text mode.
			if (StringUtils.equals("", attachmentFileType)) {
				mParams.put("dis", mTopicDescription.getText().toString());
			}

			mParams.put("cu", getUserInfo().getUsername());
			// jt follows attachmentFileType: "" sends "0", "10" sends "2" and "8" sends "1".
			if (StringUtils.equals("", attachmentFileType)) {
				// 如果是文本类型要额外的添加一个参数
			
				mParams.put("jt", "0");
			} else if(StringUtils.equals("10", attachmentFileType)) {
				mParams.put("jt", "2");// 传输的jt为视频的参数
			}else if(StringUtils.equals("8", attachmentFileType)) {
				mParams.put("jt", "1");// 传输的jt为照片的参数
			}

			mParams.put("mb", getUserInfo().getMobile());
			
			// 遍历map添加
			for (Map.Entry<Integer, String> entry : uploadContentMap.entrySet()) { // 获得map对象实体

			    System.out.println(entry.getKey()); 
			    
			    
			    // Each stored control id selects its parameter names: the list icon becomes "cr"
			    // and slot n becomes "ckn", "fnn" and "fakn", with fakn set to attachmentFileType;
			    // an id that matches no case adds nothing.
			    switch(entry.getKey()){
			    case R.id.iv_choose_list_icon:{
			    	mParams.put("cr",  entry.getValue());
			    	break;
			    }
			    case R.id.iv_upload_image_1:{
			    	 mParams.put("ck1",  entry.getValue());
					 mParams.put("fn1", uploadFileNames.get(entry.getKey()));
					 mParams.put("fak1", attachmentFileType);
					 break;
				}
				case R.id.iv_upload_image_2:{
					mParams.put("ck2",  entry.getValue());
					 mParams.put("fn2", uploadFileNames.get(entry.getKey()));
					 mParams.put("fak2", attachmentFileType);
					 break;
				}
				case R.id.iv_upload_image_3:{
					mParams.put("ck3",  entry.getValue());
					 mParams.put("fn3", uploadFileNames.get(entry.getKey()));
					 mParams.put("fak3", attachmentFileType);
					 break;
				}
				case R.id.iv_upload_image_4:{
					mParams.put("ck4",  entry.getValue());
					 mParams.put("fn4", uploadFileNames.get(entry.getKey()));
					 mParams.put("fak4", attachmentFileType);
					 break;
				}
				case R.id.iv_upload_image_5:{
					mParams.put("ck5",  entry.getValue());
					 mParams.put("fn5", uploadFileNames.get(entry.getKey()));
					 mParams.put("fak5", attachmentFileType);
					 break;
				}
				case R.id.iv_upload_image_6:{
					mParams.put("ck6",  entry.getValue());
					 mParams.put("fn6", uploadFileNames.get(entry.getKey()));
					 mParams.put("fak6", attachmentFileType);
					 break;
				}
			
			
			
			    }
			
			    
			}

			// Stays null when the reply is blank, which onPostExecute treats as already reported.
			JSONObject object = null;
			
			// The HTTP post runs here on the task's background thread, so the UI thread is not
			// blocked.
			String data = HttpUtils.post(mParams);
			Log.v(TAG, "接口返回结果："+data);
			if (StringUtils.isNotBlank(data)) {
				 object = JSONObject.parseObject(data);
			}else{
				showToast(getString(R.string.network_not_connect_or_busy));
			}
			
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Dismissing the dialog and re-enabling the button come before any result check, so
			// every outcome unlocks the form again.
			mProgressdialog.dismiss();
		    mPublishApply.setEnabled(true);
			
			Log.v(TAG, "返回结果："+result);

			// 网络失败时已在后台提示过
			if (result == null) {
				return;
			}
			
			String respCode = result.getString("respCode");
			// Success needs respCode "490200" and respData 1; for example respCode "490200" with
			// respData 0 shows "发布失败".
			if (StringUtils.equals("490200", respCode)) {
				// respData 为 1 表示发布成功
				int  respData = result.getIntValue("respData");

				if (1 == respData) {
					showToast("发布成功");
					
					// 跳转到新到activity中
					Intent mIntent = new Intent(HappyPublishActivity.this,
							HappyActivity.class);
					// The form is finished after opening HappyActivity, so Back does not return to
					// the submitted post.
					startActivity(mIntent);
			        finish();
				}else{
					showToast("发布失败");
				}
			} else {
				showToast("发布失败");
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Runs on the UI thread before doInBackground starts.
			Log.v(TAG,"开始请求数据");
		}

	}

}
