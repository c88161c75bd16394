/*
 * Shared by BasicZoomControl, which writes it, and ImageZoomView, which observes it. Each setter
 * only marks the state changed, so a batch of setters followed by one notifyObservers() gives a
 * single redraw.
 */
package com.sonyericsson.zoom;

import java.util.Observable;

/**
 * The part of the image that a view shows. The pan is the image point at the view's centre, as
 * fractions of the image's width and height; zoom 1 fits the whole image in the view. Observers
 * are told of a change when notifyObservers() is called.
 */
public class ZoomState extends Observable {
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;
	private float mZoom = 1f;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setPanX(float panX) {
		mPanX = panX;
		setChanged();
	}

	public void setPanY(float panY) {
		mPanY = panY;
		setChanged();
	}

	public void setZoom(float zoom) {
		mZoom = zoom;
		setChanged();
	}

	/**
	 * How many view widths the image's width spans, for the given aspect quotient.
	 */
	public float getZoomX(float aspectQuotient) {
		// With a quotient of 2 at zoom 1, zoom X is 1 and zoom Y is 0.5: the image fills the
		// view's width and half its height.
		return mZoom * Math.min(1f, aspectQuotient);
	}

	/**
	 * How many view heights the image's height spans, for the given aspect quotient.
	 */
	public float getZoomY(float aspectQuotient) {
		return mZoom * Math.min(1f, 1f / aspectQuotient);
	}
}
