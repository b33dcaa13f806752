/*
 * Lets the user compose and publish a topic: a title, a description, optional vote options, an
 * anonymous flag, a list icon and pictures for up to six image slots, all sent in one
 * HttpUtils.post call by the inner PublishTopic AsyncTask. Slot pictures are kept in the static
 * maps Constants.UPLOADCONTENTMAP (Base64 text of the bytes from BitmapUtils.bitmap2Bytes) and
 * Constants.UPLOADFILENAMES (file names), both keyed by the slot's image view id written as a
 * decimal string, so they outlive this activity. Before the tag screen opens, the form is written
 * to the KnowTopicPublish_log preferences file and this activity finishes. onCreate restores that
 * draft unless Constants.HAS_FIRST_FOR_PUBLISH is true, in which case it clears the file first. A
 * successful publish clears the draft and both maps and sets the flag back to true.
 */
package com.qt49.android.qt49.know;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.TagSettingsActivity;
import com.qt49.android.qt49.constants.Constants;
import com.qt49.android.qt49.utils.BitmapUtils;
import com.qt49.android.qt49.utils.FileUtils;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Handles clicks for the list icon, the add-vote button, the tag icon and the publish button
 * itself. The radio groups, the checkbox and the two text fields get anonymous listeners in
 * initialization.
 */
public class PublishTopicActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PublishTopicActivity";
	private RadioGroup voteEnabled, uploadType;// 投票选择项，发布的内容类型选择组
	/**
	 * voteOptionNum numbers the hint of each new vote field and caps the add button; it also
	 * counts restored options. currentSelectedId holds the slot id last tapped in selectFile and
	 * is read when the picker result arrives. userDefinedTagCount comes from the launching intent
	 * and is -1 when that extra is absent.
	 */
	private int voteOptionNum = 0, currentSelectedId, userDefinedTagCount;// 投票选项数目
	private RadioButton voteEnable, voteDisable, uploadTypeOfWords,
			uploadTypeOfPic;// 投票选项按钮,内容类型选择钮
	private TextView addVoteOptions, titleInputLength, descriptionInputLength,
			selectedTagNum;// 添加投票项按钮,输入长度显示的文本
	private EditText topicTitle, topicDescription;// 话题标题,话题描述
	private CheckBox mAnonymous;// 匿名按钮
	private Context mContext;// 上下文
	private LinearLayout uploadContents, uploadContentOfVideo,
			uploadContentOfPic, voteOptions;// 上传内容的容器
	private ImageView chooseListIcon, chooseTag;
	private Dialog mProgressDialog;
	/**
	 * hasVote follows the vote radio group and hasAnonymous follows the checkbox; both are saved
	 * in the draft and read by PublishTopic.
	 */
	private boolean hasVote, hasAnonymous;
	private Button publishTopicApply;
	/**
	 * Raw bytes of the chosen list icon. They are Base64-encoded when saved to the draft and when
	 * sent as the cr parameter, and stay null until an icon is picked or restored.
	 */
	private byte[] listIconData;// 列表图标数据
	/**
	 * attachFileType starts at "8", the value the picture radio button sets, and becomes "" for
	 * the words-only type. user_selected_tags comes from the intent and is sent as kw only when it
	 * is not blank.
	 */
	private String attachFileType = "8", user_selected_tags;// 附件内容类型，用户选择的标签
	private PublishTopic task;// AsyncTask
	private SharedPreferences sp;
	private SharedPreferences.Editor mEditor;
	/**
	 * Vote option texts, each followed by "&", e.g. "Yes&No&". The string is rebuilt during
	 * publish validation and when the draft is saved, and PublishTopic reads it for vt.
	 */
	private StringBuffer voteOptionString;// 存放投票的选项

	/**
	 * Name of the private preferences file that holds the unfinished draft while the user is on
	 * the tag screen.
	 */
	private String savedFileName = "KnowTopicPublish_log";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.know_publish_topic_layout);

		// The flag is true on a fresh start and after a successful publish, so any old draft is
		// wiped. It is set to false just before leaving for the tag screen, and that lets the
		// draft survive the next onCreate.
		if (Constants.HAS_FIRST_FOR_PUBLISH) {
			// first, clear the sharedPreference's content
			this.getSharedPreferences(savedFileName, Context.MODE_PRIVATE)
					.edit().clear().commit();
		}

		// Must run before the draft is restored. It binds every view used below and registers the
		// radio-group listeners, so the setChecked calls further down also update visibility,
		// attachFileType and hasVote whenever the checked state actually changes.
		initialization();

		initTopReturn(this, null);

		initTopMenu(this, "zhi");

		selectedTagNum = (TextView) findViewById(R.id.tv_know_publish_selected_tag_num);

		// A missing extra gives -1, which is shown as "0" below.
		userDefinedTagCount = getIntent().getIntExtra("userDefinedTagCount", -1);
		user_selected_tags = getIntent().getStringExtra("user_selected_tags");
		// Redraws the picture slots from the static map, which keeps its content when the activity
		// is created again.
		loadSelectTagBefore();

		selectedTagNum
				.setText(-1 == userDefinedTagCount ? "0" : String
						.valueOf(userDefinedTagCount));

		// Read after any clearing above, so an empty file here means there is no draft to restore.
		sp = this.getSharedPreferences(savedFileName, Context.MODE_PRIVATE);

		if (sp != null && sp.getAll() != null && sp.getAll().size() > 0) {
			// load the Edittext's content from sharedPreferences
			topicTitle.setText(sp.getString("know_publish_title", ""));
			topicDescription.setText(sp.getString(
					"know_publish_description", ""));

			String ListIconDataString = sp.getString(
					"know_publish_list_icon_data", "");
			// A blank stored string leaves listIconData null, so no icon is drawn below.
			if (StringUtils.isNotBlank(ListIconDataString)) {
				listIconData = Base64.decode(ListIconDataString,
						Base64.DEFAULT);
			}

			// A missing upload type defaults to "8", the picture type. Any other stored value,
			// including "", selects the words radio button.
			String mUploadAttachmentType = sp.getString(
					"know_publish_upload_type", "8");
			hasVote = sp.getBoolean("know_publish_has_vote", false);

			if (StringUtils.equals(mUploadAttachmentType, "8")) {
				uploadTypeOfPic.setChecked(true);
			} else {
				uploadTypeOfWords.setChecked(true);
			}

			String mVoteOptionString = sp
					.getString("know_publish_vote_options", "");
			hasAnonymous = sp.getBoolean("know_publish_has_anonymous", false);
			if (hasAnonymous) {
				mAnonymous.setChecked(true);
			}
			// Checking voteEnable fires the vote-group listener when the state changes, which also
			// shows the add button. The option fields are then rebuilt from the stored string.
			if (hasVote) {

				// load the vote option information from sharedPreference
				voteEnable.setChecked(true);
				voteOptions.setVisibility(View.VISIBLE);
				if (StringUtils.isNotBlank(mVoteOptionString)) {
					// Commons Lang split drops empty tokens, so the trailing "&" written on save
					// adds no empty field: "Yes&No&" gives two options.
					String[] mVoteOptionArray = org.apache.commons.lang.StringUtils.split(
							mVoteOptionString, "&");
					if (mVoteOptionArray != null && mVoteOptionArray.length > 0) {
						// Adding the restored count keeps the hint numbering going: after two
						// options are restored, the next field from the add button is labelled
						// with 3.
						voteOptionNum += mVoteOptionArray.length;
						for (int i = 0; i < mVoteOptionArray.length; i++) {
							EditText voteOption = new EditText(mContext);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// Margins are in pixels and match the fields made by the add button,
							// so restored and new fields look alike.
							lp.setMargins(40, 10, 40, 40);
							voteOption.setSingleLine(true);
							// Each option is limited to 15 characters, the same limit the add
							// button applies.
							voteOption
									.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
											15) });
							voteOption.setLayoutParams(lp);
							voteOption
									.setBackgroundResource(R.drawable.know_publish_topic_vote_option_background_03);
							voteOption.setHint("投票内容" + (i + 1));
							voteOption.setText(mVoteOptionArray[i]);
							voteOptions.addView(voteOption);
						}
					}
				}
			} else {
				voteDisable.setChecked(true);
				voteOptions.setVisibility(View.GONE);
			}

			// Decodes the restored icon bytes for display; listIconData itself is kept for the
			// next save or upload.
			if (listIconData != null && listIconData.length > 0) {
				Bitmap bm = BitmapFactory.decodeByteArray(listIconData, 0,
						listIconData.length);
				chooseListIcon.setImageBitmap(bm);
			}
			// Both branches create the editor that the tag-icon click uses to save the draft.
			mEditor = sp.edit();

		} else {
			mEditor = sp.edit();
		}

	}

	// 显示之前选择并保存的上传图片
	private void loadSelectTagBefore() {
		// Keys are slot view ids written as decimal strings by onActivityResult, and values are
		// Base64 image bytes. Each entry is decoded and drawn into the matching one of the six
		// slots, and entries for any other id are ignored. An empty map draws nothing.
		if (Constants.UPLOADCONTENTMAP.size() > 0) {
			for (Map.Entry<String, String> entry : Constants.UPLOADCONTENTMAP
					.entrySet()) {
				int imageId = Integer.valueOf(entry.getKey()).intValue();

				byte[] data = Base64.decode(entry.getValue(),
						Base64.DEFAULT);
				Bitmap bm;

				if (imageId == R.id.iv_upload_image_1) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_1);
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					mImage.setImageBitmap(bm);

				} else if (imageId == R.id.iv_upload_image_2) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_2);
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					mImage.setImageBitmap(bm);

				} else if (imageId == R.id.iv_upload_image_3) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_3);
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					mImage.setImageBitmap(bm);

				} else if (imageId == R.id.iv_upload_image_4) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_4);
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					mImage.setImageBitmap(bm);

				} else if (imageId == R.id.iv_upload_image_5) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_5);
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					mImage.setImageBitmap(bm);

				} else if (imageId == R.id.iv_upload_image_6) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_6);
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					mImage.setImageBitmap(bm);
				}

			}
		}

	}

	/**
	 * Binds the views to their fields and wires the listeners. This activity is the click listener
	 * for the tag icon, the add-vote button, the publish button and the list icon.
	 */
	private void initialization() {
		mContext = this;
		voteEnable = (RadioButton) findViewById(R.id.rb_know_publish_topic_enabled_vote_true);
		voteDisable = (RadioButton) findViewById(R.id.rb_know_publish_topic_enabled_vote_false);
		addVoteOptions = (TextView) findViewById(R.id.bt_add_vote_options);
		voteOptions = (LinearLayout) findViewById(R.id.ll_vote_options);
		voteEnabled = (RadioGroup) findViewById(R.id.rg_enabled_vote);
		publishTopicApply = (Button) findViewById(R.id.bt_know_publish_topic_apply);
		topicTitle = (EditText) findViewById(R.id.et_know_publish_topic_title);
		topicDescription = (EditText) findViewById(R.id.et_know_publish_topic_description);
		titleInputLength = (TextView) findViewById(R.id.tv_know_publish_topic_title_input_length);
		descriptionInputLength = (TextView) findViewById(R.id.tv_know_publish_topic_description_input_length);
		chooseListIcon = (ImageView) findViewById(R.id.iv_choose_list_icon);
		mAnonymous = (CheckBox) findViewById(R.id.cb_anonymous_publish_topic);
		uploadType = (RadioGroup) findViewById(R.id.rg_upload_type);
		uploadTypeOfPic = (RadioButton) findViewById(R.id.rb_upload_type_pic);
		uploadTypeOfWords = (RadioButton) findViewById(R.id.rb_upload_type_words);
		uploadContents = (LinearLayout) findViewById(R.id.ll_upload_contents);
		uploadContentOfVideo = (LinearLayout) findViewById(R.id.ll_of_video);
		uploadContentOfPic = (LinearLayout) findViewById(R.id.ll_of_pic);
		chooseTag = (ImageView) findViewById(R.id.iv_choose_tag);

		chooseTag.setOnClickListener(this);
		addVoteOptions.setOnClickListener(this);
		publishTopicApply.setOnClickListener(this);
		chooseListIcon.setOnClickListener(this);
		// Keeps hasAnonymous equal to the checkbox; when it is true, PublishTopic sends an empty
		// cu value.
		mAnonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					hasAnonymous = true;
				} else {
					hasAnonymous = false;
				}
			}
		});

		// Voting counts as enabled until the vote radio group reports a change or a restored draft
		// sets another value.
		hasVote = true;

		voteEnabled.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Hiding the options container also makes PublishTopic send an empty vt, because
				// options are only sent while the container is visible.
				if (checkedId == voteDisable.getId()) {
					voteOptions.setVisibility(View.GONE);
					addVoteOptions.setVisibility(View.GONE);
					hasVote = false;
				} else if (checkedId == voteEnable.getId()) {
					voteOptions.setVisibility(View.VISIBLE);
					addVoteOptions.setVisibility(View.VISIBLE);
					hasVote = true;
				}
			}
		});

		uploadType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The picture type shows the picture slots, hides the video container and sets
				// "8", which selectFile needs before it opens any picker. The words type hides all
				// upload content and sets "", which makes a description mandatory on publish.
				if (checkedId == uploadTypeOfPic.getId()) {
					uploadContentOfPic.setVisibility(View.VISIBLE);
					uploadContentOfVideo.setVisibility(View.GONE);
					uploadContents.setVisibility(View.VISIBLE);
					attachFileType = "8";
				} else if (checkedId == uploadTypeOfWords.getId()) {
					uploadContents.setVisibility(View.GONE);
					attachFileType = "";
				}
			}
		});

		topicTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the plain character count of the title.
				int currentLength = s.length();
				titleInputLength.setText(String.valueOf(currentLength));
			}
		});
		topicDescription.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (getUserInfo() == null) {
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the description length against 300; for example, 42 characters gives
				// "42/300".
				descriptionInputLength.setText(new StringBuilder(String
						.valueOf(s.length())).append("/300").toString());
			}
		});

	}

	/**
	 * Four request codes arrive here. Codes 0 and 1 are the gallery and camera for the list icon,
	 * started from onClick. Codes 10 and 12 are the gallery and camera for a picture slot, started
	 * from selectFile. Results other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// 从相册获取列表图标
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					// Asks the content resolver for the DATA column to get a file path that
					// ImageUtils can load.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					String imagePath = cursor.getString(cursor
							.getColumnIndex(filePathColumn[0]));
					cursor.close();
					// Without a DATA path the content stream is copied to a saved file first.
					if (imagePath == null) {
						imagePath = FileUtils.copyToSaveFile(this, selectedImage);
					}
					if (imagePath == null) {
						return;
					}
					// The bitmap loaded by path is both shown in the icon view and turned into the
					// bytes kept in listIconData.
					android.graphics.Bitmap bm = ImageUtils
							.getCompressedImage(imagePath);
					int size;
					if (android.os.Build.VERSION.SDK_INT >= 12) {
						size = bm.getByteCount();
					} else {
						size = bm.getRowBytes() * bm.getHeight();
					}
					chooseListIcon.setImageBitmap(bm);
					listIconData = com.qt49.android.qt49.utils.BitmapUtils
							.bitmap2Bytes(bm);
				}
			} else if (1 == requestCode) {
				// 调用摄像头拍照
				String sdState = Environment.getExternalStorageState();
				// Without mounted external storage the picture cannot be written to the file used
				// below, so the result is dropped with only a log line.
				if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
					Log.v(TAG,
							"SD card is not avaiable/writeable right now.");
					return;
				}
				// The camera returns its picture in the "data" extra. It is written to a file
				// first and then reloaded through the same ImageUtils.getCompressedImage path used for
				// gallery pictures.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				// 创建文件夹
				FileOutputStream fos = null;

				// Camera pictures are saved under this fixed folder, which is created on first
				// use.
				File file = new File("/sdcard/myImage/");

				if (!file.exists()) {
					file.mkdirs();// mkdirs create folder in side the root of sd
									// card
				}
				// The file name is the current time in whole seconds plus ".jpg".
				String fileName = "/sdcard/myImage/"
						+ (System.currentTimeMillis() / 1000) + ".jpg";
				try {
					fos = new FileOutputStream(fileName);
					// Quality 100 is the highest JPEG setting; the file is then reloaded by path
					// below.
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

				android.graphics.Bitmap bm = ImageUtils.getCompressedImage(fileName);

				int size;
				if (android.os.Build.VERSION.SDK_INT >= 12) {
					size = bm.getByteCount();
				} else {
					size = bm.getRowBytes() * bm.getHeight();
				}
				chooseListIcon.setImageBitmap(bm);
				listIconData = com.qt49.android.qt49.utils.BitmapUtils
						.bitmap2Bytes(bm);

			} else if (10 == requestCode) {
				// user selected picture
				Uri selectedImage = data.getData();
				// Same DATA-column lookup and fallback as for request 0.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				String imagePath = cursor.getString(cursor
						.getColumnIndex(filePathColumn[0]));
				cursor.close();
				if (imagePath == null) {
					imagePath = FileUtils.copyToSaveFile(this, selectedImage);
				}
				if (imagePath == null) {
					return;
				}
				android.graphics.Bitmap bm = ImageUtils.getCompressedImage(imagePath);
				int size;
				if (android.os.Build.VERSION.SDK_INT >= 12) {
					size = bm.getByteCount();
				} else {
					size = bm.getRowBytes() * bm.getHeight();
				}

				// currentSelectedId, set by selectFile before the picker opened, chooses the slot.
				// Each slot stores its Base64 bytes and its file name under the same key, so a
				// second pick for the same slot replaces both entries and PublishTopic can pair
				// them again.
				if (currentSelectedId == R.id.iv_upload_image_1) {
					// deal upload image and show

					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_1);
					mImage.setImageBitmap(bm);

					// save the image resource
					byte[] cData = BitmapUtils.bitmap2Bytes(bm);

					// convert the byte to string with base64
					Constants.UPLOADCONTENTMAP.put(
							String.valueOf(currentSelectedId),
							Base64.encodeToString(cData, Base64.DEFAULT));
					// The file name is sent later as the fn parameter next to the matching ck
					// content.
					Constants.UPLOADFILENAMES.put(
							String.valueOf(currentSelectedId),
							FileUtils.getFileName(imagePath));
				} else if (currentSelectedId == R.id.iv_upload_image_2) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_2);
					mImage.setImageBitmap(bm);

					// save the image resource
					byte[] cData = BitmapUtils.bitmap2Bytes(bm);

					// convert the byte to string with base64
					Constants.UPLOADCONTENTMAP.put(
							String.valueOf(currentSelectedId),
							Base64.encodeToString(cData, Base64.DEFAULT));

					Constants.UPLOADFILENAMES.put(
							String.valueOf(currentSelectedId),
							FileUtils.getFileName(imagePath));
				} else if (currentSelectedId == R.id.iv_upload_image_3) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_3);
					mImage.setImageBitmap(bm);

					// save the image resource
					byte[] cData = BitmapUtils.bitmap2Bytes(bm);

					// convert the byte to string with base64
					Constants.UPLOADCONTENTMAP.put(
							String.valueOf(currentSelectedId),
							Base64.encodeToString(cData, Base64.DEFAULT));

					Constants.UPLOADFILENAMES.put(
							String.valueOf(currentSelectedId),
							FileUtils.getFileName(imagePath));
				} else if (currentSelectedId == R.id.iv_upload_image_4) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_4);
					mImage.setImageBitmap(bm);

					// save the image resource
					byte[] cData = BitmapUtils.bitmap2Bytes(bm);

					// convert the byte to string with base64
					Constants.UPLOADCONTENTMAP.put(
							String.valueOf(currentSelectedId),
							Base64.encodeToString(cData, Base64.DEFAULT));

					Constants.UPLOADFILENAMES.put(
							String.valueOf(currentSelectedId),
							FileUtils.getFileName(imagePath));
				} else if (currentSelectedId == R.id.iv_upload_image_5) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_5);
					mImage.setImageBitmap(bm);

					// save the image resource
					byte[] cData = BitmapUtils.bitmap2Bytes(bm);

					// convert the byte to string with base64
					Constants.UPLOADCONTENTMAP.put(
							String.valueOf(currentSelectedId),
							Base64.encodeToString(cData, Base64.DEFAULT));

					Constants.UPLOADFILENAMES.put(
							String.valueOf(currentSelectedId),
							FileUtils.getFileName(imagePath));
				} else if (currentSelectedId == R.id.iv_upload_image_6) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_6);
					mImage.setImageBitmap(bm);

					// save the image resource
					byte[] cData = BitmapUtils.bitmap2Bytes(bm);

					// convert the byte to string with base64
					Constants.UPLOADCONTENTMAP.put(
							String.valueOf(currentSelectedId),
							Base64.encodeToString(cData, Base64.DEFAULT));

					Constants.UPLOADFILENAMES.put(
							String.valueOf(currentSelectedId),
							FileUtils.getFileName(imagePath));
				}

			} else if (12 == requestCode) {

				// user selected picture capture by camera

				String sdState = Environment.getExternalStorageState();
				if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
					Log.v(TAG,
							"SD card is not avaiable/writeable right now.");
					return;
				}
				// Uses the same storage check and file write as request 1. The saved path then
				// supplies both the reloaded bitmap and the file name for the slot.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				// 创建文件夹
				FileOutputStream fos = null;

				File file = new File("/sdcard/myImage/");

				if (!file.exists()) {
					file.mkdirs();// mkdirs create folder in side the root of sd
									// card
				}
				String fileName = "/sdcard/myImage/"
						+ (System.currentTimeMillis() / 1000) + ".jpg";
				try {
					fos = new FileOutputStream(fileName);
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

				// Unlike the gallery branch, each slot branch here loads its bitmap from the file
				// just written.
				if (currentSelectedId == R.id.iv_upload_image_1) {
					// deal upload image and show
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_1);

					Bitmap bm = ImageUtils.getCompressedImage(fileName);
					mImage.setImageBitmap(bm);

					// save the image resource
					byte[] cData = BitmapUtils.bitmap2Bytes(bm);

					// convert the byte to string with base64
					Constants.UPLOADCONTENTMAP.put(
							String.valueOf(currentSelectedId),
							Base64.encodeToString(cData, Base64.DEFAULT));

					Constants.UPLOADFILENAMES.put(
							String.valueOf(currentSelectedId),
							FileUtils.getFileName(fileName));
				} else if (currentSelectedId == R.id.iv_upload_image_2) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_2);
					Bitmap bm = ImageUtils.getCompressedImage(fileName);
					mImage.setImageBitmap(bm);

					// save the image resource
					byte[] cData = BitmapUtils.bitmap2Bytes(bm);

					// convert the byte to string with base64
					Constants.UPLOADCONTENTMAP.put(
							String.valueOf(currentSelectedId),
							Base64.encodeToString(cData, Base64.DEFAULT));

					Constants.UPLOADFILENAMES.put(
							String.valueOf(currentSelectedId),
							FileUtils.getFileName(fileName));
				} else if (currentSelectedId == R.id.iv_upload_image_3) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_3);
					Bitmap bm = ImageUtils.getCompressedImage(fileName);
					mImage.setImageBitmap(bm);

					// save the image resource
					byte[] cData = BitmapUtils.bitmap2Bytes(bm);

					// convert the byte to string with base64
					Constants.UPLOADCONTENTMAP.put(
							String.valueOf(currentSelectedId),
							Base64.encodeToString(cData, Base64.DEFAULT));

					Constants.UPLOADFILENAMES.put(
							String.valueOf(currentSelectedId),
							FileUtils.getFileName(fileName));
				} else if (currentSelectedId == R.id.iv_upload_image_4) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_4);
					Bitmap bm = ImageUtils.getCompressedImage(fileName);
					mImage.setImageBitmap(bm);

					// save the image resource
					byte[] cData = BitmapUtils.bitmap2Bytes(bm);

					// convert the byte to string with base64
					Constants.UPLOADCONTENTMAP.put(
							String.valueOf(currentSelectedId),
							Base64.encodeToString(cData, Base64.DEFAULT));

					Constants.UPLOADFILENAMES.put(
							String.valueOf(currentSelectedId),
							FileUtils.getFileName(fileName));
				} else if (currentSelectedId == R.id.iv_upload_image_5) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_5);
					Bitmap bm = ImageUtils.getCompressedImage(fileName);
					mImage.setImageBitmap(bm);

					// save the image resource
					byte[] cData = BitmapUtils.bitmap2Bytes(bm);

					// convert the byte to string with base64
					Constants.UPLOADCONTENTMAP.put(
							String.valueOf(currentSelectedId),
							Base64.encodeToString(cData, Base64.DEFAULT));

					Constants.UPLOADFILENAMES.put(
							String.valueOf(currentSelectedId),
							FileUtils.getFileName(fileName));
				} else if (currentSelectedId == R.id.iv_upload_image_6) {
					ImageView mImage = (ImageView) findViewById(R.id.iv_upload_image_6);
					Bitmap bm = ImageUtils.getCompressedImage(fileName);
					mImage.setImageBitmap(bm);

					// save the image resource
					byte[] cData = BitmapUtils.bitmap2Bytes(bm);

					// convert the byte to string with base64
					Constants.UPLOADCONTENTMAP.put(
							String.valueOf(currentSelectedId),
							Base64.encodeToString(cData, Base64.DEFAULT));

					Constants.UPLOADFILENAMES.put(
							String.valueOf(currentSelectedId),
							FileUtils.getFileName(fileName));
				}

			}
		}

	}

	/**
	 * Records which picture slot was tapped. The photo-source dialog opens only while the picture
	 * type "8" is selected; for any other type no picker starts.
	 */
	public void selectFile(View view) {
		currentSelectedId = view.getId();

		if (StringUtils.equals("8", attachFileType)) {
			// 选择照片来源：相册或拍照
			CharSequence[] items = { "相册", "拍照" };

			// Item 0 opens the gallery with request 10 and item 1 opens the camera with request
			// 12. The result reaches onActivityResult while currentSelectedId still names the
			// slot.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("选择照片")
					.setItems(items, new DialogInterface.OnClickListener() {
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

		} else if (StringUtils.equals("10", attachFileType)) {

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same source dialog as selectFile, but request codes 0 and 1 send the picture to the list
		// icon instead of a slot.
		case R.id.iv_choose_list_icon:
			CharSequence[] items = { "相册", "拍照" };

			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("选择照片")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 1) {
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								startActivityForResult(getImageByCamera, 1);
							} else {
								Intent getImage = new Intent(
										Intent.ACTION_GET_CONTENT);
								getImage.addCategory(Intent.CATEGORY_OPENABLE);
								getImage.setType("image/jpeg");
								startActivityForResult(getImage, 0);
							}
						}
					}).create();
			dialog.show();

			break;

		case R.id.bt_add_vote_options:
			// The counter is raised before the check, so this button adds at most ten fields. For
			// example, with ten fields a further tap raises the count to 11 and adds nothing. The
			// new field's hint uses the raised count.
			voteOptionNum++;
			if (voteOptionNum <= 10) {
				EditText voteOption = new EditText(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(40, 10, 40, 40);
				voteOption.setSingleLine(true);
				voteOption.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
				voteOption.setLayoutParams(lp);
				voteOption
						.setBackgroundResource(R.drawable.know_publish_topic_vote_option_background_03);
				voteOption.setHint("投票内容" + voteOptionNum);
				voteOptions.addView(voteOption);
			}

			break;
		// Saves the whole form as a draft, opens the tag screen and finishes this activity;
		// onCreate restores the draft later.
		case R.id.iv_choose_tag:
			Intent intent = new Intent(mContext, TagSettingsActivity.class);
			intent.putExtra("mobile", getUserInfo().getMobile());
			// The extras pass the user's mobile number and a fixed from value to the tag screen.
			intent.putExtra("from", 2459);

			if (TextUtils.isEmpty(topicTitle.getText())) {
				Log.v(TAG, "1111111");
			} else {
				Log.v(TAG, "222222");
			}

			// Empty text fields are stored as empty strings, so the restore reads back "".
			String title;
			if (TextUtils.isEmpty(topicTitle.getText())) {
				title = "";
			} else {
				title = topicTitle.getText().toString();
			}

			String description;
			if (TextUtils.isEmpty(topicDescription.getText())) {
				description = "";
			} else {
				description = topicDescription.getText().toString();
			}

			// These draft keys are the ones onCreate reads back.
			if (mEditor != null) {
				mEditor.putString("know_publish_title", title);
				mEditor.putString("know_publish_description", description);
				mEditor.putString(
						"know_publish_list_icon_data",
						listIconData == null ? "" : Base64.encodeToString(
								listIconData, Base64.DEFAULT));

				mEditor.putString("know_publish_upload_type", attachFileType);
				mEditor.putBoolean("know_publish_has_vote", hasVote);

				// save the vote options to sharedpreferences

				int totalVoteCount = voteOptions.getChildCount();
				// Each option text is followed by "&", e.g. fields A and B give "A&B&", the format
				// onCreate splits again.
				voteOptionString = new StringBuffer();
				for (int i = 0; i < totalVoteCount; i++) {

					EditText voteOption = (EditText) voteOptions.getChildAt(i);
					// With voting on, an empty option returns before commit, so nothing is saved
					// and the user stays on this screen. With voting off no option is stored.
					if (hasVote && TextUtils.isEmpty(voteOption.getText())) {
						showToast("投票选项" + (i + 1) + "内容不能为空");
						return;
					}
					voteOptionString.append(voteOption.getText().toString())
							.append("&");
				}
				// With voting off an empty string is stored, so onCreate restores no option
				// fields.
				mEditor.putString("know_publish_vote_options", hasVote ? voteOptionString
						.toString() : "");

				mEditor.putBoolean("know_publish_has_anonymous", hasAnonymous);
				mEditor.commit();

				// Clearing the flag before leaving stops the next onCreate from wiping the draft
				// just committed.
				Constants.HAS_FIRST_FOR_PUBLISH = false;

				startActivity(intent);
				finish();

			}

			break;
		// Checks run in a fixed order, and the first failure shows a toast and returns: vote
		// options when voting is on, a picture for type "8", the title, and then a non-blank
		// description for the words type. PublishTopic starts only after all checks pass.
		case R.id.bt_know_publish_topic_apply:

			// 投票
			if (hasVote) {
				int totalVoteCount = voteOptions.getChildCount();
				// No fields, more than ten fields, or a single field each stop the publish, so a
				// vote goes out with two to ten options.
				if (totalVoteCount == 0) {
					showToast("投票内容不能为空");
					return;
				} else if (totalVoteCount > 10) {
					showToast("最多只能添加10个投票项");
					return;
				}
				// Rebuilt here from the current fields; PublishTopic reads it for vt.
				voteOptionString = new StringBuffer();

				if (totalVoteCount <= 1) {
					showToast("投票选项至少两个");
					return;
				} else {
					for (int i = 0; i < totalVoteCount; i++) {

						EditText voteOption = (EditText) voteOptions
								.getChildAt(i);
						if (TextUtils.isEmpty(voteOption.getText())) {
							showToast("投票选项" + (i + 1) + "内容不能为空");
							return;
						}
						voteOptionString.append(voteOption.getText().toString())
								.append("&");
					}
				}

			}

			if (StringUtils.equals("8", attachFileType)) {
				// 判断是否上传图片
				if (Constants.UPLOADCONTENTMAP == null
						|| Constants.UPLOADCONTENTMAP.isEmpty()
						|| Constants.UPLOADCONTENTMAP.size() == 0) {
					showToast("必须上传一个图片文件");
					return;
				}

			}

			if (TextUtils.isEmpty(topicTitle.getText())) {
				showToast("话题标题不能为空");
				return;
			}

			if (StringUtils.equals("", attachFileType)) {
				// 判断话题描述是否为空

				if (TextUtils.isEmpty(topicDescription.getText())) {
					showToast("话题描述不能为空");
					return;
				} else {
					// The second check catches a description made only of spaces: "   " passes
					// isEmpty but is empty after trim.
					if (StringUtils.isEmpty(topicDescription.getText()
							.toString().trim())) {
						showToast("话题描述不能为空");
						return;
					}
				}

				task = new PublishTopic();
				// On API 11 and later the task runs on the shared thread pool instead of the
				// default serial executor.
				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(PublishTopic.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}

				// show the progress dialog
				mProgressDialog = createProgressDialog(this);
				mProgressDialog.show();

			} else {
				task = new PublishTopic();
				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(PublishTopic.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}

				// show the progress dialog
				mProgressDialog = createProgressDialog(this);
				mProgressDialog.show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Builds the parameter map for the zhi.addcq call from the form state, posts it off the main
	 * thread and parses the reply as JSON. onPreExecute disables the publish button and
	 * onPostExecute enables it again, so the button cannot start a second request while one is
	 * running.
	 */
	private class PublishTopic extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			Map<String, String> pParams = HttpUtils
					.getCommonMap("zhi.addcq");
			pParams.put("t", topicTitle.getText().toString());
			// Anonymous posts send an empty cu instead of the username; the mobile number in mb is
			// sent either way.
			if (hasAnonymous) {
				pParams.put("cu", "");
			} else {
				pParams.put("cu", getUserInfo().getUsername());
			}
			String desc;
			// An empty description is sent as "" under dis.
			if (TextUtils.isEmpty(topicDescription.getText())) {
				desc = "";
			} else {
				desc = topicDescription.getText().toString();
			}
			pParams.put("dis", desc);
			if (StringUtils.isNotBlank(user_selected_tags)) {
				pParams.put("kw", user_selected_tags);

			}
			// The is parameter is 1 when voting is on and 0 otherwise.
			pParams.put("is", hasVote ? "1" : "0");
			pParams.put("mb", getUserInfo().getMobile());
			// jt maps the attachment type: "8" gives 1, "10" gives 2, and anything else, including
			// "", gives 0.
			if (StringUtils.equals("8", attachFileType)) {
				pParams.put("jt", "1");
			} else if (StringUtils.equals("10", attachFileType)) {
				pParams.put("jt", "2");
			} else {
				pParams.put("jt", "0");
			}

			// Options are sent only while the option container has fields and is visible. With
			// voting off the container is hidden, so vt is empty.
			if (voteOptions.getChildCount() > 0
					&& voteOptions.getVisibility() == View.VISIBLE) {
				pParams.put("vt", voteOptionString.toString());
			} else {
				pParams.put("vt", "");
			}

			pParams.put("cr", listIconData == null ? "" : Base64.encodeToString(listIconData,
					Base64.DEFAULT));

			// Pictures are numbered from 1 in the iteration order of UPLOADFILENAMES. Two pictures
			// give fn1, ck1, fak1, fn2, ck2 and fak2, where fn is the file name, ck is the Base64
			// content looked up by the same slot key, and fak is the attachment type.
			if (StringUtils.equals("8", attachFileType)
					&& Constants.UPLOADFILENAMES != null
					&& Constants.UPLOADFILENAMES.size() > 0) {

				int index = 1;
				for (Map.Entry<String, String> entry : Constants.UPLOADFILENAMES
						.entrySet()) {

					pParams.put("fn" + index, entry.getValue());

					pParams.put("ck" + index,
							Constants.UPLOADCONTENTMAP.get(entry.getKey()));

					pParams.put("fak" + index, attachFileType);

					index++;
				}

			}

			// HttpUtils.post sends the whole map, and its string reply is parsed below.
			String resp = HttpUtils.post(pParams);
			// A blank response yields null, and onPostExecute then only closes the dialog and
			// re-enables the button.
			return StringUtils.isNotBlank(resp) ? JSONObject.parseObject(resp)
					: null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v(TAG, "开始请求数据。。。");
			// Disabled before the request starts so the button cannot launch a second task.
			publishTopicApply.setEnabled(false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.v(TAG, "the result ==>" + result);
			// Runs before the result check, so the dialog closes on every outcome.
			mProgressDialog.dismiss();
			publishTopicApply.setEnabled(true);
			if (result != null) {
				publishTopicApply.setEnabled(true);
				String respCode = result.getString("respCode");
				int respData = result.getIntValue("respData");
				// Success needs both respCode "490200" and respData 1. Any other combination shows
				// a failure toast and leaves the form, the draft and the picture maps unchanged.
				if (StringUtils.equals("490200", respCode)) {
					if (1 == respData) {
						// Clears the saved draft and both static picture maps and resets the flag,
						// so the next visit to this screen starts empty.
						PublishTopicActivity.this.getSharedPreferences(
								savedFileName, Context.MODE_PRIVATE).edit()
								.clear().commit();
						Constants.UPLOADCONTENTMAP.clear();
						Constants.UPLOADFILENAMES.clear();
						Constants.HAS_FIRST_FOR_PUBLISH = true;
						// start KnowActivity
						Intent mIntent = new Intent(PublishTopicActivity.this,
								KnowActivity.class);
						// Opens KnowActivity and closes this screen, so back navigation does not
						// return to the submitted form.
						startActivity(mIntent);
						finish();

					} else {
						showToast("发布失败");
						mProgressDialog.dismiss();
					}
				} else {
					showToast("发布失败");
					mProgressDialog.dismiss();
				}
			}
		}

	}

}
