package com.qt49.android.qt49.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.qt49.android.qt49.college.StudyingAbroadActivity;

/**
 * 广告图片轮播 Gallery, 每次滑动切换一张
 */
public class GuideGallery extends Gallery {

	private StudyingAbroadActivity mActivity;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the activity is kept: the flags are passed by value, so its public timeFlag is
	 * written directly, and the switching itself goes through its own handler.
	 */
	public void setActivity(StudyingAbroadActivity activity, Handler handler, boolean timeFlag,
			boolean timeCondition) {
		mActivity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		// One image per fling: a fling to the right shows the previous image, to the left the next.
		int keyCode = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A user's touch clears timeFlag, which holds back the automatic switch for one tick.
		if (mActivity != null) {
			mActivity.timeFlag = false;
		}
		return super.onTouchEvent(event);
	}
}
