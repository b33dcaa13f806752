/*
 * Sends every touch to a pinch detector. Each scale step is added into one matrix around the
 * fingers' focus point, and that matrix is used as the image matrix.
 */
package com.qt49.android.qt49.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片
 */
public class ZoomImageView extends ImageView {

	private Matrix mMatrix = new Matrix();

	private ScaleGestureDetector mScaleDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (getDrawable() == null) {
					// With no drawable there is nothing to scale, so the step is refused.
					return false;
				}
				// The first pinch starts from the matrix the layout's scale type produced.
				if (getScaleType() != ScaleType.MATRIX) {
					mMatrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// postScale multiplies onto the earlier steps, so factors of 1.2 and then 1.5
				// leave the image at 1.8 times its starting scale.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Returning true claims the whole gesture, and since super is never called, the view
		// produces no clicks.
		return true;
	}
}
