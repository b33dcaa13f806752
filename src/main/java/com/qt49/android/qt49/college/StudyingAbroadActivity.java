/*
 * Shows a list of study-abroad countries under a rotating banner of ads. Both are loaded over HTTP
 * on worker threads, and the results reach the main thread through SimpleHandler. A good banner
 * reply goes to loadData, which builds the image list, the gallery adapter and the dots. It then
 * starts a Timer task that moves the gallery forward every 5 seconds, plus a watcher thread that
 * releases that task. The task, the watcher and the lifecycle callbacks share timeFlag and the
 * task's timeCondition, guarded by the task's monitor: onPause blocks the task, onResume has it
 * released by the watcher, and onDestroy cancels the Timer and wakes it. Banner images download in
 * AsyncTasks into a URL-keyed cache, and each download triggers a redraw through
 * autoGalleryHandler.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.StudyingAbroadAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import com.qt49.android.qt49.view.GuideGallery;
import com.qt49.android.qt49.vo.AdInfo;
import com.qt49.android.qt49.vo.StudyingAbroad;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class StudyingAbroadActivity extends BaseActivity {

    private ListView studyingAbroadList;
    private ImageView mBack;
    /**
     * Page number sent as "cup"; mRunnable sends the current value and increments it afterwards
     * whatever the result, so the first request asks for page 0.
     */
    private int pageIndex = 0;
    /**
     * True while no country page request is in flight. onScroll clears it before starting
     * mRunnable, and SimpleHandler sets it back only after a page is added, so a failed or empty
     * reply leaves further loads off.
     */
    private boolean finish = true;
    // dialog
    private Dialog mProgressDialog;

    // 获取广告新
    private static final int GET_BANNER_IMAGES_SUCCESS = 0x00000100; // 广告信息读取成功



    /**
     * One map per ad that has a non-blank wide URL, holding "url" and "link". The gallery adapter,
     * the dots and the click handler all index it, so its indexes need not match those of urls.
     */
    public List<HashMap<String, String>> list;
    Uri uri;
    Intent intent;
    public List<AdInfo> urls;
    public GuideGallery images_ga;
    // 图片缓存
    // key:url，value：Bitmap
    public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
    // 当前的位置
    private int position = 0;
    private Thread timeThread = null;
    /**
     * Cleared to ask the watcher thread to release a paused ImageTimerTask; the watcher sets it
     * back to true on each pass. Once the task exists, it is written under the task's monitor.
     */
    public volatile boolean timeFlag = true;
    /**
     * Set only in onDestroy; it makes loadData return early and ends the watcher loop after its
     * current sleep.
     */
    private boolean isExit = false;
    private ImageAdapter bannerAdapter;
    /**
     * Created by loadData; its monitor guards timeFlag and its own timeCondition between the
     * watcher, the Timer thread and the lifecycle callbacks.
     */
    public ImageTimerTask timeTaks = null;
    HashMap<String, String> hashmap;
    /**
     * Set to the activity in loadData; ImageAdapter and its download task cast it back to reach
     * imagesCache and changePointView, so the adapter must be built after loadData sets it.
     */
    Context context;

    int gallerypisition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.studying_abroad_layout);

        initilization();
        initTopReturn(this, null);
        initTopMenu(this, "xuexi");

    }

    /**
     * Wires the country list and starts the banner request. The first country page is started by
     * the scroll listener instead: with no rows, 0 + 0 equals the row count of 0.
     */
    private void initilization() {

        studyingAbroadList = (ListView) findViewById(R.id.lv_studying_abroad_list);

        // listView加载时显示ProgressDialog
        mProgressDialog = createProgressDialog(this);

        // ListView item不显示分隔线
        studyingAbroadList.setDividerHeight(0);

        studyingAbroadList.setOnScrollListener(scrollListener);

        studyingAbroadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplication(), StudyingAbroadDetailActivity.class);
                // The detail screen receives the row's displayed name plus the country code kept
                // in the name view's tag.
                TextView country_name = (TextView) ((LinearLayout) view).findViewById(R.id.tv_studying_abroad_list_item_country_name);
                intent.putExtra("country_name", country_name.getText().toString());
                intent.putExtra("country_code", country_name.getTag().toString());
                startActivity(intent);
            }
        });

        // Dismissed by SimpleHandler when a country page reply or failure arrives, not by the
        // banner reply.
        showProgressDialog(mProgressDialog);

        Thread t = new Thread(mRunnable4LoadBanner);
        t.start();
    }

    /**
     * Rebuilds list from scratch and drops each ad with a blank wide URL: for ads A (no URL), B
     * and C, list holds B at 0 and C at 1.
     */
    public void initData(List<AdInfo> urls) {
        this.urls = urls;
        list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < urls.size(); i++) {
            AdInfo adinfo = urls.get(i);
            if (StringUtils.isNotBlank(adinfo.getWide_url())) {
                String url = ImageUtils.getImageUrl(adinfo.getWide_url());
                hashmap = new HashMap<String, String>();
                hashmap.put("url", url);
                hashmap.put("link", adinfo.getWide_link());
                list.add(hashmap);
            }
        }
    }

    /**
     * Runs on the main thread from SimpleHandler. Order matters: context and list must be set
     * before init builds the adapter, and the task must exist before the watcher synchronizes on
     * it.
     */
    private void loadData(List<AdInfo> infos) {
        // A banner reply after onDestroy must not schedule on the cancelled Timer.
        if (isExit) {
            return;
        }
        context = this;
        initData(infos);
        init();

        // The first run comes after 5 s, then every 5 s. The task's timeCondition starts false, so
        // a run waits until the watcher releases it. If onResume has already cleared timeFlag, the
        // watcher's first pass at about 1.5 s does this, before the first run.
        timeTaks = new ImageTimerTask();
        // 每隔5秒执行一次广告切换
        autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);
        // Every 1.5 s the watcher turns a cleared timeFlag into one release of the task
        // (timeCondition true plus notifyAll), then sets timeFlag again. The check and the set
        // happen under the same monitor the task waits on.
        timeThread = new Thread() {
            public void run() {
                while (!isExit) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 当timeFlag = true时，说明广告进行正常切换
                    // 广告在播放下一个的过程中，timeFlag会被改为false,所以循环执行，只要广告播放了
                    // timeFlag就会是false
                    // 当timeFlag=false时，说明用户手动的去滑动广告，所以不执行switch
                    // 该循环又每隔1.5秒去把timeFlag改为true
                    synchronized (timeTaks) {
                        if (!timeFlag) {
                            timeTaks.timeCondition = true;
                            timeTaks.notifyAll();
                        }
                        timeFlag = true;
                    }
                }
            }
        };
        timeThread.start();
    }

    /**
     * Needs list to be built; with an empty list the adapter reports no items and no dots are
     * added.
     */
    private void init() {
        Bitmap loadFailedPicture = BitmapFactory.decodeResource(getResources(),
                R.drawable.ok_03);
        // The fallback image shares the cache with downloads under a key that is not a URL;
        // getView uses it on every cache miss.
        imagesCache.put("background_non_load", loadFailedPicture);

        images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
        // timeFlag and timeCondition go in as booleans, so the gallery gets copies of their
        // current values, and later writes to the fields do not reach it through these arguments.
        images_ga.setActivity(this, autoGalleryHandler, timeFlag, timeCondition);
        bannerAdapter = new ImageAdapter(list);
        images_ga.setAdapter(bannerAdapter);

        LinearLayout gallery_point_linear;
        gallery_point_linear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        // One dot per entry in list, so dot i matches folded gallery index i; the first starts
        // highlighted, matching position 0.
        for (int i = 0; i < list.size(); i++) {
            ImageView pointImageView = new ImageView(this);
            if (i == 0) {
                pointImageView.setBackgroundResource(R.drawable.feature_point_cur);
            } else {
                pointImageView.setBackgroundResource(R.drawable.feature_point);
            }
            gallery_point_linear.addView(pointImageView);
        }

        images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the raw gallery position; folded by list size it is the ad shown, whose
                // link opens. An ad without a link opens nothing.
                String link = list.get(arg2 % list.size()).get("link");
                if (StringUtils.isNotBlank(link)) {
                    uri = Uri.parse(link);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

            }
        });
    }

    // 处理图片加载完成和定时切换的UI更新
    final Handler autoGalleryHandler = new Handler() {
        // what 0 redraws the banner after a download has been cached; what 1 selects the position
        // the Timer task computed. Both run on the main thread, where views may be touched.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    bannerAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    int gallerypisition = msg.getData().getInt("pos");
                    images_ga.setSelection(gallerypisition);
                    break;
            }
        }
    };

    /**
     * Moves the highlight from the dot at position to the dot at cur: going from dot 2 to dot 0 of
     * three resets dot 2, highlights dot 0 and sets position to 0. If either index has no dot,
     * nothing changes, including position.
     */
    public void changePointView(int cur) {
        LinearLayout gallery_point_linear;
        gallery_point_linear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        View view = gallery_point_linear.getChildAt(position);
        View curView = gallery_point_linear.getChildAt(cur);
        if (view != null && curView != null) {
            ImageView pointView = (ImageView) view;
            ImageView curPointView = (ImageView) curView;
            pointView.setBackgroundResource(R.drawable.feature_point);
            curPointView.setBackgroundResource(R.drawable.feature_point_cur);
            position = cur;
        }
    }

    /**
     * 初始化适配器
     *
     */
    class ImageAdapter extends BaseAdapter {
        private List<String> imageUrls;
        // 可以创建ViewHolder,用来优化listView
        ImageView imageView;
        private List<HashMap<String, String>> list;

        public ImageAdapter(List<HashMap<String, String>> list) {
            this.list = list;
        }

        // 设置重复利用
        @Override
        public int getCount() {
            // Reports a near-endless count so the gallery can keep scrolling forward; every lookup
            // folds the position back with position % list.size(). With three images, position 7
            // shows index 1. An empty list reports no items, so the modulo is never reached.
            return list.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position % list.size());
        }

        @Override
        public long getItemId(int position) {
            // The raw, unfolded position, so the same ad gets a different id on each lap.
            return position;
        }

        // ImageAdapter的关键，控制项的样式内容，直接返回 imageview实例
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both branches look up the Bitmap by the folded entry's URL. On a miss they show the
            // fallback image and start a download, which later refreshes the adapter so the view
            // is rebuilt from the cache. Downloads in flight are not tracked, so repeated misses
            // for one URL start repeated tasks.
            Bitmap b;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_image_header, null);
                Gallery.LayoutParams params = new Gallery.LayoutParams(
                        Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);

                b = ((StudyingAbroadActivity) context).imagesCache.get(list.get(position % list.size()).get("url"));
                if (b == null) {
                    b = ((StudyingAbroadActivity) context).imagesCache.get("background_non_load");
                    LoadImageTask loadImageTask = new LoadImageTask(convertView);
                    loadImageTask.execute(list.get(position % list.size()).get("url"));
                }
                convertView.setTag(imageUrls);
            } else {
                // A recycled view looks up its Bitmap in the cache by URL and shows the placeholder
                // until LoadImageTask has stored the download.
                b = ((StudyingAbroadActivity) context).imagesCache.get(list.get(position % list.size()).get("url"));
                if (b == null) {
                    b = ((StudyingAbroadActivity) context).imagesCache.get("background_non_load");
                    new LoadImageTask(convertView).execute(list.get(position % list.size()).get("url"));
                }
            }
            imageView = (ImageView) convertView
                    .findViewById(R.id.gallery_image);
            imageView.setImageBitmap(b);

            // FIT_XY stretches the image to the view's bounds whatever its aspect ratio; the dot
            // for the folded index is then highlighted.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ((StudyingAbroadActivity) context).changePointView(position % list.size());

            return convertView;
        }

        /**
         * Downloads one banner image; params[0] is its URL, which is also its cache key.
         */
        class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
            private View resultView;

            LoadImageTask(View result) {
                resultView = result;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Tags the view with the Bitmap, or with null after a failure; the shown image
                // comes from the cache refresh, not from this tag.
                resultView.setTag(result);
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap image = null;
                InputStream is;

                // On any exception the trace is printed and null is returned. Nothing is cached
                // and no refresh is sent, so the fallback image stays until a later getView
                // retries.
                try {
                    URL url = new URL(params[0]);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    image = BitmapFactory.decodeStream(is);
                    is.close();
                    final String key = params[0];
                    final Bitmap loaded = image;
                    // imagesCache is a plain HashMap, so the put is posted to the main thread,
                    // where getView reads it. It is queued on the same handler ahead of the what-0
                    // message, so the entry exists when notifyDataSetChanged rebuilds the views. A
                    // null from decodeStream is stored as null, which still reads as a miss.
                    autoGalleryHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((StudyingAbroadActivity) context).imagesCache.put(key, loaded);
                        }
                    });
                    Message m = new Message();
                    m.what = 0;
                    autoGalleryHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return image;
            }
        }
    }

    /**
     * 图片的自动轮转
     *
     */
    Timer autoGallery = new Timer();
    public volatile boolean timeCondition = true;

    /**
     * Moves the banner on by one. It runs on the Timer's single thread, so while one run waits, no
     * later run starts.
     */
    class ImageTimerTask extends TimerTask {
        /**
         * Separate from the activity's timeCondition. It starts false, is cleared by onPause, and
         * is set by the watcher or by onDestroy.
         */
        protected boolean timeCondition;

        @Override
        public void run() {
            synchronized (this) {
                // wait releases the monitor until notifyAll comes from the watcher or onDestroy,
                // and the flag is checked again after each wake-up. An interrupt is cleared and
                // the wait resumes.
                while (!timeCondition) {
                    try {
                        Thread.sleep(100);
                        wait();
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                }
            }
            try {
                // A raw position, not folded: from selection 4 it asks for 5, and the adapter's
                // modulo maps that to an ad, so rotation moves forward.
                gallerypisition = images_ga.getSelectedItemPosition() + 1;
                Message msg = new Message();
                Bundle date = new Bundle();
                date.putInt("pos", gallerypisition);
                msg.setData(date);
                msg.what = 1;
                autoGalleryHandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears timeFlag so the watcher releases a task paused by onPause within about 1.5 s. Before
     * the banner arrives there is no task to lock; the cleared flag then lets the watcher's first
     * pass release the new task.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (timeTaks != null) {
            synchronized (timeTaks) {
                timeFlag = false;
            }
        } else {
            timeFlag = false;
        }
    }

    /**
     * Blocks the next timer run at its wait loop; a run already past the loop still sends its
     * position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timeTaks != null) {
            timeTaks.timeCondition = false;
        }
    }

    /**
     * isExit ends the watcher and makes a late banner reply return early; cancel stops further
     * runs; the notify wakes a run parked in wait so the Timer thread can finish. A woken run
     * still sends its position message.
     */
    @Override
    protected void onDestroy() {
        isExit = true;
        autoGallery.cancel();
        if (timeTaks != null) {
            synchronized (timeTaks) {
                timeTaks.timeCondition = true;
                timeTaks.notifyAll();
            }
        }
        super.onDestroy();
    }





    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };


    /**
     * 滚动条监听，实现下拉加载
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // pos is one past the last visible row, so pos equal to the row count means the list
            // is at its end. The check and the reset of finish both happen on the main thread, so
            // reaching the end starts one request.
            int pos = firstVisibleItem + visibleItemCount;
            int page = pos / 10;
            page += 1;
            if (pos == totalItemCount && finish) {
                finish = false;
                Thread cThread = new Thread(mRunnable);
                cThread.start();
            }
        }
    };

    //获取数据线程
    private Runnable mRunnable = new Runnable() {
        // Runs on a worker thread. It sends what 48 with the raw response, or -1 for a blank one,
        // and SimpleHandler parses it on the main thread.
        @Override
        public void run() {

            Map<String, String> params = HttpUtils.getCommonMap("cglx.getCountryList");
            params.put("cup", String.valueOf(pageIndex));
            String respStr = HttpUtils.post(params);
            pageIndex++;

            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(respStr)) {
                msg.what = 48;
                msg.obj = respStr;
            } else {
                msg.what = -1;
            }

            mHandler.sendMessage(msg);
        }
    };


    //获取Banner图线程
    Runnable mRunnable4LoadBanner = new Runnable() {
        // Only a reply with respCode "490200" and non-blank respData is sent as
        // GET_BANNER_IMAGES_SUCCESS. SimpleHandler has no case for -2 (parse error), -3 (blank
        // reply) or the default what of 0 for any other reply, so in those cases no banner is set
        // up.
        @Override
        public void run() {
            Looper.prepare();
            Map<String, String> bannerMap = HttpUtils.getCommonMap("ad.getAdListByPositionId");
            bannerMap.put("b", "402881524d8f2a42014d8f54b3300009");
            String bannerResp = HttpUtils.post(bannerMap);
            Message msg = mHandler.obtainMessage();
            if (StringUtils.isNotBlank(bannerResp)) {
                try {
                    JSONObject jObj = JSONObject.parseObject(bannerResp);
                    if (jObj != null) {
                        String respCode = jObj.getString("respCode");
                        String infoStr = jObj.getString("respData");
                        if (StringUtils.equals("490200", respCode) && StringUtils.isNotBlank(infoStr)) {
                            List<AdInfo> bannerInfos = JSON.parseArray(infoStr, AdInfo.class);
                            msg.what = GET_BANNER_IMAGES_SUCCESS;
                            msg.obj = bannerInfos;
                        }
                    }
                } catch (Exception e) {
                    Log.e("StudyingAbroadActivity", "error:" + e.getMessage(), e);
                    msg.what = -2;
                }

            } else {
                msg.what = -3;
            }
            mHandler.sendMessage(msg);
            Looper.myLooper().quit();
            Looper.loop();

        }
    };


    /**
     * Static, holding the activity through a weak reference, so queued replies do not keep a
     * finished activity reachable; a reply arriving after the activity is collected is dropped.
     */
    private static class SimpleHandler extends Handler {
        WeakReference<StudyingAbroadActivity> mActivity;

        SimpleHandler(StudyingAbroadActivity activity) {
            this.mActivity = new WeakReference<StudyingAbroadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final StudyingAbroadActivity curr = mActivity.get();
            if (curr == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    curr.mProgressDialog.dismiss();
                    curr.showToast("获取数据失败");
                    break;
                case GET_BANNER_IMAGES_SUCCESS: //获取头部广告图片成功
                    List<AdInfo> infos = (List<AdInfo>) msg.obj;
                    curr.loadData(infos);
                    break;
                case 48:
                    // The country page reply. A parse failure or an empty page shows a toast. Rows
                    // arrive only with respCode "490200": the first page creates the adapter and
                    // later pages are appended, and only then is finish set back to true.
                    curr.mProgressDialog.dismiss();
                    JSONObject jObj;
                    try {
                        jObj = JSONObject.parseObject(msg.obj.toString());
                    } catch (Exception e) {
                        curr.showToast("获取数据失败");
                        break;
                    }
                    String respCode = jObj.getString("respCode");
                    if (StringUtils.equals("490200", respCode)) {
                        JSONArray jsonArray = jObj.getJSONArray("respData");

                        if (jsonArray == null || jsonArray.size() == 0) {
                            curr.showToast("暂无数据");
                            // Returns instead of breaking, so super.handleMessage is skipped and
                            // finish stays false.
                            return;
                        }
                        List<StudyingAbroad> studyingAbroadList = JSON.parseArray(jsonArray.toString(), StudyingAbroad.class);
                        if (curr.studyingAbroadList.getAdapter() == null) {
                            StudyingAbroadAdapter adapter = new StudyingAbroadAdapter(curr, studyingAbroadList);
                            curr.studyingAbroadList.setAdapter(adapter);
                            curr.finish = true;
                        } else {
                            StudyingAbroadAdapter adapter = (StudyingAbroadAdapter) curr.studyingAbroadList.getAdapter();
                            adapter.addData(studyingAbroadList);
                            curr.finish = true;
                        }
                    }

                    break;

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so messages sent from worker
     * threads are handled there.
     */
    private Handler mHandler = new SimpleHandler(this);
}
