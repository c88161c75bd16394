/*
 * Holds one ratio, starting at 1, which BasicZoomControl and ZoomState read to split a single zoom
 * into width and height parts.
 */
package com.sonyericsson.zoom;

/**
 * The image's aspect ratio divided by the view's: above 1 the image is wider than the view.
 */
public class AspectQuotient {
	private float mQuotient = 1f;

	public float get() {
		return mQuotient;
	}

	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth,
			float contentHeight) {
		// A view with no size yet keeps the previous quotient instead of dividing by zero.
		if (viewWidth > 0 && viewHeight > 0) {
			mQuotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		}
	}
}
