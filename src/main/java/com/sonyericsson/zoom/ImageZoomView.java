/*
 * Draws mMarkedBitmap scaled about the view centre by the observed ZoomState, then DrawView's
 * widgets in plain view coordinates. setImage() copies the photo. eyeDone() stamps the mask into
 * mMarks for each eye. colorize() rebuilds every shown pixel from mBitmap and mMarks through
 * shade(), and erase() and onUndo() clear and restore marks. erase() does nothing until
 * startMarking() has filled mPixels, and endMarking() writes mPixels back. onDraw and touches read
 * mState, mBitmap and mZoomListener, so setZoomState(), setImage() and the listener come first.
 */
package com.sonyericsson.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sellalin.eyecolorlib.DrawView;
import com.sellalin.eyecolorlib.EyeWidget;
import com.sellalin.eyecolorlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows the photo at the pan and zoom of its zoom state, with the eye widgets of its DrawView on
 * top, and holds the marked irises: it recolours them, erases and restores parts of them and
 * saves the result.
 */
public class ImageZoomView extends View implements View.OnTouchListener, Observer {
	/** How the chosen colours spread over an iris. */
	public static final int MODE_SINGLE = 0;
	/**
	 * The values double as the indexes of the picker's radio buttons, in this order.
	 */
	public static final int MODE_DUAL = 1;
	public static final int MODE_SPECTRUM = 2;

	/** A colour that the colour picker sets and colorize() reads. */
	public static class ColorHolder {
		/**
		 * Held by reference, so the picker can change the colour in place through mImageZoomView.
		 */
		public int myColor;

		public ColorHolder(int color) {
			myColor = color;
		}
	}

	public DrawView mDrawView;
	public LongPressZoomListener mZoomListener;
	public BasicZoomControl mZoomControl;
	/** The photo as picked. */
	public Bitmap mBitmap;
	/** The photo as shown and saved. */
	public Bitmap mMarkedBitmap;
	/** The iris mask's pixels, a square image. */
	public IntBuffer mMask;
	/** Above 0 when startMarking() ran out of memory. */
	public int flagError;
	/**
	 * When true, touches that the widgets take also erase under the marker.
	 */
	public boolean eraseIsON;
	/**
	 * In shade() this wins over colorizeBack when both are set.
	 */
	public boolean bwFilter;
	public boolean colorizeBack;
	public int colorMode = MODE_DUAL;
	public ColorHolder colorizeColor1 = new ColorHolder(Color.rgb(66, 125, 132));
	public ColorHolder colorizeColor2 = new ColorHolder(Color.rgb(59, 110, 116));
	public ColorHolder colorizeColorBack = new ColorHolder(Color.rgb(112, 66, 20));

	private ZoomState mState;
	private final AspectQuotient mAspectQuotient = new AspectQuotient();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/** Per photo pixel, how much it belongs to an iris: 0 not at all, 255 wholly. */
	private byte[] mMarks;
	/** The shown pixels while marking, written back by endMarking(). */
	private int[] mPixels;
	/** For undo: per erase stroke, each erased pixel's index and its mark, as index << 8 | mark. */
	private final ArrayList<ArrayList<Integer>> mStrokes = new ArrayList<ArrayList<Integer>>();

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDrawView = new DrawView(context);
	}

	/**
	 * Shows a copy of the bitmap, so the caller may recycle its own.
	 */
	public void setImage(Bitmap bitmap) {
		// mBitmap stays the untouched source that colorize(), erase() and previews read.
		// mMarkedBitmap is the mutable copy that is drawn and saved.
		mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		mMarkedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		// Old marks and undo strokes are dropped, since their indexes belong to the old photo.
		// startMarking() allocates mMarks again.
		mMarks = null;
		mStrokes.clear();
		updateAspectQuotient();
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		// Detaches from the old state so that its changes no longer redraw this view.
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	public AspectQuotient getAspectQuotient() {
		return mAspectQuotient;
	}

	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The quotient depends on the view's size, so a new size recomputes it.
		updateAspectQuotient();
	}

	private void updateAspectQuotient() {
		if (mBitmap != null) {
			mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), mBitmap.getWidth(),
					mBitmap.getHeight());
		}
	}

	/** View pixels per photo pixel. */
	private float getScale() {
		// The lower of the two ratios fits the whole photo at zoom 1. A 480x800 view and a 240x320
		// photo give min(2, 2.5) = 2, and 4 at zoom 2.
		return mState.getZoom() * Math.min((float) getWidth() / mBitmap.getWidth(),
				(float) getHeight() / mBitmap.getHeight());
	}

	/** The photo pixel under the view point (x, y). */
	private Point toPhoto(float x, float y) {
		final float s = getScale();
		// The inverse of onDraw's transform: the view offset from the centre, divided by the
		// scale, is added to the pan point in photo pixels.
		return new Point(Math.round(mState.getPanX() * mBitmap.getWidth() + (x - getWidth() / 2f) / s),
				Math.round(mState.getPanY() * mBitmap.getHeight() + (y - getHeight() / 2f) / s));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float s = getScale();
		canvas.save();
		// Canvas steps apply to drawn points last-first: the pan point moves to the origin, is
		// scaled, then lands at the view centre.
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.scale(s, s);
		canvas.translate(-mState.getPanX() * mBitmap.getWidth(), -mState.getPanY() * mBitmap.getHeight());
		canvas.drawBitmap(mMarkedBitmap, 0, 0, mPaint);
		canvas.restore();
		// Drawn after restore(), so the widgets keep their size whatever the zoom.
		mDrawView.onDraw(canvas);
	}

	/**
	 * The eye widgets take a touch first; in erase mode the touch erases under the eraser marker.
	 * Touches that they leave pan or zoom.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		final boolean taken = mDrawView.onTouchEvent(event);
		// Redraws even when the zoom listener takes the touch, so that widget moves show.
		invalidate();
		if (!taken) {
			return mZoomListener.onTouch(v, event);
		}
		if (eraseIsON) {
			erase(event.getX() - DrawView.eraserRadius, event.getY() - DrawView.eraserRadius,
					event.getAction() == MotionEvent.ACTION_DOWN);
		}
		return true;
	}

	public EyeWidget getEye(int i) {
		return mDrawView.eyeWidgets[i];
	}

	/**
	 * Makes the shown pixels editable. On running out of memory, flagError is set and nothing
	 * else changes.
	 */
	public void startMarking() {
		flagError = 0;
		try {
			final int w = mBitmap.getWidth();
			final int h = mBitmap.getHeight();
			// Kept across marking sessions so that eyes stamped earlier survive. Only setImage()
			// clears it.
			if (mMarks == null) {
				mMarks = new byte[w * h];
			}
			// Read from mMarkedBitmap so that earlier colouring is kept. mPixels is assigned only
			// after both steps succeed, so running out of memory leaves it unchanged.
			final int[] pixels = new int[w * h];
			mMarkedBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			mPixels = pixels;
		} catch (OutOfMemoryError e) {
			flagError = 1;
		}
	}

	/**
	 * Shows the edited pixels and ends editing.
	 */
	public void endMarking() {
		if (mPixels != null) {
			final int w = mBitmap.getWidth();
			// Stride w writes the whole photo row by row.
			mMarkedBitmap.setPixels(mPixels, 0, w, 0, 0, w, mBitmap.getHeight());
			mPixels = null;
		}
		// postInvalidate() also works when this runs off the UI thread.
		postInvalidate();
	}

	/**
	 * Records where eye widget i lies in the photo and marks the iris mask there, scaled to the
	 * widget's size.
	 */
	public void eyeDone(int i) {
		final EyeWidget eye = getEye(i);
		final Rect r = eye.mDestRect;
		final float s = getScale();
		final Point topLeft = toPhoto(r.left, r.top);
		// The widget's view size divided by the scale: 100 view pixels at scale 2 give 50 photo
		// pixels. The floor of 1 keeps the mask divisions below from dividing by zero.
		eye.realWidth = Math.max(1, Math.round(r.width() / s));
		eye.realHeight = Math.max(1, Math.round(r.height() / s));
		eye.realCenterPixel = new Point(topLeft.x + eye.realWidth / 2, topLeft.y + eye.realHeight / 2);
		eye.burned = true;
		// Assumes a square mask: 65536 ints give a side of 256.
		final int side = (int) Math.sqrt(mMask.capacity());
		final int w = mBitmap.getWidth();
		final int h = mBitmap.getHeight();
		// Starting past negative offsets and stopping at the photo's edges means a widget hanging
		// off the photo marks only the part inside.
		for (int y = Math.max(0, -topLeft.y); y < eye.realHeight && topLeft.y + y < h; y++) {
			for (int x = Math.max(0, -topLeft.x); x < eye.realWidth && topLeft.x + x < w; x++) {
				// Phones give the mask's ints with red and blue swapped: alpha and grey read the same.
				final int c = mMask.get(y * side / eye.realHeight * side + x * side / eye.realWidth);
				// The lower of alpha and grey level: opaque white gives 255, while white at alpha
				// 128 gives 128.
				final int mark = Math.min(c >>> 24,
						((c >> 16 & 0xff) + (c >> 8 & 0xff) + (c & 0xff)) / 3);
				final int index = (topLeft.y + y) * w + topLeft.x + x;
				// Keeps the higher mark, so overlapping stamps never weaken each other.
				if (mark > (mMarks[index] & 0xff)) {
					mMarks[index] = (byte) mark;
				}
			}
		}
	}

	/**
	 * A w x h piece of the photo centred on point p.
	 */
	public Bitmap getSourcePreviewFromPoint(Point p, int w, int h) {
		final Bitmap preview = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels that fall outside the photo are not written and stay as createBitmap left
				// them.
				final int sx = p.x - w / 2 + x;
				final int sy = p.y - h / 2 + y;
				if (sx >= 0 && sy >= 0 && sx < mBitmap.getWidth() && sy < mBitmap.getHeight()) {
					preview.setPixel(x, y, mBitmap.getPixel(sx, sy));
				}
			}
		}
		return preview;
	}

	/**
	 * Recolours the marked irises with the chosen colours and the rest as the effect says.
	 */
	public void colorize() {
		final int w = mBitmap.getWidth();
		final int h = mBitmap.getHeight();
		final int[] pixels = new int[w * h];
		// Starts from the untouched photo every time, so repeated recolouring never compounds.
		mBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = shade(i, pixels[i]);
		}
		mMarkedBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		// While marking, mPixels takes the new pixels, so erase() and endMarking() keep the new
		// colours rather than writing old ones back.
		if (mPixels != null) {
			mPixels = pixels;
		}
		invalidate();
	}

	/**
	 * The shown colour of photo pixel i, whose own colour is c: the iris colour over the
	 * background in the measure that the pixel is marked.
	 */
	private int shade(int i, int c) {
		// Integer luma with weights of 299, 587 and 114 per thousand: grey 128 gives 128.
		final int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
		int back = c;
		if (bwFilter) {
			back = Color.rgb(lum, lum, lum);
		} else if (colorizeBack) {
			back = keepShade(colorizeColorBack.myColor, lum);
		}
		final int mark = mMarks[i] & 0xff;
		if (mark == 0) {
			return back;
		}
		final int w = mBitmap.getWidth();
		final int x = i % w;
		final int y = i / w;
		EyeWidget eye = getEye(0);
		final EyeWidget other = getEye(1);
		// Uses eye 0 unless eye 1 is burned and lies nearer this pixel.
		if (other.burned && distance(other, x, y) < distance(eye, x, y)) {
			eye = other;
		}
		// dx and dy are 1 at the widget's edge and 0 at its centre.
		final float dx = (x - eye.realCenterPixel.x) / (eye.realWidth / 2f);
		final float dy = (y - eye.realCenterPixel.y) / (eye.realHeight / 2f);
		int iris = colorizeColor1.myColor;
		if (colorMode == MODE_DUAL) {
			// The weight grows with distance from the centre: color1 at the centre, an even mix at
			// half the radius, and color2 at the edge and beyond.
			iris = mix(iris, colorizeColor2.myColor, Math.min(255, (int) (255 * Math.hypot(dx, dy))));
		} else if (colorMode == MODE_SPECTRUM) {
			final float[] hsv = new float[3];
			Color.colorToHSV(iris, hsv);
			// The hue follows the angle around the centre, keeping color1's saturation and value.
			// Adding 360 before % 360 maps atan2's -180..180 into 0..360, so a pixel straight left
			// of the centre gets hue 180.
			hsv[0] = (float) (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
			iris = Color.HSVToColor(hsv);
		}
		// The mark is the mix weight: 255 shows only the iris colour. Mark 0 returned early.
		return mix(back, keepShade(iris, lum), mark);
	}

	private static float distance(EyeWidget eye, int x, int y) {
		return (float) Math.hypot(x - eye.realCenterPixel.x, y - eye.realCenterPixel.y);
	}

	/** The colour lit as the photo is there: lum 128 gives the colour itself. */
	private static int keepShade(int color, int lum) {
		// Scales each channel by lum / 128, capped at 255: red 200 at lum 64 gives 100, and at lum
		// 192 it gives 300, capped to 255.
		return Color.rgb(Math.min(255, Color.red(color) * lum / 128),
				Math.min(255, Color.green(color) * lum / 128), Math.min(255, Color.blue(color) * lum / 128));
	}

	/** a and b mixed, with weight 0 giving a and 255 giving b. */
	private static int mix(int a, int b, int weight) {
		// Integer division truncates, so weight 128 between 0 and 255 gives 128.
		return Color.rgb(Color.red(a) + (Color.red(b) - Color.red(a)) * weight / 255,
				Color.green(a) + (Color.green(b) - Color.green(a)) * weight / 255,
				Color.blue(a) + (Color.blue(b) - Color.blue(a)) * weight / 255);
	}

	/**
	 * Unmarks the photo pixels under the eraser marker centred at view point (x, y), so they show
	 * as background again; a touch down starts a new stroke for undo.
	 */
	private void erase(float x, float y, boolean down) {
		// Only while marking.
		if (mPixels == null) {
			return;
		}
		if (down) {
			mStrokes.add(new ArrayList<Integer>());
		}
		// Moves after a down add to the stroke that the down opened.
		final ArrayList<Integer> stroke = mStrokes.get(mStrokes.size() - 1);
		// The marker's half width in photo pixels.
		final int r = Math.round(mDrawView.eraserTouch.mDestRect.width() / 2f / getScale());
		final Point c = toPhoto(x, y);
		final int w = mBitmap.getWidth();
		final int left = Math.max(0, c.x - r);
		final int top = Math.max(0, c.y - r);
		final int right = Math.min(w - 1, c.x + r);
		final int bottom = Math.min(mBitmap.getHeight() - 1, c.y + r);
		// The marker lies wholly off the photo, so nothing is erased.
		if (left > right || top > bottom) {
			return;
		}
		for (int py = top; py <= bottom; py++) {
			for (int px = left; px <= right; px++) {
				final int i = py * w + px;
				// Only pixels that were marked and lie inside the circle are recorded, so undo
				// restores exactly those.
				if (mMarks[i] != 0 && Math.hypot(px - c.x, py - c.y) <= r) {
					// Index 1000 with mark 200 is stored as 1000 * 256 + 200 = 256200.
					stroke.add(i << 8 | (mMarks[i] & 0xff));
					mMarks[i] = 0;
					// With its mark now 0, shade() gives only the background.
					mPixels[i] = shade(i, mBitmap.getPixel(px, py));
				}
			}
		}
		// Copies back only the touched rectangle: the offset top * w + left, with stride w,
		// addresses its first pixel in mPixels.
		mMarkedBitmap.setPixels(mPixels, top * w + left, w, left, top, right - left + 1, bottom - top + 1);
	}

	/**
	 * Brings back what the last erase stroke removed.
	 */
	public void onUndo() {
		if (mStrokes.isEmpty()) {
			Toast.makeText(getContext(), R.string.no_more_undo, Toast.LENGTH_SHORT).show();
			return;
		}
		for (int entry : mStrokes.remove(mStrokes.size() - 1)) {
			// The cast keeps the low 8 bits, which hold the mark, and >>> 8 gives back the index.
			mMarks[entry >>> 8] = (byte) entry;
		}
		// Rebuilds every pixel from the restored marks, and replaces mPixels when marking.
		colorize();
	}

	/**
	 * Writes the shown photo as a JPEG file; returns its path, or "" when it cannot be written.
	 */
	public String saveToDisk(String dir, String name) {
		final File file = new File(dir, name);
		// Creates dir when it is missing.
		file.getParentFile().mkdirs();
		try {
			final FileOutputStream out = new FileOutputStream(file);
			try {
				// JPEG quality 90. When compress returns false, the method falls through to "".
				if (mMarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					return file.getPath();
				}
			} finally {
				// If close() throws, even after compress succeeded, the exception replaces the
				// return and the result is "".
				out.close();
			}
		} catch (IOException e) {
		}
		return "";
	}
}
