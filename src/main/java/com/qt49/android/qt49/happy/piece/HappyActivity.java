/*
 * Shows three category pages (piece, picture, video) in one swipeable ViewPager, each page being
 * the window of a child activity hosted through a LocalActivityManager. The manager must be
 * created and given the saved state before init builds the pages, because each page is started
 * through it; onDestroy passes the destroy on to it. The three header TextViews act as tabs: a tap
 * moves the pager to that tab's index, and any page change, by tap or swipe, restyles the header
 * so the current tab is highlighted and the other two are plain.
 */
package com.qt49.android.qt49.happy.piece;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;

import java.util.ArrayList;
import java.util.List;

public class HappyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Owns the child activities behind the pages; created in onCreate, used by getView, and told
     * to destroy its children in onDestroy.
     */
    LocalActivityManager manager = null;
    TabHost tabHost = null;
    private TextView mPiece;
    private TextView mPicture;
    private TextView mVideo;
    private ViewPager mViewPager;
    private ImageView mBack;
    private Context mContext;
    private int offset = 0;
    /**
     * Index of the last page reported by onPageSelected; starts at 0 to match the first page
     * shown.
     */
    private int currIndex = 0;
    private int bmpW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happy_new_activity_layout);

        mContext = this;

        // With single mode on, the manager keeps at most one hosted child resumed at a time.
        manager = new LocalActivityManager(this, true);
        // Must run before any startActivity call so children can be restored from the saved
        // bundle.
        manager.dispatchCreate(savedInstanceState);

        // Runs after setContentView, because init looks up its views in that layout.
        init();
    }

    @Override
    protected void onDestroy() {
        // The pages go with their host.
        manager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void init() {

        // 获取头部元素
        mPiece = (TextView) findViewById(R.id.category_piece);
        mPicture = (TextView) findViewById(R.id.category_picture);
        mVideo = (TextView) findViewById(R.id.category_video);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // 返回按钮
        mBack = (ImageView) findViewById(R.id.common_back_view);

        // Highlights the first tab up front, since the pager starts on page 0 and onPageSelected
        // is not called for the initial item.
        mPiece.setBackgroundResource(R.drawable.header_category_background4_selected_piece);
        mPiece.setTextColor(0xFF4B92D5);

        // Each index matches the page's position in the list built by initPager: 0 piece, 1
        // picture, 2 video.
        mPiece.setOnClickListener(new MyOnClickListener(0));
        mPicture.setOnClickListener(new MyOnClickListener(1));
        mVideo.setOnClickListener(new MyOnClickListener(2));

        // The back button goes to the activity's own onClick, not to a MyOnClickListener.
        mBack.setOnClickListener(this);

        initPager();
    }

    /**
     * 初始化ViewPager.
     */
    private void initPager() {
        List<View> list = new ArrayList<View>();
        Intent mIntent;

        // The order of the adds fixes the page indices that the tab listeners and onPageSelected
        // switch on.
        mIntent = new Intent(mContext, CategoryPieceActivity.class);
        list.add(getView("piece", mIntent));

        mIntent = new Intent(mContext, CategoryPictureActivity.class);
        list.add(getView("picture", mIntent));

        mIntent = new Intent(mContext, CategoryVideoActivity.class);
        list.add(getView("video", mIntent));

        mViewPager.setAdapter(new MyPagerAdapter(list));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Starts the child activity under the given id and returns its decor view to serve as the
     * page; the ids must be distinct, because the manager keys its children by id.
     */
    private View getView(String id, Intent intent) {
        return manager.startActivity(id, intent).getDecorView();
    }

    /**
     * ViewPage适配器
     */
    private class MyPagerAdapter extends PagerAdapter {
        /**
         * Holds the same list built in initPager; a page's position is its index here.
         */
        List<View> list = new ArrayList<View>();

        public MyPagerAdapter(List<View> list) {
            this.list = list;
        }

        /**
         * Only detaches the view from the pager; the child activity stays alive in the manager, so
         * instantiateItem can add the same view back later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(list.get(position));
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null means the adapter keeps no state of its own across configuration changes.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Tab tap handler bound to one fixed page index.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // If this changes the page, onPageSelected also fires and applies the same styling; if
            // the tab is already current, ViewPager sends no selection event, so the switch below
            // still restyles.
            mViewPager.setCurrentItem(index);
            // The chosen tab gets a highlight background and 0xFF4B92D5 text (opaque ARGB), and
            // the other two get no background and opaque white text; the middle tab uses a plain
            // white background instead of a drawable.
            switch (index) {
                case 0: {
                    mPiece.setBackgroundResource(R.drawable.header_category_background4_selected_piece);
                    mPiece.setTextColor(0xFF4B92D5);
                    mPicture.setBackground(null);
                    mPicture.setTextColor(0xFFFFFFFF);
                    mVideo.setBackground(null);
                    mVideo.setTextColor(0xFFFFFFFF);
                    break;
                }
                case 1: {
                    mPicture.setBackgroundColor(0xFFFFFFFF);
                    mPicture.setTextColor(0xFF4B92D5);
                    mPiece.setBackground(null);
                    mPiece.setTextColor(0xFFFFFFFF);
                    mVideo.setBackground(null);
                    mVideo.setTextColor(0xFFFFFFFF);
                    break;
                }
                case 2: {
                    mVideo.setBackgroundResource(R.drawable.header_category_background4_selected_video);
                    mVideo.setTextColor(0xFF4B92D5);
                    mPiece.setBackground(null);
                    mPicture.setBackground(null);
                    mPicture.setTextColor(0xFFFFFFFF);
                    mPiece.setTextColor(0xFFFFFFFF);
                    break;
                }
            }
        }
    }

    /**
     * Keeps the header in step with the pager when the page changes by a swipe or by
     * setCurrentItem.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Receives the new page index; it repeats the same three-way styling as MyOnClickListener
         * so both paths leave the header identical.
         */
        @Override
        public void onPageSelected(int index) {
            System.out.println(mVideo.getCurrentTextColor());
            System.out.println(mVideo.getBackground());
            System.out.println(mVideo.getDrawingCacheBackgroundColor());
            switch (index) {
                case 0: {

                    mPiece.setBackgroundResource(R.drawable.header_category_background4_selected_piece);
                    mPiece.setTextColor(0xFF4B92D5);
                    mPicture.setBackground(null);
                    mPicture.setTextColor(0xFFFFFFFF);
                    mVideo.setBackground(null);
                    mVideo.setTextColor(0xFFFFFFFF);
                    break;
                }
                case 1: {
                    mPicture.setBackgroundColor(0xFFFFFFFF);
                    mPicture.setTextColor(0xFF4B92D5);
                    mPiece.setBackground(null);
                    mPiece.setTextColor(0xFFFFFFFF);
                    mVideo.setBackground(null);
                    mVideo.setTextColor(0xFFFFFFFF);
                    break;
                }
                case 2: {
                    mVideo.setBackgroundResource(R.drawable.header_category_background4_selected_video);
                    mVideo.setTextColor(0xFF4B92D5);
                    mPiece.setBackground(null);
                    mPicture.setBackground(null);
                    mPicture.setTextColor(0xFFFFFFFF);
                    mPiece.setTextColor(0xFFFFFFFF);
                    break;
                }
            }

            currIndex = index;
            Animation animation = new TranslateAnimation(100, 100, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back view registers this activity as its listener; back closes the activity and
        // its hosted pages.
        switch (v.getId()) {
            case R.id.common_back_view:
                this.finish();
                break;
        }
    }

}
