/*
 * Turns touches on the zoom view into calls on the BasicZoomControl set by setZoomControl(), which
 * must be set before the first move. A down arms a long-press timer on the main looper. Moving
 * past the touch slop first cancels the timer and pans, while the timer firing first switches to
 * zoom. Any action other than down or move cancels the timer and resets the mode.
 */
package com.sonyericsson.zoom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener for the zoom view: a drag pans; a long press followed by a drag zooms, in when
 * dragging up and out when dragging down, around the point first touched.
 */
public class LongPressZoomListener implements View.OnTouchListener {
	private static final int MODE_UNDEFINED = 0;
	private static final int MODE_PAN = 1;
	private static final int MODE_ZOOM = 2;
	/** Zoom factor for a drag over the view's whole height. */
	private static final float ZOOM_SENSITIVITY = 20f;

	private BasicZoomControl mZoomControl;
	private int mMode = MODE_UNDEFINED;
	private float mDownX, mDownY, mX, mY;
	private final int mScaledTouchSlop;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mLongPressRunnable = new Runnable() {
		public void run() {
			mMode = MODE_ZOOM;
		}
	};

	public LongPressZoomListener(Context context) {
		mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setZoomControl(BasicZoomControl control) {
		mZoomControl = control;
	}

	public boolean onTouch(View v, MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mX = x;
			mDownY = mY = y;
			mMode = MODE_UNDEFINED;
			// If the finger stays within the slop for the long-press timeout, the runnable
			// switches to zoom.
			mHandler.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_UNDEFINED
					&& Math.hypot(x - mDownX, y - mDownY) > mScaledTouchSlop) {
				mHandler.removeCallbacks(mLongPressRunnable);
				mMode = MODE_PAN;
			}
			// Deltas are fractions of the view's size. The pan is negated so that the image
			// follows the finger.
			final float dx = (x - mX) / v.getWidth();
			final float dy = (y - mY) / v.getHeight();
			if (mMode == MODE_PAN) {
				mZoomControl.pan(-dx, -dy);
			} else if (mMode == MODE_ZOOM) {
				// Dragging up the whole height gives 20 ^ 1 = 20x. Dragging down a tenth of the
				// height gives 20 ^ -0.1, about 0.74. The zoom is centred where the finger first
				// touched.
				mZoomControl.zoom((float) Math.pow(ZOOM_SENSITIVITY, -dy),
						mDownX / v.getWidth(), mDownY / v.getHeight());
			}
			// mX and mY stay at the down point while the mode is undefined, so the first pan or
			// zoom step includes all movement since the down.
			if (mMode != MODE_UNDEFINED) {
				mX = x;
				mY = y;
			}
			break;
		default:
			mHandler.removeCallbacks(mLongPressRunnable);
			mMode = MODE_UNDEFINED;
		}
		return true;
	}
}
