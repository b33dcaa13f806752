/*
 * A screen with three tab pages and a keyword search. The three pages ("all", "newest", "hottest")
 * are child activities run by a LocalActivityManager; their decor views are shown in a ViewPager,
 * with a sliding cursor image and coloured titles marking the current page. The search builds a
 * fresh ListView and loads pages on a worker thread whenever the list is scrolled to its end.
 * Results come back to a weak-referenced Handler on the main thread. Three fields tie the two
 * threads together: mPageIndex, mFinished and mSearchGeneration, and each search resets all three.
 */
package com.qt49.android.qt49.college;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.adapter.UniversityBlackShotAdapter;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.vo.UniversityBlackShotInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Also the item-click listener of the search result list, opening a detail screen that depends on
 * the clicked item's category.
 */
public class UniversityBlackShotActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "UniversityBlackShotActivity";
    private ViewPager pager;
    // 动画图片
    private ImageView cursor;
    private TextView all;// 全部
    private TextView newest;// 最新
    private TextView heat;// 最热
    private int bmpW;// 动画图片宽度
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    /**
     * Hosts the three page activities; created in onCreate and released in onDestroy.
     */
    private LocalActivityManager manager = null;

    private Context mContext;
    private Dialog mProgressDialog;     // 搜索大学黑帮信息

    private ImageView mBack;            // 返回按钮
    private Button mSearch;
    private EditText mSearchKeyword;

    private LinearLayout mUniversityBlackShots; // 大学黑帮信息搜索结果展示列表
    private ListView mSearchResult;
    private ListView mSearchResult4Type;

    private TabHost tabHost;
    private Button publishUniversityBlackShot;
    private String currentSelectedName;
    private PopupWindow popupWindow;
    private TextView searchType;
    private String currentSelectedTypeName;
    /**
     * Passed as the "type" extra to each page activity when initPagerViewer builds them.
     */
    private int type = -1;
    private int mPageIndex = 0;                 // 默认从第0页（第一页）开始搜索
    /**
     * Gate for scroll-triggered loading. A load runs only while this is true and clears it at
     * once; only a non-empty 0x7F page sets it back to true.
     */
    private boolean mFinished = true;
    /**
     * Counts the searches, so that a page of an earlier search is dropped.
     */
    private int mSearchGeneration = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.university_black_shot_layout);
        mContext = this;
        // The manager must be created and given dispatchCreate before getView calls startActivity
        // on it.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        // Must run before initPagerViewer, because MyOnPageChangeListener reads offset and bmpW in
        // its field initializers when initPagerViewer constructs it.
        InitImageView();
        initTextView();
        initPagerViewer();
        initButton();
        initTopReturn(this, null);
        initTopMenu(this, "xuexi");
        // The search listener already exists here, because the instance initializer that assigns
        // it runs before onCreate.
        initalization();
    }

    @Override
    protected void onDestroy() {
        // The pages go with their host.
        manager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initalization(){
        mUniversityBlackShots = (LinearLayout) findViewById(R.id.ll_university_black_shot_list);
        mSearch = (Button) findViewById(R.id.black_search_button);
        mSearchKeyword = (EditText) findViewById(R.id.et_university_black_shot_keyword);

        // Only dismissed in this code: SimpleHandler dismisses it on every message it handles.
        mProgressDialog = createProgressDialog(UniversityBlackShotActivity.this);

        mSearch.setOnClickListener(listener);
    }

    /**
     * 初始化按钮
     */
    private void initButton() {
        publishUniversityBlackShot = (Button) findViewById(R.id.iv_publish_university_black_shot);
        publishUniversityBlackShot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The intent is built from the application context; the publish screen is started
                // on top of this one.
                Intent intent = new Intent(UniversityBlackShotActivity.this.getApplication(), PublishUniversityBlackShotActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化标题
     */
    private void initTextView() {
        all = (TextView) findViewById(R.id.tv_university_black_shot_all);
        newest = (TextView) findViewById(R.id.tv_university_black_shot_newest);
        heat = (TextView) findViewById(R.id.tv_university_black_shot_heat);

        all.setTextColor(0xFFFA8913);
        // Tracks the selected tab: "1" for "all" and "newest", "2" for "hottest".
        currentSelectedName = "1";

        all.setOnClickListener(new MyOnClickListener(0));
        newest.setOnClickListener(new MyOnClickListener(1));
        heat.setOnClickListener(new MyOnClickListener(2));

    }


    /**
     * 初始化ViewPager
     */
    private void initPagerViewer() {

        pager = (ViewPager) findViewById(R.id.vp_university_black_shot);
        ArrayList<View> list = new ArrayList<View>();


        // 全部
        Intent intent = new Intent(mContext,
                AllUniversityBlackShotActivity.class);
        // Each page activity receives the same type value, which is -1 unless the field is
        // changed.
        intent.putExtra("type", this.type);
        list.add(getView("A", intent));
        // 最新
        Intent intent2 = new Intent(mContext,
                NewestUniversityBlackShotActivity.class);
        intent2.putExtra("type", this.type);
        list.add(getView("B", intent2));
        // 最热
        Intent intent3 = new Intent(mContext,
                HeatUniveristyBlackShotActivity.class);
        intent3.putExtra("type", this.type);
        list.add(getView("C", intent3));
        // The adapter holds the three prebuilt views, so a page's activity is started once here
        // and not again on swipes.
        pager.setAdapter(new MyPagerAdapter(list));
        pager.setCurrentItem(0);
        // Assigning the listener after setCurrentItem(0) means the initial selection does not fire
        // onPageSelected.
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 初始化动画
     */
    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.iv_university_black_shot_cursor);
        // 获取图片宽度
        bmpW = BitmapFactory.decodeResource(getResources(),
                R.drawable.university_black_shot_cursor_02).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // The cursor view is one third of the screen wide, matching one tab.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        cursor.setLayoutParams(params);
        cursor.setScaleType(ImageView.ScaleType.FIT_XY);//填充整个分辨率宽度，拉长宽高
        // Centres the cursor bitmap in its tab. For example, screenW 1080 and bmpW 120 give (360 -
        // 120) / 2 = 120.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // Shifts the bitmap right by offset so it starts centred under the first tab.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    private View getView(String id, Intent intent) {
        // Starts (or reuses) the child activity under this id and returns the root view of its
        // window, which the ViewPager shows as a page.
        return manager.startActivity(id, intent).getDecorView();

    }


    // 基本搜索
    private View.OnClickListener listener;

    {
        // Assigned in an instance initializer, so it is set before onCreate wires it to the search
        // button.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.black_search_button:// 基本信息搜索
                        // Each search discards the previous result list together with its adapter,
                        // so results from two searches never mix.
                        mUniversityBlackShots.removeAllViews();
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mSearchResult = new ListView(UniversityBlackShotActivity.this);
                        mSearchResult.setLayoutParams(lp);
                        mSearchResult.setDividerHeight(0);
                        mUniversityBlackShots.addView(mSearchResult);

                        // Reset for the new search: start again at page 0 and allow a load. The
                        // generation bump makes any request still in flight for the old search
                        // drop its page and its page-index increment.
                        mPageIndex = 0;
                        mFinished = true;
                        mSearchGeneration++;

                        mSearchResult.setOnItemClickListener(UniversityBlackShotActivity.this);

                        mSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // Number of rows up to the bottom of the visible area. When it
                                // equals the total, the list is at its end. An empty list reports
                                // 0 + 0 == 0, which starts the load of page 0.
                                int loadedItem = firstVisibleItem + visibleItemCount;
                                if(loadedItem == totalItemCount && mFinished) {
                                    // Cleared before the thread starts, so further scroll
                                    // callbacks do not start a second load for the same page.
                                    mFinished = false;
                                    Thread t = new Thread(mRunnable);
                                    t.start();
                                }
                            }
                        });
                        break;
                }
            }
        };
    }

    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Snapshot of the search this request belongs to; compared on the main thread to spot
            // a newer search.
            final int generation = mSearchGeneration;
            Map<String, String> params = HttpUtils.getCommonMap("dxhjt.getList");
            String keyword = null;
            // The keyword is read from the EditText on this worker thread. An empty field gives ""
            // and a non-blank keyword is trimmed.
            if(TextUtils.isEmpty(mSearchKeyword.getText())) {
                keyword = "";
            } else {
                keyword = mSearchKeyword.getText().toString().trim();
            }
            // Only a non-blank keyword is Base64-encoded from its default-charset bytes; a blank
            // one is sent as an empty "t".
            if(!StringUtils.isBlank(keyword)) {
                keyword = Base64.encodeToString(keyword.getBytes(), Base64.DEFAULT);
            }
            params.put("t", keyword);
            params.put("d", "1");
            params.put("e", "");
            // The page number is read at send time, so it reflects every increment the main thread
            // has already applied.
            params.put("cup", String.valueOf(mPageIndex));
            // Blocking network call; this is why the runnable is run on its own thread and not on
            // the UI thread.
            String resp = HttpUtils.post(params);
            Message msg = mHandler.obtainMessage();
            // Carries the generation so the handler can drop a 0x7F page from an earlier search.
            msg.arg1 = generation;
            if (StringUtils.isNotBlank(resp)) {
                try {
                    // If respCode does not match, or parsing throws, msg.what keeps its default 0
                    // and the handler only dismisses the dialog.
                    JSONObject j = JSONObject.parseObject(resp);
                    String respCode = j.getString("respCode");
                    String respData = j.getString("respData");
                    // A successful response with data becomes 0x7F carrying the parsed list; one
                    // with blank respData becomes 0x80.
                    if (StringUtils.equals("490200", respCode)) {
                        if (StringUtils.isNotBlank(respData)) {
                            List<UniversityBlackShotInfo> list = JSON.parseArray(respData, UniversityBlackShotInfo.class);
                            msg.what = 0x7F;
                            msg.obj = list;
                        } else {
                            msg.what = 0x80;
                            // An empty page leaves loading disabled, so scrolling to the end does
                            // not request further pages.
                            mFinished = false;
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error:" + ex.getMessage(), ex);
                }
            } else {
                msg.what = -3;
            }
            // The page index advances after every request of the current search, including failed
            // ones, so a retry asks for the next page.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread, so comparing against mSearchGeneration and
                    // incrementing mPageIndex there avoids racing the search listener.
                    if (generation == mSearchGeneration) {
                        mPageIndex++;
                    }
                }
            });
            // Sent after the post to the same Handler, so the page-index increment runs before
            // this message is handled.
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 头标点击监听（切换页卡及标题颜色）
     */
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Page position this title selects: 0 all, 1 newest, 2 hottest.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            // Changing the page also fires onPageSelected, which moves the cursor and sets the
            // same colours.
            pager.setCurrentItem(index);
            if (all == v) {
                all.setTextColor(0xFFFA8913);
                newest.setTextColor(0xFF4E4E4E);
                heat.setTextColor(0xFF4E4E4E);
                currentSelectedName = "1";
            }
            if (newest == v) {
                newest.setTextColor(0xFFFA8913);
                all.setTextColor(0xFF4E4E4E);
                heat.setTextColor(0xFF4E4E4E);
                currentSelectedName = "1";
            }
            if (heat == v) {
                heat.setTextColor(0xFFFA8913);
                newest.setTextColor(0xFF4E4E4E);
                all.setTextColor(0xFF4E4E4E);
                currentSelectedName = "2";
            }
        }
    }

    /**
     * ViewPager定义的响应页面改变的监听器
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance between the cursor's positions in adjacent tabs: two margins plus the bitmap.
         * With offset 120 and bmpW 120 this is 360, one third of a 1080-pixel screen.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        /**
         * Distance from tab one to tab three: twice one, 720 in the same example.
         */
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            // Builds a slide from the cursor's old position (taken from currIndex) to the new one.
            // For example, going from page 0 to page 2 animates from offset to two.
            switch (arg0) {
                case 0:
                    if (1 == currIndex) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (2 == currIndex) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    currentSelectedName = "1";
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    currentSelectedName = "1";
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    currentSelectedName = "2";
                    break;
            }
            // Updated after the animation is chosen, because the switch above needs the previous
            // page to pick the start position.
            currIndex = arg0;
            // Keeps the cursor at its end position; the animation does not move the view itself.
            animation.setFillAfter(true);// 结束时停留在最后一帧
            animation.setDuration(300);
            cursor.startAnimation(animation);// 移动动画图片

            // Recolours the titles so that the selected page is orange and the others grey.
            if (currIndex == 0) {
                all.setTextColor(0xFFFA8913);
                newest.setTextColor(0xFF4E4E4E);
                heat.setTextColor(0xFF4E4E4E);
            }
            if (1 == currIndex) {
                newest.setTextColor(0xFFFA8913);
                all.setTextColor(0xFF4E4E4E);
                heat.setTextColor(0xFF4E4E4E);
            }
            if (2 == currIndex) {
                heat.setTextColor(0xFFFA8913);
                newest.setTextColor(0xFF4E4E4E);
                newest.setTextColor(0xFF4E4E4E);
            }

        }

    }

    public class MyPagerAdapter extends PagerAdapter {
        /**
         * The three page views, in pager order; each position always maps to the same view.
         */
        List<View> list = new ArrayList<View>();

        public MyPagerAdapter(ArrayList<View> list) {
            this.list = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pViewPager = ((ViewPager) container);
            // Only detaches the view from the pager; the list keeps it, so instantiateItem can add
            // it again.
            pViewPager.removeView(list.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the key, so identity is the match.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pViewPager = ((ViewPager) container);
            // Re-adds the stored view rather than building a new one; the view is also returned as
            // the page key.
            pViewPager.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Expects each row to be a LinearLayout containing the category TextView.
        LinearLayout ll = (LinearLayout) view;
        TextView categoryName = (TextView) ll.findViewById(R.id.tv_university_black_shot_item_category_name);
        // The category label picks the detail screen: video, text or picture. More than one check
        // can match only if the label matches more than one string.
        if ("视频".equals(categoryName.getText())) {
            Intent intent = new Intent(getApplication(), VideoOfUniversityBlackShotActivity.class);
            // The row's TextView tag holds the item id, passed on as "university_black_shot_id".
            intent.putExtra("university_black_shot_id", categoryName.getTag().toString());
            startActivity(intent);
        }
        if ("文字".equals(categoryName.getText())) {
            Intent intent = new Intent(getApplication(), CharacterOfUniversityBlackShotActivity.class);
            intent.putExtra("university_black_shot_id", categoryName.getTag().toString());
            startActivity(intent);
        }
        if ("图片".equals(categoryName.getText())) {
            Intent intent = new Intent(getApplication(), PictureOfUniversityBlackShotActivity.class);
            intent.putExtra("university_black_shot_id", categoryName.getTag().toString());
            startActivity(intent);
        }
    }

    private static class SimpleHandler extends Handler {

        /**
         * Weak reference, so pending messages do not keep a destroyed activity alive.
         */
        WeakReference<UniversityBlackShotActivity> mActivity;

        SimpleHandler(UniversityBlackShotActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, the message is ignored.
            UniversityBlackShotActivity curr = mActivity.get();
            if (curr == null) {
                return;
            }
            // The dialog is dismissed for every message, whatever its code.
            curr.destoryProgressDialog(curr.mProgressDialog);
            // Codes: -3 means no response body, -2 is an internal error, 0x7F is a page of
            // results, 0x80 is an empty result, and 0x8B is a page for the type list.
            switch (msg.what) {

                case -3:
                    // 网络不通或繁忙
                    curr.showToast(curr.getString(R.string.network_not_connect_or_busy));
                    break;
                case -2:
                    // 系统内部错误
                    curr.showToast(curr.getString(R.string.system_inner_error));
                    break;
                case 0x7F: {
                    // 黑帮信息; a page of an earlier search is dropped.
                    if (msg.arg1 != curr.mSearchGeneration) {
                        break;
                    }
                    // Only a non-empty list re-enables loading; an empty or null list leaves
                    // mFinished false.
                    List<UniversityBlackShotInfo> list = (List<UniversityBlackShotInfo>) msg.obj;
                    if(list != null && list.size() > 0) {
                        // The first page creates the adapter and later pages are appended to it. A
                        // new search starts with a fresh ListView, which has no adapter.
                        if(curr.mSearchResult.getAdapter() == null) {
                            UniversityBlackShotAdapter adapter = new UniversityBlackShotAdapter(curr, list);
                            curr.mSearchResult.setAdapter(adapter);
                        } else {
                            UniversityBlackShotAdapter adapter = (UniversityBlackShotAdapter) curr.mSearchResult.getAdapter();
                            adapter.addData(list);
                        }
                        curr.mFinished = true;
                    }
                    break;
                }
                case 0x80:
                    curr.showToast(curr.getString(R.string.not_data_for_result));
                    break;
                case 0x8B:
                    if (curr.mSearchResult4Type != null) {
                        // A null page disables loading and returns early, skipping
                        // super.handleMessage.
                        if (msg.obj == null) {
                            curr.mFinished = false;
                            return;
                        } else {
                            // On page 0 the existing rows are cleared before the new ones are
                            // appended, so a fresh query replaces old results.
                            if(curr.mPageIndex == 0) {
                                if(curr.mSearchResult4Type.getAdapter() != null) {
                                    UniversityBlackShotAdapter adapter = (UniversityBlackShotAdapter) curr.mSearchResult4Type.getAdapter();
                                    adapter.removeAll();
                                }
                            }
                            List<UniversityBlackShotInfo> list = (List<UniversityBlackShotInfo>) msg.obj;
                            if (curr.mSearchResult4Type.getAdapter() == null) {
                                UniversityBlackShotAdapter adapter = new UniversityBlackShotAdapter(curr, list);
                                curr.mSearchResult4Type.setAdapter(adapter);
                            } else {
                                UniversityBlackShotAdapter adapter = (UniversityBlackShotAdapter) curr.mSearchResult4Type.getAdapter();
                                adapter.addData(list);
                            }
                            curr.mFinished = true;
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Built during instance initialization, on the thread that constructs the activity, so
     * messages are handled on that thread's looper.
     */
    Handler mHandler = new SimpleHandler(UniversityBlackShotActivity.this);
}
