/*
 * Shows one crowd funding project's image resources and its publisher's details, both fetched from
 * the server for the id passed in the launching Intent. onCreate reads that id and calls init,
 * which binds the views, shows a progress dialog, fills the title from a cached CrowdFundingInfo
 * and starts FetchDataTask and GetPublishPersonTask together. FetchDataTask fills the resource
 * list. GetPublishPersonTask fills the name, counts and date range, then starts GetUserPhotoTask
 * if a photo path came back. Either of the first two tasks hides the shared progress dialog when
 * it finishes.
 */
package com.qt49.android.qt49.crowd;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.ImageResourceAdapter;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.utils.DateUtils;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.view.CircleImageView;
import com.qt49.android.qt49.vo.CrowdFundingInfo;
import com.qt49.android.qt49.vo.ResourceInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Displays the image resources and the publisher of a crowd funding project.
 */
public class CrowdFundingImageResourcesActivity extends BaseCrowdFundingActivity {
    private static final String TAG = "CrowdFundingImageResourcesActivity";

    private TextView mProcessing;
    /**
     * Bound to the same view as mParticiateInfo, so whichever of the two writes last sets its
     * text.
     */
    private TextView mParticipateTimes;
    private CircleImageView mUserLogo;
    private ListView mResources;
    private TextView mPublishUserName;
    private TextView mParticiateInfo;
    private TextView mCrowdFundingTitle;
    private Dialog mProgressDialog;
    /**
     * Read from SimpleCache in init; only its title is used here.
     */
    private CrowdFundingInfo mCrowdFundingInfo;

    /**
     * Sent as parameter "b" in both server requests, so it must be read before init starts the
     * tasks.
     */
    private String crowdFundingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crowd_funding_image_resources_layout);
        crowdFundingId = getIntent().getStringExtra("crowdFundingId");
        init();
        initBottomBtn(this, CrowdFundingDetails.class);
        initTopMenu(this, "zhuli");
        initPublish();
    }

    private void init() {
        mProcessing = (TextView) findViewById(R.id.process);
        mParticipateTimes = (TextView) findViewById(R.id.project_participate_times);
        // Initial text only: GetPublishPersonTask overwrites both this and the participation line
        // with server values.
        mProcessing.setText(String.format(getString(R.string.crowd_funding_image_resources_processing), "2015/04/20",
                "2015/07/01"));
        mParticipateTimes.setText(String.format(getString(R.string.crowd_funding_image_resources_info), 3, 2));
        mUserLogo = (CircleImageView) findViewById(R.id.publish_user_logo);
        mResources = (ListView) findViewById(R.id.lv_resources);
        mPublishUserName = (TextView) findViewById(R.id.publish_user_name);
        mParticiateInfo = (TextView) findViewById(R.id.project_participate_times);
        mCrowdFundingTitle = (TextView) findViewById(R.id.crowd_funding_title);

        // Shared by both tasks, and hidden by whichever finishes first, even if the other is still
        // loading.
        mProgressDialog = createProgressDialog(this);
        mProgressDialog.show();

        // Expects a CrowdFundingInfo stored under this key; the cast and the getTitle call below
        // depend on it.
        mCrowdFundingInfo = (CrowdFundingInfo) SimpleCache.get("crowdFundingDetails");

        mCrowdFundingTitle.setText(mCrowdFundingInfo.getTitle());

        CrowdFundingImageResourcesActivity.FetchDataTask task = new CrowdFundingImageResourcesActivity.FetchDataTask();
        CrowdFundingImageResourcesActivity.GetPublishPersonTask getPublishPersonTask = new CrowdFundingImageResourcesActivity.GetPublishPersonTask();
        // On API 11 and later, THREAD_POOL_EXECUTOR lets the two requests run in parallel rather
        // than one after the other.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            getPublishPersonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
            getPublishPersonTask.execute();
        }
    }

    private class FetchDataTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            Map<String, String> mParams = HttpUtils.getCommonMap("crowd.getresourcepic");
            mParams.put("b", crowdFundingId);
            String resp = HttpUtils.post(mParams);
            // A blank response becomes null, which onPostExecute treats as nothing to show.
            return StringUtils.isBlank(resp) ? null : JSONObject.parseObject(resp);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v(TAG, "开始请求数据");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result != null) {
                String respCode = result.getString("respCode");
                String respData = result.getString("respData");
                // Only respCode 490200 is treated as success; any other code, a blank respData or
                // an empty array leaves the list unchanged with no message.
                if (StringUtils.equals("490200", respCode)) {
                    if (StringUtils.isNotBlank(respData)) {
                        List<ResourceInfo> res = JSON.parseArray(respData, ResourceInfo.class);
                        if (res != null && res.size() > 0) {
                            // The adapter is set only once; if an adapter is already present, the
                            // new list is not used.
                            if (mResources.getAdapter() == null) {
                                ImageResourceAdapter adapter = new ImageResourceAdapter(CrowdFundingImageResourcesActivity.this, res);
                                mResources.setAdapter(adapter);
                            }
                        }
                    }
                }
            }
        }
    }

    private class GetPublishPersonTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            Map<String, String> mParams = HttpUtils.getCommonMap("crowd.getpublishPerson");
            mParams.put("b", crowdFundingId);
            String resp = HttpUtils.post(mParams);
            return StringUtils.isBlank(resp) ? null : JSONObject.parseObject(resp);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v(TAG, "开驮请求获取助力发布者用户信息");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Also dismisses the dialog, so it disappears when the first of the two tasks
            // completes.
            mProgressDialog.dismiss();
            if (result != null) {
                // All values are read as strings; crowCount and supportCount fill the two
                // placeholders of the participation text.
                String crowCount = result.getString("crowCount");
                String username = result.getString("username");
                String supportCount = result.getString("supportCount");
                String biginDate = result.getString("biginDate");
                String finishDate = result.getString("finishDate");
                String photopath = result.getString("photopath");
                mPublishUserName.setText(username);
                mParticiateInfo.setText(String.format(getString(R.string.crowd_funding_image_resources_info),
                        crowCount, supportCount));

                // The start date arrives with time and milliseconds while the finish date is
                // date-only, so each gets its own pattern before both are shown as yyyy/MM/dd.
                Date startDate = DateUtils.parseData(biginDate, "yyyy-MM-dd HH:mm:ss.SSS");
                Date endDate = DateUtils.parseData(finishDate, "yyyy-MM-dd");
                Log.v(TAG, "startDate " + startDate);
                Log.v(TAG, "endDate " + endDate);

                mProcessing.setText(String.format(getString(R.string.crowd_funding_image_resources_processing),
                        DateUtils.format(startDate, "yyyy/MM/dd"), DateUtils.format(endDate, "yyyy/MM/dd")));

                // The photo is fetched only when a path is present, as a third task chained from
                // this one; otherwise the default logo stays.
                if (StringUtils.isNotBlank(photopath)) {
                    String imageUrl = ImageUtils.getImageUrl(photopath);
                    CrowdFundingImageResourcesActivity.GetUserPhotoTask task = new CrowdFundingImageResourcesActivity.GetUserPhotoTask();
                    if (Build.VERSION.SDK_INT >= 11) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
                    } else {
                        task.execute(imageUrl);
                    }
                }

            }
        }
    }

    private class GetUserPhotoTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // The image URL must be passed as the first execute argument.
            if (params == null || params.length == 0) {
                throw new IllegalArgumentException("image path required! actually is null or empty!");
            }

            byte[] data = HttpUtils.get(params[0]);
            // A null or empty download yields null; BitmapFactory also returns null for bytes it
            // cannot decode.
            return data == null || data.length <= 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null bitmap leaves the current logo in place.
            if (result != null) {
                mUserLogo.setImageBitmap(result);
                mUserLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }
}
