/*
 * Screen for starting a crowdfunding project: the user can toggle any of six category labels, sees
 * a live character count for the project name, and gets a province list loaded from the server
 * into a spinner. onCreate sets the layout, then init binds the views, attaches listeners and
 * starts the background request. The request runs off the UI thread, and its result is applied in
 * onPostExecute, which fills the province spinner only on the expected response code with
 * non-blank data. Which categories are selected is held only in each label's view tag, so code
 * reading the selection must check those tags.
 */
package com.qt49.android.qt49.crowd;

import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.ProvinceListAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.ProvinceInfo;

import java.util.List;
import java.util.Map;

public class PublishCrowdFundingActivity extends BaseCrowdFundingActivity implements View.OnClickListener
{
	private static final String TAG = "PublishCrowdFundingActivity";

	private TextView mCategoryTechnogy;

	private TextView mCategoryMovie;

	private TextView mCategoryPhotoGraphy;

	private TextView mCategoryMusic;

	private TextView mCategoryElectric;

	private TextView mCategoryOther;

	private EditText mCrowdFundingName;

	private TextView mCrowdFundingNameLimit;

	private Spinner mCity;

	private Spinner mProvince;

	/**
	 * The layout must be set before init, because init looks up every view in it; the top bar
	 * helpers from the base class run after init.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_crowd_funding_layout);

		init();

		initTopReturn(this, null);
		initTopMenu(this, "zhuli");
	}

	private void init()
	{
		mCategoryTechnogy = (TextView) findViewById(R.id.category_technogy);
		mCategoryMovie = (TextView) findViewById(R.id.category_movie);
		mCategoryPhotoGraphy = (TextView) findViewById(R.id.category_photography);
		mCategoryMusic = (TextView) findViewById(R.id.category_music);
		mCategoryElectric = (TextView) findViewById(R.id.category_electric);
		mCategoryOther = (TextView) findViewById(R.id.category_other);
		mCrowdFundingName = (EditText) findViewById(R.id.crowd_funding_name);
		mCrowdFundingNameLimit = (TextView) findViewById(R.id.crowd_funding_name_limit);

		mProvince = (Spinner) findViewById(R.id.sp_provinces);
		mCity = (Spinner) findViewById(R.id.sp_cities);

		// The counter shows 0 before any typing; the crowd_name_limit format string receives the
		// current length as its argument.
		mCrowdFundingNameLimit.setText(String.format(getString(R.string.crowd_name_limit), 0));

		mCategoryTechnogy.setOnClickListener(this);
		mCategoryMovie.setOnClickListener(this);
		mCategoryPhotoGraphy.setOnClickListener(this);
		mCategoryMusic.setOnClickListener(this);
		mCategoryElectric.setOnClickListener(this);
		mCategoryOther.setOnClickListener(this);

		mCrowdFundingName.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The count is recomputed from the whole text after each edit rather than tracked
				// by deltas, so pastes and deletions stay correct: pasting "abc" into an empty
				// field shows 3, and deleting one character then shows 2.
				mCrowdFundingNameLimit.setText(String.format(getString(R.string.crowd_name_limit), s
						.length()));
			}
		});

		// A fresh task is created here because an AsyncTask instance can only be executed once.
		FetchData4findProvinces fetchData4findProvinces = new FetchData4findProvinces();
		int sdk = Build.VERSION.SDK_INT;
		// From API 11 the task goes to the thread pool so it is not queued behind other tasks on
		// the default serial executor; older releases lack executeOnExecutor, so plain execute is
		// used.
		if (sdk >= 11)
		{
			fetchData4findProvinces.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			fetchData4findProvinces.execute();
		}
	}

	/**
	 * Only the six category ids are handled, and anything else falls to default and does nothing.
	 * Each label toggles on its own, so several categories can be selected at once.
	 */
	public void onClick(View view)
	{
		// ARGB text colours, wrapped in a ColorStateList for the selected and unselected states.
		int color_selected = 0xFFF98A11;
		int color_uselected = 0xFF4E4E4E;
		// A non-null tag marks a category as selected; clicking toggles it
		switch (view.getId())
		{
			case R.id.category_technogy:
				if (mCategoryTechnogy.getTag() == null)
				{
					mCategoryTechnogy
							.setBackgroundResource(R.drawable.crowd_funding_category_selected);
					mCategoryTechnogy.setTextColor(ColorStateList.valueOf(color_selected));
					mCategoryTechnogy.setTag("1");
				}
				else
				{
					mCategoryTechnogy.setBackgroundResource(R.drawable.crowd_funding_category_init);
					mCategoryTechnogy.setTextColor(ColorStateList.valueOf(color_uselected));
					mCategoryTechnogy.setTag(null);
				}
				break;
			case R.id.category_movie:
				if (mCategoryMovie.getTag() == null)
				{
					mCategoryMovie.setBackgroundResource(R.drawable.crowd_funding_category_selected);
					mCategoryMovie.setTextColor(ColorStateList.valueOf(color_selected));
					mCategoryMovie.setTag("1");
				}
				else
				{
					mCategoryMovie.setBackgroundResource(R.drawable.crowd_funding_category_init);
					mCategoryMovie.setTextColor(ColorStateList.valueOf(color_uselected));
					mCategoryMovie.setTag(null);
				}
				break;
			case R.id.category_photography:
				if (mCategoryPhotoGraphy.getTag() == null)
				{
					mCategoryPhotoGraphy
							.setBackgroundResource(R.drawable.crowd_funding_category_selected);
					mCategoryPhotoGraphy.setTextColor(ColorStateList.valueOf(color_selected));
					mCategoryPhotoGraphy.setTag("1");
				}
				else
				{
					mCategoryPhotoGraphy.setBackgroundResource(R.drawable.crowd_funding_category_init);
					mCategoryPhotoGraphy.setTextColor(ColorStateList.valueOf(color_uselected));
					mCategoryPhotoGraphy.setTag(null);
				}
				break;
			case R.id.category_music:
				if (mCategoryMusic.getTag() == null)
				{
					mCategoryMusic.setBackgroundResource(R.drawable.crowd_funding_category_selected);
					mCategoryMusic.setTextColor(ColorStateList.valueOf(color_selected));
					mCategoryMusic.setTag("1");
				}
				else
				{
					mCategoryMusic.setBackgroundResource(R.drawable.crowd_funding_category_init);
					mCategoryMusic.setTextColor(ColorStateList.valueOf(color_uselected));
					mCategoryMusic.setTag(null);
				}
				break;
			case R.id.category_electric:
				if (mCategoryElectric.getTag() == null)
				{
					mCategoryElectric
							.setBackgroundResource(R.drawable.crowd_funding_category_selected);
					mCategoryElectric.setTextColor(ColorStateList.valueOf(color_selected));
					mCategoryElectric.setTag("1");
				}
				else
				{
					mCategoryElectric.setBackgroundResource(R.drawable.crowd_funding_category_init);
					mCategoryElectric.setTextColor(ColorStateList.valueOf(color_uselected));
					mCategoryElectric.setTag(null);
				}
				break;
			case R.id.category_other:
				if (mCategoryOther.getTag() == null)
				{
					mCategoryOther.setBackgroundResource(R.drawable.crowd_funding_category_selected);
					mCategoryOther.setTextColor(ColorStateList.valueOf(color_selected));
					mCategoryOther.setTag("1");
				}
				else
				{
					mCategoryOther.setBackgroundResource(R.drawable.crowd_funding_category_init);
					mCategoryOther.setTextColor(ColorStateList.valueOf(color_uselected));
					mCategoryOther.setTag(null);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Posts the province request in the background and binds the parsed list on the UI thread.
	 */
	private class FetchData4findProvinces extends AsyncTask<Void, Void, JSONObject>
	{
		protected JSONObject doInBackground(Void... values)
		{
			// Builds the shared request parameters for the "get.province" call and posts them
			// synchronously on the worker thread.
			Map<String, String> mParams = HttpUtils.getCommonMap("get.province");
			String resp = HttpUtils.post(mParams);

			// A null or blank response becomes a null result instead of being parsed, which leaves
			// the spinner unchanged.
			return StringUtils.isBlank(resp) ? null : JSONObject.parseObject(resp);
		}

		protected void onPreExecute()
		{
			super.onPreExecute();

			Log.v(TAG, "请求省份列表");
		}

		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);
			// On a null result, a different response code or blank data, nothing is shown to the
			// user and the spinner stays empty.
			if (result != null)
			{
				String respCode = result.getString("respCode");
				String respData = result.getString("respData");
				if (StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(respData))
				{
					// respData is parsed as a JSON array of ProvinceInfo, and the adapter uses the
					// platform's standard spinner item and drop-down layouts.
					List<ProvinceInfo> list = JSON.parseArray(respData, ProvinceInfo.class);
					ProvinceListAdapter adapter = new ProvinceListAdapter(
							PublishCrowdFundingActivity.this, android.R.layout.simple_spinner_item,
							list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mProvince.setAdapter(adapter);
				}
			}
		}
	}
}
