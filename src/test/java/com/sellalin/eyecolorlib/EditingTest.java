/*
 * Robolectric tests of the editing tools once both eyes carry a colour. colourBothEyes runs before
 * each test: it seeds the save counter, launches through AppDriver, marks the eyes and confirms
 * the colour picker. It keeps the activity, its zoom view and the first eye's colour in fields
 * that every test reads. Each test then clicks toolbar buttons in turn and checks toasts, button
 * backgrounds, pixels on screen or in the saved JPEG, files and started intents.
 */
package com.sellalin.eyecolorlib;

import static com.sellalin.eyecolorlib.AppDriver.EYE_X;
import static com.sellalin.eyecolorlib.AppDriver.EYE_Y;
import static com.sellalin.eyecolorlib.AppDriver.GREY;
import static com.sellalin.eyecolorlib.AppDriver.launch;
import static com.sellalin.eyecolorlib.AppDriver.near;
import static com.sellalin.eyecolorlib.AppDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.widget.RadioButton;

import com.sonyericsson.zoom.ImageZoomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import yuku.ambilwarna.AmbilWarnaDialog;

/** Erase and undo, save, share and start over, after both eyes are coloured. */
@RunWith(RobolectricTestRunner.class)
public class EditingTest {
	private PickPhoto a;
	private ImageZoomView v;
	/**
	 * The colour shown at the first eye after Done; pixels are compared to it with near, not for
	 * equality.
	 */
	private int colour;

	@Before
	public void colourBothEyes() throws Exception {
		// NumSaves starts at 1. The save test makes three save clicks, the first of which fails,
		// and expects 3 read back.
		RuntimeEnvironment.getApplication().getSharedPreferences(PickPhoto.PREFS_NAME, 0).edit()
				.putInt("NumSaves", 1).commit();
		a = launch();
		v = AppDriver.zoomScreen(a);
		AmbilWarnaDialog picker = AppDriver.markEyes(a, v);
		picker.findViewById(R.id.ColorDoneButton).performClick();
		// The first eye must now differ from GREY, the tone the erase test expects back once the
		// colour is rubbed off.
		colour = shown(v, EYE_X[0], EYE_Y);
		assertFalse(near(GREY, colour));
	}

	@Test
	public void eraseGivesThePhotoBackAndUndoRecolours() throws Exception {
		a.findViewById(R.id.eraseButton).performClick();
		assertEquals(a.getString(R.string.erase_clicked_help), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.erase_down, shadowOf(a.findViewById(R.id.eraseButton).getBackground()).getCreatedFromResId());
		// The stroke runs 8 pixels across the first eye's screen point, shifted right and down by
		// eraserRadius. With a radius of 20 and the eye at (100, 200), it runs from (116, 220) to
		// (124, 220). Its hold is 0, unlike the 1000 the zoom tests use for a long-press drag.
		Point eye = AppDriver.onScreen(v, EYE_X[0], EYE_Y);
		int finger = DrawView.eraserRadius;
		AppDriver.drag(v, eye.x - 4 + finger, eye.y + finger, eye.x + 4 + finger, eye.y + finger, 0);
		assertTrue(near(GREY, shown(v, EYE_X[0], EYE_Y)));
		assertTrue(near(colour, shown(v, EYE_X[1], EYE_Y)));
		// One undo restores the erased colour. A second finds nothing left and shows no_more_undo.
		a.findViewById(R.id.undoButton).performClick();
		assertTrue(near(colour, shown(v, EYE_X[0], EYE_Y)));
		a.findViewById(R.id.undoButton).performClick();
		assertEquals(a.getString(R.string.no_more_undo), ShadowToast.getTextOfLatestToast());
		// A second erase click turns erase off and leaves the restored colour in place.
		a.findViewById(R.id.eraseButton).performClick();
		assertEquals(R.drawable.erase_up, shadowOf(a.findViewById(R.id.eraseButton).getBackground()).getCreatedFromResId());
		assertTrue(near(colour, shown(v, EYE_X[0], EYE_Y)));
	}

	@Test
	public void saveWritesTheRecolouredJpegAndThirdSaveAsksForARating() throws Exception {
		// A plain file where the Pictures/EyeColor folder belongs makes the first save fail with
		// save_error. Deleting it lets the next save write exactly one JPEG there.
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/EyeColor");
		dir.getParentFile().mkdirs();
		dir.createNewFile();
		a.findViewById(R.id.saveButton).performClick();
		assertEquals(a.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
		dir.delete();
		a.findViewById(R.id.saveButton).performClick();
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		// The name is eyecolor, then a yyyy-MM-dd_HH-mm-ss stamp, then .jpg. The toast and the
		// media scanner get the same full path.
		assertTrue(saved[0].getName().matches("eyecolor\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
		assertEquals("Saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		// The JPEG keeps the photo's own width, and the second eye's pixel, read at photo
		// coordinates, carries the colour.
		assertEquals(AppDriver.PHOTO_W, jpeg.getWidth());
		assertTrue(near(colour, jpeg.getPixel(EYE_X[1], EYE_Y)));
		// The third save click opens the rating dialog. onStop runs before NumSaves is read back.
		a.findViewById(R.id.saveButton).performClick();
		assertEquals("Like this App?  Rate it!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		a.onStop();
		assertEquals(3, a.getSharedPreferences(PickPhoto.PREFS_NAME, 0).getInt("NumSaves", 0));
	}

	@Test
	public void shareSavesAndOffersTheJpeg() throws Exception {
		// The chooser wraps an image/jpeg ACTION_SEND whose EXTRA_STREAM names a file that already
		// exists, so sharing writes the JPEG first.
		a.findViewById(R.id.mailButton).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(stream.getPath()).isFile());
	}

	@Test
	public void startOverShowsTheMainScreenThatPicksAgain() throws Exception {
		// Erase is switched on first, so the eraseIsON check shows that start over turns it off.
		a.findViewById(R.id.eraseButton).performClick();
		a.findViewById(R.id.startoverButton).performClick();
		// Start over asks first. Its positive button confirms, and the checks wait for
		// AppDriver.idle.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertFalse(v.eraseIsON);
		assertTrue(((RadioButton) a.findViewById(R.id.RadioHigh)).isChecked());
		a.findViewById(R.id.PickPhotoButton).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
	}
}
