/*
 * Changes the shared ZoomState for pan and zoom gestures, then tells its observers.
 * setAspectQuotient() must run before zoom() or pan(), since both read the quotient to turn the
 * one zoom value into per-axis zooms. Each change runs limitPan() before notifyObservers(), so
 * observers never see an out-of-range pan.
 */
package com.sonyericsson.zoom;

/**
 * Applies pan and zoom to its zoom state, keeping the zoom between 1 and MAX_ZOOM and the shown
 * part within the image.
 */
public class BasicZoomControl {
	private static final float MAX_ZOOM = 16f;
	private final ZoomState mState = new ZoomState();
	private AspectQuotient mAspectQuotient;

	public ZoomState getZoomState() {
		return mState;
	}

	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		mAspectQuotient = aspectQuotient;
	}

	/**
	 * Zooms by factor f, keeping the image point under (x, y), given as fractions of the view's
	 * width and height, where it is.
	 */
	public void zoom(float f, float x, float y) {
		final float aq = mAspectQuotient.get();
		final float prevZoomX = mState.getZoomX(aq);
		final float prevZoomY = mState.getZoomY(aq);
		mState.setZoom(Math.max(1f, Math.min(MAX_ZOOM, mState.getZoom() * f)));
		// The pan moves by the point's offset from the centre times the change in visible
		// fraction, so the touched point stays put. With a quotient of 1, x 0.75 and zoom going
		// from 1 to 2, pan X moves by 0.25 * (1 - 0.5) = 0.125.
		mState.setPanX(mState.getPanX() + (x - 0.5f) * (1f / prevZoomX - 1f / mState.getZoomX(aq)));
		mState.setPanY(mState.getPanY() + (y - 0.5f) * (1f / prevZoomY - 1f / mState.getZoomY(aq)));
		limitPan();
		mState.notifyObservers();
	}

	/**
	 * Pans by dx and dy, given as fractions of the view's width and height.
	 */
	public void pan(float dx, float dy) {
		final float aq = mAspectQuotient.get();
		mState.setPanX(mState.getPanX() + dx / mState.getZoomX(aq));
		mState.setPanY(mState.getPanY() + dy / mState.getZoomY(aq));
		limitPan();
		mState.notifyObservers();
	}

	private void limitPan() {
		final float aq = mAspectQuotient.get();
		mState.setPanX(limit(mState.getPanX(), mState.getZoomX(aq)));
		mState.setPanY(limit(mState.getPanY(), mState.getZoomY(aq)));
	}

	/**
	 * Keeps the shown part, 1/zoom of the image, within the image; a side that fits in the view
	 * stays centred.
	 */
	private static float limit(float pan, float zoom) {
		final float half = 0.5f / zoom;
		// At zoom 1 or below the whole side fits, so it is centred.
		if (half >= 0.5f) {
			return 0.5f;
		}
		return Math.max(half, Math.min(1f - half, pan));
	}
}
