/*
 * Robolectric tests that drive the whole flow through AppDriver: pick the synthetic face, place
 * the lens on each eye, press Done twice, then use the colour picker. Colours are checked on
 * mMarkedBitmap pixels with near(), at eye centres, half a radius from them, and at skin point
 * (120, 250), which lies far from both eyes. AmbilWarnaDialog's static fields keep their values
 * from one picker to the next within a test.
 */
package com.sellalin.eyecolorlib;

import static com.sellalin.eyecolorlib.AppDriver.EYE_R;
import static com.sellalin.eyecolorlib.AppDriver.EYE_X;
import static com.sellalin.eyecolorlib.AppDriver.EYE_Y;
import static com.sellalin.eyecolorlib.AppDriver.SKIN;
import static com.sellalin.eyecolorlib.AppDriver.launch;
import static com.sellalin.eyecolorlib.AppDriver.markEyes;
import static com.sellalin.eyecolorlib.AppDriver.near;
import static com.sellalin.eyecolorlib.AppDriver.shown;
import static com.sellalin.eyecolorlib.AppDriver.touch;
import static com.sellalin.eyecolorlib.AppDriver.zoomScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.zoom.ImageZoomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import yuku.ambilwarna.AmbilWarnaDialog;

/** Marking both eyes, the colour picker, effects and re-colouring. */
@RunWith(RobolectricTestRunner.class)
public class ColoringTest {
	/**
	 * Pure green: hue 120 at full saturation and value.
	 */
	private static final int GREEN = Color.HSVToColor(new float[] { 120, 1, 1 });

	/** Touches the hue bar at hue 120 and the box at full saturation and value, picks the mode, then Done. */
	private static void pickGreen(AmbilWarnaDialog picker, int mode) {
		View hue = picker.findViewById(R.id.ambilwarna_viewHue);
		// Two thirds of the height gives hue 360 * (1 - 2/3) = 120. The x position does not matter
		// on the hue bar.
		touch(hue, MotionEvent.ACTION_DOWN, 5, hue.getHeight() * 2 / 3f);
		View box = picker.findViewById(R.id.ambilwarna_viewKotak);
		// The right edge clamps saturation to 1, and the top edge gives value 1.
		touch(box, MotionEvent.ACTION_DOWN, box.getWidth(), 0);
		picker.findViewById(mode).performClick();
		picker.findViewById(R.id.ColorDoneButton).performClick();
		assertTrue(picker.isFinishing());
	}

	/** The zoom screen with both eyes marked and coloured green. */
	private static ImageZoomView greenEyes(PickPhoto a) throws Exception {
		ImageZoomView v = zoomScreen(a);
		// Single mode gives the whole iris one colour.
		pickGreen(markEyes(a, v), R.id.RadioSingle);
		return v;
	}

	private static void chooseEffect(PickPhoto a, int which) {
		a.findViewById(R.id.bwButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void doneTwiceRecordsBothEyesAndStartsThePicker() throws Exception {
		PickPhoto a = launch();
		ImageZoomView v = zoomScreen(a);
		AppDriver.placeLens(v, 0, 0);
		AppDriver.done(a);
		assertEquals(a.getString(R.string.second_eye), ShadowToast.getTextOfLatestToast());
		assertFalse(v.mDrawView.showFirstEye);
		AppDriver.placeLens(v, 1, 1);
		AppDriver.done(a);
		AmbilWarnaDialog picker = AppDriver.startedPicker(a);
		for (int i = 0; i < 2; i++) {
			EyeWidget eye = v.getEye(i);
			assertTrue(eye.burned);
			// Allows 2 pixels for rounding in the view-to-photo mapping.
			assertEquals(EYE_X[i], eye.realCenterPixel.x, 2);
			assertEquals(EYE_Y, eye.realCenterPixel.y, 2);
			// The lens is expected to span 100 view pixels, so its photo width is 100 divided by
			// the scale.
			assertEquals(Math.round(100 / AppDriver.scale(v)), eye.realWidth, 1);
		}
		assertEquals(View.GONE, a.findViewById(R.id.doneButton).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.saveButton).getVisibility());
		assertTrue(v.mDrawView.hideWidgets);
		assertEquals(Color.rgb(66, 125, 132), AmbilWarnaDialog.color1);
		assertEquals(Color.rgb(59, 110, 116), AmbilWarnaDialog.color2);
		for (int id : new int[] { R.id.ImageView01, R.id.ImageView02 }) {
			BitmapDrawable preview = (BitmapDrawable) ((ImageView) picker.findViewById(id)).getDrawable();
			// Previews are 2 * EYE_R wide, and pixel (30, 30) is their centre, on the grey eye.
			assertEquals(60, preview.getBitmap().getWidth());
			assertTrue(near(AppDriver.GREY, preview.getBitmap().getPixel(30, 30)));
		}
	}

	@Test
	public void pickedColourRecoloursOnlyTheIrisesAndModesSpreadIt() throws Exception {
		PickPhoto a = launch();
		ImageZoomView v = greenEyes(a);
		for (int x : EYE_X) {
			assertTrue(near(GREEN, shown(v, x, EYE_Y)));
			// Half a radius out is still inside the iris, so single mode shows green there too.
			assertTrue(near(GREEN, shown(v, x + EYE_R / 2, EYE_Y)));
		}
		// An unmarked pixel with no effect keeps its own colour.
		assertTrue(near(SKIN, shown(v, 120, 250)));
		a.findViewById(R.id.backButton).performClick();
		pickGreen(AppDriver.startedPicker(a), R.id.RadioDual);
		assertTrue(near(GREEN, shown(v, EYE_X[0], EYE_Y)));
		// Dual mode blends towards color2 away from the centre. pickGreen edits only the first
		// swatch, so color2 keeps its earlier value and half a radius out is no longer pure green.
		assertFalse(near(GREEN, shown(v, EYE_X[0] + EYE_R / 2, EYE_Y)));
		a.findViewById(R.id.backButton).performClick();
		pickGreen(AppDriver.startedPicker(a), R.id.RadioSpectrum);
		// Straight left of the centre the angle is 180, giving hue 180 instead of green.
		assertFalse(near(GREEN, shown(v, EYE_X[0] - EYE_R / 2, EYE_Y)));
	}

	@Test
	public void effectsGreyTheBackgroundAndFreeColorizeAsksToBuyPro() throws Exception {
		PickPhoto a = launch();
		ImageZoomView v = greenEyes(a);
		// Item 1 turns the background grey, giving equal channels. A fully marked iris still shows
		// only the iris colour.
		chooseEffect(a, 1);
		int skin = shown(v, 120, 250);
		assertTrue(Color.red(skin) == Color.green(skin) && Color.green(skin) == Color.blue(skin));
		assertTrue(near(GREEN, shown(v, EYE_X[1], EYE_Y)));
		// In the free build, item 2 opens the buy-pro dialog instead of the picker.
		chooseEffect(a, 2);
		assertEquals(a.getString(R.string.buypro_dialog_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** The pro build, for the test alone: the free build's package name never passes. */
	public static class ProPickPhoto extends PickPhoto {
		@Override
		public boolean isProVersion() {
			return true;
		}
	}

	@Test
	public void proColorizeBackgroundTintsItWithThePickerInMinMode() throws Exception {
		// The subclass reports a pro build, so item 2 opens the picker in minMode.
		PickPhoto a = Robolectric.buildActivity(ProPickPhoto.class).setup().get();
		ImageZoomView v = greenEyes(a);
		chooseEffect(a, 2);
		AmbilWarnaDialog picker = AppDriver.startedPicker(a);
		assertEquals(View.GONE, picker.findViewById(R.id.color_view2).getVisibility());
		View hue = picker.findViewById(R.id.ambilwarna_viewHue);
		// mHsv[0] starts from color1, now pure green, so only the hue changes: a third of the
		// height gives 240, pure blue.
		touch(hue, MotionEvent.ACTION_DOWN, 5, hue.getHeight() / 3f);
		picker.findViewById(R.id.ColorDoneButton).performClick();
		int skin = shown(v, 120, 250);
		// keepShade() lights the blue tint by the skin's brightness, so blue ends well above red.
		assertTrue(Color.blue(skin) > Color.red(skin) + 20);
		assertTrue(near(GREEN, shown(v, EYE_X[0], EYE_Y)));
	}

	@Test
	public void recolourOpensThePickerOnTheCurrentColour() throws Exception {
		PickPhoto a = launch();
		greenEyes(a);
		a.findViewById(R.id.backButton).performClick();
		AmbilWarnaDialog picker = AppDriver.startedPicker(a);
		// color1 keeps the green picked last, and the first swatch shows it.
		assertEquals(GREEN, AmbilWarnaDialog.color1);
		assertEquals(GREEN, ((ColorDrawable) picker.findViewById(R.id.color_view1).getBackground()).getColor());
	}
}
