/*
 * Robolectric helper for the tests. It writes a synthetic face JPEG and registers a fake provider
 * under the "media" authority that answers every query with that file's path. It clicks through
 * PickPhoto, sends touches through dispatchTouchEvent, and idles the main looper so posted work
 * such as the long-press timer and worker messages runs. The coordinate helpers assume zoom 1 and
 * a centred pan, since they map photo points without reading the zoom state.
 */
package com.sellalin.eyecolorlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.zoom.ImageZoomView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Drives the app as a user does, for the tests: a photo of a light face with two grey eyes, the
 * gallery that hands it back, touches, and the steps up to the colour picker.
 */
class AppDriver {
	/**
	 * The eyes are discs of radius 30 centred at (70, 130) and (170, 130), in a 240x320 photo.
	 */
	static final int PHOTO_W = 240, PHOTO_H = 320, EYE_Y = 130, EYE_R = 30;
	static final int[] EYE_X = { 70, 170 };
	static final int SKIN = Color.rgb(230, 200, 180), GREY = Color.rgb(128, 128, 128);

	/** The gallery's provider: every picked image is the file at path. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row whose DATA column holds path, whatever uri or selection is asked.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static File writeFace() throws Exception {
		Bitmap face = Bitmap.createBitmap(PHOTO_W, PHOTO_H, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < PHOTO_H; y++) {
			for (int x = 0; x < PHOTO_W; x++) {
				boolean eye = Math.hypot(x - EYE_X[0], y - EYE_Y) < EYE_R || Math.hypot(x - EYE_X[1], y - EYE_Y) < EYE_R;
				face.setPixel(x, y, eye ? GREY : SKIN);
			}
		}
		// Quality 100 keeps colours close to the set values, and near() absorbs the rest.
		File file = File.createTempFile("face", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			face.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	static PickPhoto launch() throws Exception {
		return (PickPhoto) StartApp.launch();
	}

	/** Pick Photo, and the gallery hands back the face. */
	static void pick(PickPhoto a) throws Exception {
		pick(a, writeFace().getPath());
	}

	/** Pick Photo in the user's gallery on external storage, which hands back the file at path. */
	static void pick(PickPhoto a, String path) {
		Gallery.path = path;
		// "media" is the MediaStore authority, so queries on the picked content uri reach Gallery.
		Robolectric.buildContentProvider(Gallery.class).create("media");
		a.findViewById(R.id.PickPhotoButton).performClick();
		// The click must start an ACTION_PICK on external images. receiveResult() then answers
		// with the image uri ending in /1.
		Intent pickIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pickIntent.getData());
		shadowOf(a).receiveResult(pickIntent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1")));
	}

	/** Launch, pick the face and choose the regular mask: the zoom screen. */
	static ImageZoomView zoomScreen(PickPhoto a) throws Exception {
		pick(a);
		a.findViewById(R.id.startReg).performClick();
		idle();
		return (ImageZoomView) a.findViewById(R.id.zoomview);
	}

	static void idle() {
		// Runs every message that is already due on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A drag in ten steps; with a long press first when pressMillis is above 0. */
	static void drag(View v, float x0, float y0, float x1, float y1, long pressMillis) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		// Idling past the long-press timeout lets the runnable switch the listener to zoom. At 0,
		// the moves pan.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pressMillis));
		for (int i = 1; i <= 10; i++) {
			// Ten even steps, each delivered as its own move.
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	/** View pixels per photo pixel at zoom 1. */
	static float scale(ImageZoomView v) {
		// Matches ImageZoomView's scale at zoom 1: a 480x800 view gives min(2, 2.5) = 2.
		return Math.min((float) v.getWidth() / PHOTO_W, (float) v.getHeight() / PHOTO_H);
	}

	/** Where photo point (x, y) shows in the view at zoom 1. */
	static Point onScreen(ImageZoomView v, float x, float y) {
		float s = scale(v);
		// In a 480x800 view at scale 2, photo point (70, 130) shows at (240 + (70 - 120) * 2, 400
		// + (130 - 160) * 2) = (140, 340).
		return new Point(Math.round(v.getWidth() / 2f + (x - PHOTO_W / 2f) * s),
				Math.round(v.getHeight() / 2f + (y - PHOTO_H / 2f) * s));
	}

	/** Drags the shown lens by its lower middle so that it centres on eye i. */
	static void placeLens(ImageZoomView v, int widget, int eye) {
		EyeWidget w = v.mDrawView.eyeWidgets[widget];
		Point to = onScreen(v, EYE_X[eye], EYE_Y);
		// Grabbing a quarter of the height below the centre, and dropping that grab point a
		// quarter below the eye, moves the lens's centre onto the eye.
		int quarter = w.mDestRect.height() / 4;
		drag(v, w.mDestRect.centerX(), w.mDestRect.centerY() + quarter, to.x, to.y + quarter, 0);
	}

	/** Presses Done and waits for the worker thread and its message. */
	static void done(PickPhoto a) throws Exception {
		a.findViewById(R.id.doneButton).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls for up to 500 * 10 ms = 5 s, idling the looper so the worker's message can hide
		// the progress dialog.
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/** Places the lens on both eyes and presses Done for each: the colour picker starts. */
	static AmbilWarnaDialog markEyes(PickPhoto a, ImageZoomView v) throws Exception {
		placeLens(v, 0, 0);
		done(a);
		placeLens(v, 1, 1);
		done(a);
		return startedPicker(a);
	}

	static AmbilWarnaDialog startedPicker(PickPhoto a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// setup() runs create, start and resume.
		return Robolectric.buildActivity(AmbilWarnaDialog.class, i).setup().get();
	}

	/** The shown colour of photo pixel (x, y). */
	static int shown(ImageZoomView v, int x, int y) {
		return v.mMarkedBitmap.getPixel(x, y);
	}

	static boolean near(int a, int b) {
		// A tolerance of 8 per channel absorbs JPEG and integer rounding.
		return Math.abs(Color.red(a) - Color.red(b)) <= 8 && Math.abs(Color.green(a) - Color.green(b)) <= 8
				&& Math.abs(Color.blue(a) - Color.blue(b)) <= 8;
	}

	/** A canvas that records what is drawn on it, as bitmaps and where they go. */
	static class RecordingCanvas extends Canvas {
		/**
		 * Records the size of each bitmap drawn, and its destination when one is given.
		 */
		final StringBuilder drawn = new StringBuilder();

		@Override
		public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
			drawn.append(b.getWidth()).append('x').append(b.getHeight()).append(' ');
		}

		@Override
		public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint paint) {
			drawn.append(b.getWidth()).append('x').append(b.getHeight()).append(" at ").append(dst.toShortString()).append(' ');
		}
	}
}
