/*
 * Robolectric tests of the first screen and of what follows a pick. Where a test needs them, it
 * seeds preferences through prefs before launching PickPhoto through AppDriver. It then picks a
 * photo with AppDriver.pick, clicks controls, and checks views, drawables, the decoded bitmap or
 * the started intent.
 */
package com.sellalin.eyecolorlib;

import static com.sellalin.eyecolorlib.AppDriver.launch;
import static com.sellalin.eyecolorlib.AppDriver.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import com.sonyericsson.zoom.ImageZoomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen, going pro, quality, picking a photo and choosing a mask. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The same preferences file that PickPhoto opens by PREFS_NAME. Values written here before
	 * launch are the ones the activity starts with.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PickPhoto.PREFS_NAME, 0);
	}

	@Test
	public void mainScreenShowsItsControlsAndTheStoredQuality() throws Exception {
		// A stored Low of true must show as RadioLow checked and RadioHigh not.
		prefs().edit().putBoolean("Low", true).commit();
		PickPhoto a = launch();
		for (int id : new int[] { R.id.title, R.id.eye, R.id.PickPhotoButton, R.id.GoProButton }) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		}
		assertTrue(((RadioButton) a.findViewById(R.id.RadioLow)).isChecked());
		assertFalse(((RadioButton) a.findViewById(R.id.RadioHigh)).isChecked());
	}

	@Test
	public void goProOpensTheProStorePage() throws Exception {
		PickPhoto a = launch();
		a.findViewById(R.id.GoProButton).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(PickPhoto.marketURL + "com.sellalin.eyecolorboothpro", i.getDataString());
	}

	@Test
	public void pickedPhotoIsDecodedAndTheFreeHowToScreenShows() throws Exception {
		PickPhoto a = launch();
		pick(a);
		// With no quality stored, the bitmap keeps the photo's full size. The how-to screen shows
		// the lite cat and vortex drawables.
		assertEquals(AppDriver.PHOTO_W, a.mBitmap.getWidth());
		assertEquals(AppDriver.PHOTO_H, a.mBitmap.getHeight());
		assertEquals(R.drawable.beast_lite, shadowOf(a.findViewById(R.id.startCat).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.vortex_lite, shadowOf(a.findViewById(R.id.startWhril).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, a.findViewById(R.id.startReg).getVisibility());
	}

	@Test
	public void photoThatCannotBeOpenedLeavesTheMainScreen() throws Exception {
		PickPhoto a = launch();
		// A path that cannot be opened leaves no startReg view, so the how-to screen never
		// appears. A later good pick still works and leads on to the zoom view.
		pick(a, "/no/such/photo.jpg");
		assertTrue(a.findViewById(R.id.startReg) == null);
		pick(a);
		a.findViewById(R.id.startReg).performClick();
		assertTrue(a.findViewById(R.id.zoomview) != null);
	}

	@Test
	public void lowQualityHalvesTheDecodedPhoto() throws Exception {
		PickPhoto a = launch();
		a.findViewById(R.id.RadioLow).performClick();
		pick(a);
		// Low quality halves each side: a 640x480 photo would decode as 320x240.
		assertEquals(AppDriver.PHOTO_W / 2, a.mBitmap.getWidth());
		assertEquals(AppDriver.PHOTO_H / 2, a.mBitmap.getHeight());
	}

	@Test
	public void freeCatMaskAsksToBuyProAndViewOpensTheProPage() throws Exception {
		PickPhoto a = launch();
		pick(a);
		a.findViewById(R.id.startCat).performClick();
		// In this free build the cat mask does not open the zoom view. A dialog asks first, and
		// its positive button opens the pro store page.
		assertTrue(a.findViewById(R.id.zoomview) == null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals(PickPhoto.marketURL + "com.sellalin.eyecolorboothpro",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void storedErrorCodeOpensTheCatMask() throws Exception {
		// With ErrorCode stored as 85438, the cat mask opens the zoom view at once, and the first
		// lens image equals eyelens_dual_cat.
		prefs().edit().putInt("ErrorCode", 85438).commit();
		PickPhoto a = launch();
		pick(a);
		a.findViewById(R.id.startCat).performClick();
		ImageZoomView v = (ImageZoomView) a.findViewById(R.id.zoomview);
		assertTrue(v.mDrawView.eyeWidgets[0].img.sameAs(android.graphics.BitmapFactory.decodeResource(
				a.getResources(), R.drawable.eyelens_dual_cat)));
	}
}
