/*
 * Hosts three embedded list screens (all, newest, hot) as pages of a ViewPager, each started
 * through a LocalActivityManager and shown by its window's decor view. Three tab labels and a
 * cursor image track the selected page. Tapping a label moves the pager, and
 * MyOnPageChangeListener then recolors the labels and slides the cursor between precomputed x
 * positions. The manager receives dispatchCreate before the pages are started and dispatchDestroy
 * when this activity is destroyed. Separate buttons open the search, publish and piece screens.
 */
package com.qt49.android.qt49.happy;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 首页面
 * @Class HappyActivity
 */
public class HappyActivity extends BaseActivity implements View.OnClickListener {

		private Button mHappyPublish;  // 发布精彩按钮
		private Button mHappySearch;  // 搜索按钮
		
		/**
		 * Kept so that initPagerViewer can build the intents for the embedded screens.
		 */
		private Context mContext;
	    /**
	     * 模拟activity管理器
	     */
	    LocalActivityManager manager = null;
	    /**
	     * tabhost
	     */
	    TabHost tabHost = null;
	    /**
	     * ViewPager
	     */
	    ViewPager pager;
	    /**
	     * 底部滚动条
	     */
	    private ImageView cursor;
	    TextView all;
	    TextView newest;
	    TextView hot;
	    /**
	     * 左右滚动条的位置
	     */
	    private int offset = 0;
	    private int currIndex = 0;// 当前页卡编号
	    /**
	     * Width in pixels of the cursor bitmap; together with offset it sets how far the cursor
	     * moves per page.
	     */
	    private int bmpW;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.happy_index_layout);
			mContext = this;
			// 实例化LocalActivityManager
            manager = new LocalActivityManager(this, true);
            // 必须先执行dispatchCreate()方法进行恢复操作.
            manager.dispatchCreate(savedInstanceState);
			// Must come after dispatchCreate, because initPagerViewer starts the embedded
			// activities through the manager.
			initilization();
		}

		@Override
		protected void onDestroy() {
			// The pages go with their host.
			manager.dispatchDestroy(isFinishing());
			super.onDestroy();
		}
	    
	    
	
		private void initilization() {
			mHappyPublish = (Button) findViewById(R.id.bt_happy_publish);
			mHappySearch = (Button) findViewById(R.id.bt_happy_search);
			
			mHappyPublish.setOnClickListener(this);
			mHappySearch.setOnClickListener(this);
			findViewById(R.id.bt_happy_piece).setOnClickListener(this);
			// Must run before initPagerViewer, because MyOnPageChangeListener reads offset and
			// bmpW in its field initializers when it is constructed there.
			InitImageView();
			initTextView();
			initPagerViewer();
			initTopReturn(this, null);
			initTopMenu(this, "le");
		}
	    
	     
	    private void initTextView() {
	        all = (TextView) findViewById(R.id.tv_happy_all_video);
	        newest = (TextView) findViewById(R.id.tv_happy_newest_topic);
	        hot = (TextView) findViewById(R.id.tv_happy_hot_topic);
	        
	        // The all label starts in the selected color to match page 0, the first page shown.
	        all.setTextColor(0xfffa8913);
	        all.setOnClickListener(new MyOnClickListener(0));
	        newest.setOnClickListener(new MyOnClickListener(1));
	        hot.setOnClickListener(new MyOnClickListener(2));
	    }
	    
	    
	    /**
	     * 初始化ViewPager
	     */
	    private void initPagerViewer() {
	    	
	    	pager = (ViewPager) findViewById(R.id.vp_happy);
	        // The order in which views are added fixes page indices 0, 1 and 2, which must match
	        // the MyOnClickListener indices and the cases in onPageSelected.
	        ArrayList<View> list = new ArrayList<View>();
	        
	        Intent intent=new Intent(mContext, AllVideoActivity.class);
	        // The ids A, B and C tell the three embedded activities apart inside the manager.
	        list.add(getView("A", intent));
	        Intent intent2=new Intent(mContext, NewestVideoActivity.class);
	        list.add(getView("B", intent2));
	        Intent intent3=new Intent(mContext, HotVideoActivity.class);
	        list.add(getView("C", intent3));
	        
	        pager.setAdapter(new MyPagerAdapter(list));
	        pager.setCurrentItem(0);
	        pager.setOnPageChangeListener(new MyOnPageChangeListener());
	    }
	     
	    private void InitImageView() {
	        cursor = (ImageView) findViewById(R.id.iv_happy_cursor);
	        bmpW = BitmapFactory.decodeResource(getResources(),
	                R.drawable.settings_message_cursor_02).getWidth();// 获取图片宽度
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int screenW = dm.widthPixels;// 获取分辨率宽度
	       
	        // Centers the cursor within one third of the screen: for a 1080-pixel width and a
	        // 120-pixel bitmap, 1080 / 3 = 360, (360 - 120) / 2 = 120.
	        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
	        Matrix matrix = new Matrix();
	        matrix.postTranslate(offset, 0);
	        cursor.setImageMatrix(matrix);// 设置动画初始位置
	    }
	 
	    /**
	     * One instance per label, each holding the page index that the label selects.
	     */
	    public class MyOnClickListener implements View.OnClickListener {
	        private int index = 0;
	 
	        public MyOnClickListener(int i) {
	            index = i;
	        }
	 
	        @Override
	        public void onClick(View v) {

	        	// Recolors the labels right away by clicked view id; when the page actually
	        	// changes, onPageSelected also runs, which recolors them and moves the cursor.
	        	pager.setCurrentItem(index);
	        	int selectedColor = 0xfffa8913; 
	        	int unSelectedColor = 0xff4e4e4e;
	            switch (v.getId()) {
			            case R.id.tv_happy_all_video:
			            	all.setTextColor(selectedColor);
			            	hot.setTextColor(unSelectedColor);
			            	newest.setTextColor(unSelectedColor);
			                break;
			            case R.id.tv_happy_newest_topic:
			            	newest.setTextColor(selectedColor);
			            	all.setTextColor(unSelectedColor);
			                hot.setTextColor(unSelectedColor);
			                break;
			            case R.id.tv_happy_hot_topic:
			            	hot.setTextColor(selectedColor);
			                all.setTextColor(unSelectedColor);
			                newest.setTextColor(unSelectedColor);
			                break;
	           }
	        }
	    }
	 
	    /**
	     * 定义适配器
	     */
	    public class MyPagerAdapter extends PagerAdapter {
	        /**
	         * Holds one decor view per page; the pager adds and removes them as pages come into
	         * and out of range.
	         */
	        List<View> list = new ArrayList<View>();
	        public MyPagerAdapter(ArrayList<View> list) {
	            this.list = list;
	        }
	 
	        //销毁arg1位置的界面
	        @Override
	        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
	            ((ViewPager) arg0).removeView(list.get(arg1));
	        }
	     
	        // 获得当前界面数
	        @Override
	        public int getCount() {
	            return list.size();
	        }
	     
	        // 初始化arg1位置的界面
	        @Override
	        public Object instantiateItem(View arg0, int arg1) {
	            ((ViewPager) arg0).addView(list.get(arg1));
	            // The view itself is returned as the page key, so isViewFromObject can match by
	            // identity.
	            return list.get(arg1);
	        }
	     
	        @Override
	        public boolean isViewFromObject(View arg0, Object arg1) {
	            return arg0 == arg1;
	        }
	     
	        @Override
	        public void restoreState(Parcelable arg0, ClassLoader arg1) {
	        }
	     
	        @Override
	        public Parcelable saveState() {
	            // Returning null saves no pager state; the pages are rebuilt by initPagerViewer on
	            // each creation.
	            return null;
	        }
	     
	        @Override
	        public void startUpdate(View arg0) {
	        }
	 
	    }
	     
	    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	 
	        /**
	         * The distance between cursor positions of neighbouring pages is one full third of the
	         * screen: with offset 120 and bmpW 120, one = 360 and two = 720.
	         */
	        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
	        int two = one * 2;// 页卡1 -> 页卡3 偏移量
	     
	         
	        @Override
	        public void onPageSelected(int arg0) {
	            // Each case chooses the start and end x positions from the previous page,
	            // currIndex, to the newly selected page arg0.
	            Animation animation = null;
	            int selectedColor = 0xfffa8913; 
	        	int unSelectedColor = 0xff4e4e4e;
	            switch (arg0) {
	            case 0:
	                if (1 == currIndex) {
	                    animation = new TranslateAnimation(one, 0, 0, 0);
	                } else if (2 == currIndex) {
	                    animation = new TranslateAnimation(two, 0, 0, 0);
	                }
	                
			            	all.setTextColor(selectedColor);
			            	newest.setTextColor(unSelectedColor);
			                hot.setTextColor(unSelectedColor);
	                
	                break;
	            case 1:
	                if (currIndex == 0) {
	                    animation = new TranslateAnimation(offset, one, 0, 0);
	                } else if (currIndex == 2) {
	                    animation = new TranslateAnimation(two, one, 0, 0);
	                }
	                
			           newest.setTextColor(selectedColor);
			           all.setTextColor(unSelectedColor);
			           hot.setTextColor(unSelectedColor);
	                
	                break;
	            case 2:
	                if (currIndex == 0) {
	                    animation = new TranslateAnimation(offset, two, 0, 0);
	                } else if (currIndex == 1) {
	                    animation = new TranslateAnimation(one, two, 0, 0);
	                }
	                
			                hot.setTextColor(selectedColor);
			            	all.setTextColor(unSelectedColor);
			                newest.setTextColor(unSelectedColor);
			                
	                break;
			  }
			      // Recorded so that the next selection animates from this page's position.
			      currIndex = arg0;
			      // The animation does not move the view's layout position, so fillAfter keeps the
			      // cursor drawn where the animation ends.
			      animation.setFillAfter(true);// True:图片停在动画结束位置
			      animation.setDuration(300);
			      cursor.startAnimation(animation);
	        }
	 
	        @Override
	        public void onPageScrollStateChanged(int arg0) {
	        }
	 
	        @Override
	        public void onPageScrolled(int index, float off, int pos) {
	 
	        }
	 
	    }
	 
	    private View getView(String id, Intent intent) {
	        // LocalActivityManager.startActivity returns the embedded activity's Window, and its
	        // decor view becomes the page content.
	        return manager.startActivity(id, intent).getDecorView();
	    }

		@Override
		public void onClick(View v) {
			
			Intent mIntent = null;
			
			// Each button maps to a screen: search, publish, or the piece screen from the piece
			// package, which shares this class's simple name.
			switch (v.getId()) {
			case R.id.bt_happy_search: // 搜索按钮
				mIntent = new Intent(this, HappySearchActivity.class);
				break;
				
			case R.id.bt_happy_publish: // 发表精彩
				mIntent = new Intent(this, HappyPublishActivity.class);
				break;
				
			case R.id.bt_happy_piece: // 段子、图片、视频
				mIntent = new Intent(this, com.qt49.android.qt49.happy.piece.HappyActivity.class);
				break;
				
			}
			
			// Only the search, publish and piece buttons use this listener; any other id leaves
			// mIntent null and nothing starts.
			if(mIntent != null) {
				startActivity(mIntent);
			}
			
		}
}
