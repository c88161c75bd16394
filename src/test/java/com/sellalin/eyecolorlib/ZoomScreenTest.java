/*
 * Robolectric tests of the zoom screen reached through AppDriver.zoomScreen. They cover what it
 * shows first, how plain and long-press drags pan and zoom, how Reset restores the view, and how
 * drags on the lens move or resize it. Each test reads ZoomState or the lens's mDestRect after its
 * drags.
 */
package com.sellalin.eyecolorlib;

import static com.sellalin.eyecolorlib.AppDriver.drag;
import static com.sellalin.eyecolorlib.AppDriver.launch;
import static com.sellalin.eyecolorlib.AppDriver.zoomScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.ZoomState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The zoom screen, pan and zoom with Reset, and placing the lens. */
@RunWith(RobolectricTestRunner.class)
public class ZoomScreenTest {

	@Test
	public void zoomScreenShowsThePhotoTheFirstLensAndOnlyDone() throws Exception {
		PickPhoto a = launch();
		ImageZoomView v = zoomScreen(a);
		assertEquals(AppDriver.PHOTO_W, v.mBitmap.getWidth());
		assertEquals(AppDriver.PHOTO_H, v.mMarkedBitmap.getHeight());
		assertEquals(View.VISIBLE, a.findViewById(R.id.doneButton).getVisibility());
		for (int id : new int[] { R.id.eraseButton, R.id.undoButton, R.id.saveButton, R.id.startoverButton,
				R.id.backButton, R.id.bwButton, R.id.FBButton, R.id.mailButton }) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
		// The recorded draws must read as the photo at full size, then a 100x100 lens image placed
		// at mDestRect.
		AppDriver.RecordingCanvas canvas = new AppDriver.RecordingCanvas();
		v.draw(canvas);
		Rect lens = v.mDrawView.eyeWidgets[0].mDestRect;
		assertEquals(AppDriver.PHOTO_W + "x" + AppDriver.PHOTO_H + " 100x100 at " + lens.toShortString() + " ",
				canvas.drawn.toString());
		assertEquals(a.getString(R.string.zoom_help), ShadowToast.getTextOfLatestToast());
		ViewGroup layout = (ViewGroup) a.findViewById(R.id.zoomrellayout);
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void longPressDragZoomsDragPansAndResetShowsTheWholePhoto() throws Exception {
		PickPhoto a = launch();
		ImageZoomView v = zoomScreen(a);
		ZoomState state = v.mZoomControl.getZoomState();
		// At zoom 1, a plain vertical drag leaves panX at its centre value, 0.5. The same drag
		// with a 1000 hold zooms past 1.5, and a later drag to the right lowers panX.
		drag(v, 60, 120, 60, 80, 0);
		assertEquals(0.5f, state.getPanX(), 0f);
		drag(v, 60, 120, 60, 60, 1000);
		assertTrue(state.getZoom() > 1.5f);
		float panX = state.getPanX();
		drag(v, 60, 120, 120, 120, 0);
		assertTrue(state.getPanX() < panX);
		// Menu item 0 is Reset: pan back to (0.5, 0.5) and zoom back to 1.
		shadowOf(a).clickMenuItem(0);
		assertEquals(0.5f, state.getPanX(), 0f);
		assertEquals(0.5f, state.getPanY(), 0f);
		assertEquals(1f, state.getZoom(), 0f);
	}

	@Test
	public void lensMovesFromItsLowerMiddleAndResizesFromItsUpperRight() throws Exception {
		PickPhoto a = launch();
		ImageZoomView v = zoomScreen(a);
		Rect lens = v.mDrawView.eyeWidgets[0].mDestRect;
		Rect start = new Rect(lens);
		// Gripping 10 px above the bottom centre moves the lens. A drag of (+30, -20) shifts
		// mDestRect by exactly that amount.
		drag(v, start.centerX(), start.bottom - 10, start.centerX() + 30, start.bottom - 30, 0);
		start.offset(30, -20);
		assertEquals(start, lens);
		// Gripping 10 px inside the upper-right corner resizes about the centre. Dragging 10 px
		// right widens the lens by 20 and keeps centerX.
		drag(v, lens.right - 10, lens.top + 10, lens.right + 10, lens.top + 10, 0);
		assertEquals(start.width() + 20, lens.width());
		assertEquals(start.centerX(), lens.centerX());
		Rect placed = new Rect(lens);
		drag(v, 60, 120, 60, 60, 1000);
		float panY = v.mZoomControl.getZoomState().getPanY();
		// Once zoomed, a drag that starts off the lens pans instead: the lens keeps its rect and
		// panY changes.
		drag(v, 60, 60, 60, 120, 0);
		assertEquals(placed, lens);
		assertNotEquals(panY, v.mZoomControl.getZoomState().getPanY(), 0f);
	}
}
