/*
 * Runs the photo editing screen, which moves through three layouts in order: a start screen, a
 * mask picker, and a zoomable editing view. A gallery photo is downsampled in decodeFile, then
 * handed to an ImageZoomView together with a mask bitmap for the chosen mask type. Each "done"
 * press runs run() on a worker thread to process one eye, then wakes the UI-thread handler. The
 * handler advances doingFirstEye from the first eye to the second, and after the second eye opens
 * the color picker with shared static state. Saving and sharing write a JPEG under external
 * storage; the save count and quality choice persist in shared preferences, and the pro checks
 * gate masks, effects and ads.
 */
package com.sellalin.eyecolorlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.sonyericsson.zoom.BasicZoomControl;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.LongPressZoomListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import yuku.ambilwarna.AmbilWarnaDialog;

@SuppressLint("NewApi")
public class PickPhoto extends Activity implements View.OnClickListener, Runnable {

	public static final String APP_ID = "YOUR_APP_ID";
	public static final String PREFS_NAME = "MyEyePrefs";
	/**
	 * Counts successful saves across sessions; it is restored in onCreate and written back in
	 * onStop. The rate prompt fires when the count equals exactly 3, so it appears once: later
	 * saves push it to 4, 5 and so on.
	 */
	private int mNumSaves;
	/**
	 * Read from the "ErrorCode" preference and never written by this class. When it equals 85438,
	 * the cat and whirl masks and their full button art are available, and no ad is created, just
	 * as when isProVersion is true.
	 */
	private int mSecretCode;

	public static final int MASK_REG = 1;
	public static final int MASK_CAT = 2;
	public static final int MASK_WHIRL = 3;
	/**
	 * Set by the mask buttons on the howto layout before setupZoomLayout runs, which passes it to
	 * the draw view. Changing it after the zoom layout is built has no effect on the current
	 * session.
	 */
	private int mMaskType = MASK_REG;

	public static final String marketURL = "http://www.amazon.com/gp/mas/dl/android?p=";

	private AdView adView;

	private ProgressDialog pd;
	private BasicZoomControl mZoomControl;
	private LongPressZoomListener mZoomListener;
	private ImageZoomView mZoomView;
	/**
	 * Holds the decoded gallery photo from onActivityResult until setupZoomLayout, which hands it
	 * to the zoom view and then recycles it. After that it must not be drawn or read.
	 */
	public Bitmap mBitmap;
	/**
	 * Decoded as ARGB_8888 in onClick, so each pixel is four bytes and fits one int. This is why
	 * run() can copy it into an IntBuffer sized exactly width times height.
	 */
	private Bitmap mMaskBitmap;

	private static final int PICK_IMAGE = 1;
	private static final int PICK_COLOR = 2;

	/**
	 * Gives save file names a second-resolution timestamp. It is used only from saveToSDCard on
	 * the UI thread, so the non-thread-safe SimpleDateFormat is never shared across threads.
	 */
	private static final SimpleDateFormat FILE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd_HH-mm-ss");

	private Handler mHandler;

	public static final boolean useLicensing = false;

	private void doCheck() {
		isProVersion();
	}

	// Licensing is disabled, so the callbacks do nothing.
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		public void allow(int reason) {
		}

		public void dontAllow(int reason) {
		}

		public void applicationError(int errorCode) {
		}
	}

	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;

	private void displayResult(String result) {
		isProVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isProVersion();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);
		// Pro builds hide the upgrade button and show the pro eye image. Free builds instead get a
		// click listener on that button a few lines below.
		if(isProVersion()) {
			findViewById(R.id.GoProButton).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.eye)).setImageDrawable(getResources().getDrawable(R.drawable.eyestockshpro));
		}
		Button b = (Button) findViewById(R.id.PickPhotoButton);
		b.setOnClickListener(this);
		if(!isProVersion()) {
			b = (Button) findViewById(R.id.GoProButton);
			b.setOnClickListener(this);
		}
		RadioButton bhigh = (RadioButton) findViewById(R.id.RadioHigh);
		bhigh.setOnClickListener(this);
		RadioButton blow = (RadioButton) findViewById(R.id.RadioLow);	
		blow.setOnClickListener(this);

		// stats stuff
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// NumSaves, ErrorCode and Low are read from the same preferences file that onStop writes
		// NumSaves and Low back to.
		mNumSaves = settings.getInt("NumSaves", 0);
		// Only "NumSaves" and "Low" are saved in onStop, so this value keeps whatever was stored
		// earlier and defaults to 0.
		mSecretCode = settings.getInt("ErrorCode", 0);
		lowquality = settings.getBoolean("Low", false);

		// setChecked does not fire the OnClickListener, so restoring the radio state here leaves
		// lowquality at the value just read.
		RadioButton br = (RadioButton) findViewById(R.id.RadioLow);
		br.setChecked(lowquality);
		br = (RadioButton) findViewById(R.id.RadioHigh);
		br.setChecked(!lowquality);
	}

	/**
	 * Id 0 builds the unlicensed dialog, with a buy button and a quit button that finishes the
	 * activity. Any other id, in practice the 1 passed to showDialog, builds the buy-pro dialog.
	 * Its cancel button does nothing beyond closing it.
	 */
	protected Dialog onCreateDialog(int id) {
		if(id == 0) {
			return new AlertDialog.Builder(PickPhoto.this)
			.setTitle(R.string.unlicensed_dialog_title)
			.setMessage(R.string.unlicensed_dialog_body)
			.setPositiveButton(R.string.buy_button,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent marketIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(marketURL
									+ getPackageName()));
					startActivity(marketIntent);
				}
			})
			.setNegativeButton(R.string.quit_button,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.create();
		} else {
			return new AlertDialog.Builder(PickPhoto.this)
			.setTitle(R.string.buypro_dialog_title)
			.setMessage(R.string.buypro_dialog_body)
			.setPositiveButton(R.string.view_button,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent marketIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(marketURL
									+ "com.sellalin.eyecolorboothpro"
							));
					startActivity(marketIntent);
				}
			})
			.setNegativeButton(R.string.cancel_button,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
		}
	}

	/**
	 * Persists the save counter and the quality choice each time the activity leaves view, so a
	 * later onCreate restores both.
	 */
	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("NumSaves", mNumSaves);
		editor.putBoolean("Low", lowquality);
		editor.commit();
	}

	/**
	 * Dispatches by comparing the clicked view with findViewById in the current layout. Ids absent
	 * from the layout shown give null, which never equals v, so only buttons on screen can match.
	 * Because layouts are swapped with setContentView, every branch must look its button up again
	 * rather than cache it.
	 */
	public void onClick(View v) {
		if (v == findViewById(R.id.PickPhotoButton)) {
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, PICK_IMAGE);
		} else if (v == findViewById(R.id.GoProButton)) {
			if(!isProVersion())		{
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(marketURL
								+ "com.sellalin.eyecolorboothpro"));
				startActivity(marketIntent);
			}
		} else if (v == findViewById(R.id.RadioHigh)) {
			lowquality = false;
		} else if (v == findViewById(R.id.RadioLow)) {
			lowquality = true;
		} else if (v == findViewById(R.id.startoverButton)) {
			// Start over returns to the main layout. The old views are discarded, so the radio
			// state and listeners must be rebound. Erase is turned off first, while the zoom
			// view's buttons and marking are still live, and the zoom view's bitmaps are recycled
			// last.
			AlertDialog dialog = new AlertDialog.Builder(PickPhoto.this)
			.setTitle(R.string.are_you_sure)
			.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(mZoomView.eraseIsON) turnOffErase();
					setContentView(R.layout.main);
					RadioButton br = (RadioButton) findViewById(R.id.RadioLow);
					br.setChecked(lowquality);
					br = (RadioButton) findViewById(R.id.RadioHigh);
					br.setChecked(!lowquality);

					Button b1 = (Button) findViewById(R.id.PickPhotoButton);
					b1.setOnClickListener(PickPhoto.this);
					if(!isProVersion()) {
						b1 = (Button) findViewById(R.id.GoProButton);
						b1.setOnClickListener(PickPhoto.this);
					} else {
						b1 = (Button) findViewById(R.id.GoProButton);
						b1.setVisibility(View.GONE);
					}
					mZoomView.mBitmap.recycle();
					mZoomView.mMarkedBitmap.recycle();

				}
			})
			.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// nothing
				}
			})
			.create();
			dialog.show();
		} else if (v == findViewById(R.id.startReg) ||
				v == findViewById(R.id.startCat) ||
				v == findViewById(R.id.startWhril)) {
			// The regular mask is always allowed. Cat and whirl fall to the buy-pro dialog unless
			// the build is pro or the stored code matches.
			if(!isProVersion() && (mSecretCode != 85438) && (v == findViewById(R.id.startCat) || v == findViewById(R.id.startWhril) )) showDialog(1);
			else {
				// ARGB_8888 keeps the mask at four bytes per pixel, which the IntBuffer copy in
				// run() depends on.
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inPreferredConfig = Bitmap.Config.ARGB_8888;
				if (v == findViewById(R.id.startCat)) {
					mMaskType = MASK_CAT;
					mMaskBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.maskcat, o);
				} else if (v == findViewById(R.id.startWhril)) {
					mMaskType = MASK_WHIRL;
					mMaskBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.maskwhril, o);
				} else {
					mMaskType = MASK_REG;
					mMaskBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.mask, o);
				}
				// Must come after mMaskType and mMaskBitmap are set, because the zoom layout reads
				// the mask type and run() later reads the mask bitmap.
				setupZoomLayout();
			}
		} else if (v == findViewById(R.id.bwButton)) {
			// If erase mode is on, the zoom view's marking is ended and restarted before an effect
			// is chosen; erase stays on.
			if (mZoomView.eraseIsON) {
				mZoomView.endMarking();
				mZoomView.startMarking();
			}
			if(isProVersion()) {
				// Pro effect list: item 0 clears both flags and recolors, and item 1 turns on the
				// black-and-white filter. Any other item opens the color picker in min mode,
				// seeded with the current background color, to colorize the background.
				new AlertDialog.Builder(PickPhoto.this)
				.setTitle(R.string.pro_fx_dialog_title)
				.setItems(R.array.pro_fx_dialog_items_pro, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0) {
							mZoomView.bwFilter = false;
							mZoomView.colorizeBack = false;
							mZoomView.colorize();
						} else if (which == 1) {
							mZoomView.bwFilter = true; 
							mZoomView.colorizeBack = false;
							mZoomView.colorize();
						} else {
							mZoomView.bwFilter = false;
							mZoomView.colorizeBack = true;
							AmbilWarnaDialog.minMode = true;
							AmbilWarnaDialog.color1 = mZoomView.colorizeColorBack.myColor;
							Intent i = new Intent(PickPhoto.this, AmbilWarnaDialog.class);
							startActivity(i);
						}
					}
				})
				.create().show();
			} else {
				// The free list offers the same first two effects; any later item shows the
				// buy-pro dialog instead.
				new AlertDialog.Builder(PickPhoto.this)
				.setTitle(R.string.pro_fx_dialog_title)
				.setItems(R.array.pro_fx_dialog_items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0) {
							mZoomView.bwFilter = false;
							mZoomView.colorizeBack = false;
							mZoomView.colorize();
						} else if (which == 1) {
							mZoomView.bwFilter = true; 
							mZoomView.colorizeBack = false;
							mZoomView.colorize();
						} else {
							showDialog(1);
						}
					}
				})
				.create().show();
			}
		} else if (v == findViewById(R.id.saveButton)) {
			// An empty result means the zoom view did not write the file, so the counter is not
			// advanced.
			String result = saveToSDCard();
			if (result == "") {
				Toast.makeText(PickPhoto.this, R.string.save_error,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(PickPhoto.this,
						"Saved to " + result,
						Toast.LENGTH_LONG).show();

				mNumSaves++;
				if (mNumSaves == 3) {
					AlertDialog dialog = new AlertDialog.Builder(PickPhoto.this)
					.setTitle("Like this App?  Rate it!")
					.setPositiveButton("Rate it",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(marketURL
											+ getPackageName())));
						}
					})
					.setNegativeButton("No Thanks",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					})
					.create();
					dialog.show();
				}
			}
		} else if (v == findViewById(R.id.backButton)) {
			// Erase is switched off before leaving for the picker. The picker then opens in full
			// mode, seeded with the current first-eye color.
			if(mZoomView.eraseIsON) turnOffErase();
			AmbilWarnaDialog.minMode = false;
			AmbilWarnaDialog.color1 = mZoomView.colorizeColor1.myColor;
			Intent i = new Intent(PickPhoto.this, AmbilWarnaDialog.class);
			startActivity(i);
		} else if (v == findViewById(R.id.FBButton)) {
			// Both share buttons write a fresh copy first and share that path; sharePhoto reports
			// a failed save itself.
			String filename = saveToSDCard();
			sharePhoto(filename);
		} else if (v == findViewById(R.id.mailButton)) {
			String filename = saveToSDCard();
			sharePhoto(filename);
		} else if (v == findViewById(R.id.eraseButton)) {
			// The branch reads the old erase state, and the flag is flipped only afterwards. The
			// draw view's eraseMode is then copied from it so the two never disagree.
			Button b = (Button) v;
			if(mZoomView.eraseIsON) {
				mZoomView.endMarking();
				b.setBackgroundDrawable(getResources().getDrawable(R.drawable.erase_up));
			} else {
				Toast.makeText(PickPhoto.this, R.string.erase_clicked_help,
						Toast.LENGTH_LONG).show();

				b.setBackgroundDrawable(getResources().getDrawable(R.drawable.erase_down));	
				mZoomView.startMarking();
			}
			mZoomView.eraseIsON = !mZoomView.eraseIsON;
			mZoomView.mDrawView.eraseMode = mZoomView.eraseIsON;
		} else if (v == findViewById(R.id.undoButton)) {
			mZoomView.onUndo();
		} else if (v == findViewById(R.id.doneButton)) {
			// The progress dialog cannot be cancelled while the worker thread runs; the handler
			// dismisses it on every outcome, error included.
			pd = ProgressDialog.show(PickPhoto.this, "Working...", "Please Wait",
					true, false);

			Thread thread = new Thread(PickPhoto.this);
			thread.start();
		}
	}

	/**
	 * Safe to call whether or not erase is on: marking ends and the button image resets only if it
	 * was on, but both flags are always cleared. The null check covers layouts without the erase
	 * button.
	 */
	private void turnOffErase() {
		if(mZoomView.eraseIsON) {
			Button b = (Button) findViewById(R.id.eraseButton);
			mZoomView.endMarking();
			if(b != null)
				b.setBackgroundDrawable(getResources().getDrawable(R.drawable.erase_up));
		}
		mZoomView.eraseIsON = false;
		mZoomView.mDrawView.eraseMode = false;
	}

	/**
	 * Builds a path under the external storage root in Pictures/EyeColor with a timestamped name,
	 * and lets the zoom view write the JPEG. A non-empty result is passed to the media scanner so
	 * the gallery lists the new file; the same string is returned to callers.
	 */
	private String saveToSDCard() {
		File sdDir = Environment.getExternalStorageDirectory();
		String pathSdDir = sdDir.getPath();
		Date today = Calendar.getInstance().getTime();
		String dirname = pathSdDir + "/Pictures/EyeColor/";
		String filename = "eyecolor" + FILE_FORMAT.format(today) + ".jpg";
		String result = mZoomView.saveToDisk(dirname, filename);
		if (result != "") {
			MediaScannerWrapper scanner = new MediaScannerWrapper(this, result,
					"image/jpeg");
			scanner.scan();
		}
		return result;
	}

	/**
	 * Selects which eye run() processes: true means eyeDone(0), false means eyeDone(1). The
	 * handler sets it false after the first eye, and back to true after the second eye or after an
	 * error, so each cycle starts at eye 0.
	 */
	private boolean doingFirstEye = true;

	/**
	 * Only PICK_IMAGE is handled; PICK_COLOR and any other request code fall through the switch
	 * unchanged. A cancelled pick, or a photo that fails to decode, leaves the current screen as
	 * it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
		case PICK_IMAGE:
			if (resultCode == RESULT_OK) {
				// Resolves the picked content URI to a file path through the media DATA column,
				// because decodeFile reads from a File.
				Uri selectedImage = imageReturnedIntent.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = this.getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();

				mBitmap = decodeFile(new File(filePath));
				if (mBitmap == null)
					break;
				setContentView(R.layout.howto);
				Button b = (Button) findViewById(R.id.startReg);
				b.setOnClickListener(this);
				b = (Button) findViewById(R.id.startCat);
				b.setOnClickListener(this);
				b = (Button) findViewById(R.id.startWhril);
				b.setOnClickListener(this);
				// Free builds without the matching code show the lite art on the cat and whirl
				// buttons; tapping them leads to the buy-pro dialog in onClick.
				if(!isProVersion() && (mSecretCode != 85438)) {
					b = (Button) findViewById(R.id.startCat);
					b.setBackgroundDrawable(getResources().getDrawable(R.drawable.beast_lite));
					b = (Button) findViewById(R.id.startWhril);
					b.setBackgroundDrawable(getResources().getDrawable(R.drawable.vortex_lite));
				}
			}
			break;
		}
	}

	/**
	 * Runs on the worker thread started by the done button. It copies the mask pixels into the
	 * zoom view's buffer, starts marking and, unless flagError is set, processes the current eye
	 * and ends marking. Both paths send message 0, so the handler always runs on the UI thread
	 * afterwards.
	 */
	@Override
	public void run() {
		mZoomView.mMask = IntBuffer.allocate(mMaskBitmap.getWidth() * mMaskBitmap.getHeight());
		mMaskBitmap.copyPixelsToBuffer(mZoomView.mMask);
		mZoomView.startMarking();
		if(mZoomView.flagError > 0) {
			handler.sendEmptyMessage(0);
		} else {
			if (doingFirstEye)
				mZoomView.eyeDone(0);
			else
				mZoomView.eyeDone(1);
			mZoomView.endMarking();
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper. That lets it touch views after run() finishes on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			// On error the cycle restarts at the first eye. The dialog shows the error value, and
			// its OK button rebuilds the main screen in the same way as start over.
			if(mZoomView.flagError > 0) {
				doingFirstEye = true;
				AlertDialog dialog = new AlertDialog.Builder(PickPhoto.this)
				.setTitle("Out Of Memory(" + mZoomView.flagError + "). Please select Low Quality option")
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(mZoomView.eraseIsON) turnOffErase();
						setContentView(R.layout.main);
						RadioButton br = (RadioButton) findViewById(R.id.RadioLow);
						br.setChecked(lowquality);
						br = (RadioButton) findViewById(R.id.RadioHigh);
						br.setChecked(!lowquality);

						Button b1 = (Button) findViewById(R.id.PickPhotoButton);
						b1.setOnClickListener(PickPhoto.this);
						if(!isProVersion()) {
							b1 = (Button) findViewById(R.id.GoProButton);
							b1.setOnClickListener(PickPhoto.this);
						} else {
							b1 = (Button) findViewById(R.id.GoProButton);
							b1.setVisibility(View.GONE);
						}
						mZoomView.mBitmap.recycle();
						mZoomView.mMarkedBitmap.recycle();
					}
				})
				.create();
				dialog.show();
			} else {
				// After the first eye, the draw view's showFirstEye flag is cleared and both views
				// are redrawn, and the user is prompted for the second eye.
				if (doingFirstEye) {
					doingFirstEye = false;
					mZoomView.mDrawView.showFirstEye = false;
					Toast.makeText(PickPhoto.this, R.string.second_eye,
							Toast.LENGTH_LONG).show();
					mZoomView.mDrawView.invalidate();
					mZoomView.invalidate();
				}
				else {
					// After the second eye, the post-edit buttons are shown. The color picker is
					// loaded with two fixed starting colors, a 60 by 60 preview around each eye's
					// center, and the zoom view, and it is opened for PICK_COLOR. The flag is then
					// reset so a new run starts at eye 0.
					saveButtons(true);
					AmbilWarnaDialog.color1 = Color.argb(255, 66, 125, 132);
					AmbilWarnaDialog.color2 = Color.argb(255, 59, 110, 116);
					AmbilWarnaDialog.mBitmapSource1 = 
						mZoomView.getSourcePreviewFromPoint(mZoomView.getEye(0).realCenterPixel, 60, 60);
					AmbilWarnaDialog.mBitmapSource2 = 
						mZoomView.getSourcePreviewFromPoint(mZoomView.getEye(1).realCenterPixel, 60, 60);
					AmbilWarnaDialog.mImageZoomView = mZoomView;
					AmbilWarnaDialog.minMode = false;
					Intent i = new Intent(PickPhoto.this, AmbilWarnaDialog.class);
					startActivityForResult(i, PICK_COLOR);
					doingFirstEye = true;
				}
			}
		}
	};

	private void runNoThread() {
		IntBuffer maskbuf = 
			IntBuffer.allocate(mMaskBitmap.getWidth() * mMaskBitmap.getHeight());
		mMaskBitmap.copyPixelsToBuffer(maskbuf);
		mMaskBitmap.recycle();
		mZoomView.startMarking();
		if (doingFirstEye)
			mZoomView.eyeDone(0);
		else
			mZoomView.eyeDone(1);
		mZoomView.endMarking();
		if (doingFirstEye) {
			doingFirstEye = false;
			mZoomView.mDrawView.showFirstEye = false;
			Toast.makeText(PickPhoto.this, R.string.second_eye,
					Toast.LENGTH_LONG).show();
			mZoomView.mDrawView.invalidate();
			mZoomView.invalidate();
		}
		else {
			AmbilWarnaDialog.color1 = Color.argb(255, 66, 125, 132);
			AmbilWarnaDialog.color2 = Color.argb(255, 59, 110, 116);
			AmbilWarnaDialog.mBitmapSource1 = 
				mZoomView.getSourcePreviewFromPoint(mZoomView.getEye(0).realCenterPixel, 60, 60);
			AmbilWarnaDialog.mBitmapSource2 = 
				mZoomView.getSourcePreviewFromPoint(mZoomView.getEye(1).realCenterPixel, 60, 60);
			AmbilWarnaDialog.mImageZoomView = mZoomView;
			AmbilWarnaDialog.minMode = false;
			Intent i = new Intent(PickPhoto.this, AmbilWarnaDialog.class);
			startActivityForResult(i, PICK_COLOR);
			doingFirstEye = true;
		}

	}

	/**
	 * Builds the editing screen: the zoom control and long-press listener are linked to the zoom
	 * view, the photo is loaded, the zoom is reset, and every editing button is bound. mBitmap is
	 * recycled right after setImage, so nothing later in this method may use it.
	 */
	private void setupZoomLayout() {
		setContentView(R.layout.zoomlayout);

		// Create the zoom controller and initialize all the zoom controls.
		mZoomControl = new BasicZoomControl();

		// Create the touch zoom listener.
		mZoomListener = new LongPressZoomListener(getApplicationContext());
		mZoomListener.setZoomControl(mZoomControl);

		// Set up the zoom view with the picked image; it handles its own touches.
		mZoomView = (ImageZoomView) findViewById(R.id.zoomview);
		mZoomView.setZoomState(mZoomControl.getZoomState());
		mZoomView.setImage(mBitmap);
		mBitmap.recycle();
		mZoomView.setOnTouchListener(mZoomView);

		// Assign the listener to the zoom view.
		mZoomView.mZoomListener = mZoomListener;
		mZoomView.mZoomControl = mZoomControl;

		// Set the quotient.
		mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());		
		if (mZoomView.mDrawView != null) {
			mZoomView.mDrawView.setMaskType(mMaskType);
		}

		// Reset the zoom state.
		resetZoomState();

		Button b = (Button) findViewById(R.id.doneButton);
		b.setOnClickListener(this);
		b = (Button) findViewById(R.id.startoverButton);
		b.setOnClickListener(this);
		b = (Button) findViewById(R.id.saveButton);
		b.setOnClickListener(this);
		b = (Button) findViewById(R.id.backButton);
		b.setOnClickListener(this);
		b = (Button) findViewById(R.id.eraseButton);
		b.setOnClickListener(this);
		b = (Button) findViewById(R.id.undoButton);
		b.setOnClickListener(this);
		b = (Button) findViewById(R.id.FBButton);
		b.setOnClickListener(this);
		b = (Button) findViewById(R.id.mailButton);
		b.setOnClickListener(this);
		b = (Button) findViewById(R.id.bwButton);
		b.setOnClickListener(this);
		// Starts in the marking phase: only done is visible, and the zoom help toast is shown.
		saveButtons(false);
		isProVersion();

		// The banner is added only for free builds without the matching code. onDestroy checks the
		// same condition before destroying it.
		if (!isProVersion() && !(mSecretCode == 85438)) {
			// Create the adView
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			RelativeLayout layout1 = (RelativeLayout)findViewById(R.id.zoomrellayout);
			layout1.addView(adView);

			// Initiate a generic request to load it with an ad
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}
	}

	private boolean lowquality = false;

	/**
	 * Reads the file twice: first for its bounds only, then to decode with a power-of-two sample
	 * size. For example, a 3264x2448 photo halves to 1632x1224 and then 816x612, stopping because
	 * 408 and 306 are both under 480, so the scale is 4 and the result is about 816x612. Low
	 * quality doubles this to 8, giving about 408x306. An IOException returns null.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int IMAGE_MAX_SIZE = 480;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves until the next halving would bring both sides under 480. If the bounds read
			// fails, outWidth is -1, -1/2 is 0, and the loop breaks at scale 1.
			while(true){
				if(width_tmp/2 < IMAGE_MAX_SIZE && height_tmp/2 < IMAGE_MAX_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			if(lowquality) {
				scale *= 2;
			}
			//Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// A 16 KB scratch buffer for the decoder, which then uses it instead of allocating its
			// own.
			o2.inTempStorage = new byte[16 * 1024];
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}
		return b;
	}

	/**
	 * true switches to the post-edit phase: done is hidden, the edit and share buttons are shown,
	 * and the draw view's widgets are hidden. false does the reverse and shows the zoom help
	 * toast. Each button is null-checked because the current layout may lack it.
	 */
	private void saveButtons(boolean b) {
		Button mDoneButton = (Button) findViewById(R.id.doneButton);
		Button mStartOverButton = (Button) findViewById(R.id.startoverButton);
		Button mSaveButton = (Button) findViewById(R.id.saveButton);
		Button mBackButton = (Button) findViewById(R.id.backButton);
		Button mFBButton = (Button) findViewById(R.id.FBButton);
		Button mMailButton = (Button) findViewById(R.id.mailButton);
		Button mEraseButton = (Button) findViewById(R.id.eraseButton);
		Button mUndoButton = (Button) findViewById(R.id.undoButton);
		Button mBWButton = (Button) findViewById(R.id.bwButton);
		if (b) {
			if (mDoneButton != null)
				mDoneButton.setVisibility(View.GONE);
			if (mStartOverButton != null)
				mStartOverButton.setVisibility(View.VISIBLE);
			if (mSaveButton != null)
				mSaveButton.setVisibility(View.VISIBLE);
			if (mBackButton != null)
				mBackButton.setVisibility(View.VISIBLE);
			if (mMailButton != null)
				mMailButton.setVisibility(View.VISIBLE);
			if (mFBButton != null)
				mFBButton.setVisibility(View.VISIBLE);
			if (mEraseButton != null)
				mEraseButton.setVisibility(View.VISIBLE);
			if (mUndoButton != null)
				mUndoButton.setVisibility(View.VISIBLE);
			if (mBWButton != null)
				mBWButton.setVisibility(View.VISIBLE);
			if(mZoomView != null) if(mZoomView.mDrawView != null) mZoomView.mDrawView.hideWidgets = true;
		} else {
			if (mDoneButton != null)
				mDoneButton.setVisibility(View.VISIBLE);
			if (mStartOverButton != null)
				mStartOverButton.setVisibility(View.GONE);
			if (mSaveButton != null)
				mSaveButton.setVisibility(View.GONE);
			if (mBackButton != null)
				mBackButton.setVisibility(View.GONE);
			if (mEraseButton != null)
				mEraseButton.setVisibility(View.GONE);
			if (mUndoButton != null)
				mUndoButton.setVisibility(View.GONE);
			if (mBWButton != null)
				mBWButton.setVisibility(View.GONE);
			if (mMailButton != null)
				mMailButton.setVisibility(View.GONE);
			if (mFBButton != null)
				mFBButton.setVisibility(View.GONE);
			if(mZoomView != null) mZoomView.mDrawView.hideWidgets = false;
			Toast.makeText(PickPhoto.this, R.string.zoom_help,
					Toast.LENGTH_LONG).show();

		}
	}

	private void resizeBitmap() {
		int kMaxResolution = 640; 
		float width = mBitmap.getWidth();
		float height = mBitmap.getHeight();

		if (width > kMaxResolution || height > kMaxResolution) {
			float ratio = width / height;
			int newWidth; int newHeight;
			if (ratio > 1) {
				newWidth = kMaxResolution;
				newHeight = (int) (newWidth / ratio);
			} else {
				newHeight = kMaxResolution;
				newWidth = (int) (newHeight * ratio);
			}
			float scaleWidth = newWidth / width;
			float scaleHeight = newHeight / height;
			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);
			// recreate the new Bitmap
			Bitmap newbitmap = 
				Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), 
						matrix, true);
			mBitmap = newbitmap;
		}
	}

	/**
	 * adView is created only under this same condition, and the null check covers free sessions
	 * that never reached the zoom layout.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isProVersion();
		if (!isProVersion() && !(mSecretCode == 85438)) {
			if (adView != null)
				adView.destroy();
		}
	}

	/* Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single reset item, whose selection restores the initial zoom state.
		menu.add(Menu.NONE, MENU_ID_RESET, 2, R.string.menu_reset);
		return super.onCreateOptionsMenu(menu);
	}

	/* Handles item selections */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_RESET:
			resetZoomState();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Menu Option ID for resetting the zoom state to the initial state. */
	private static final int MENU_ID_RESET = 0;

	/**
	 * Centers the pan at 0.5, 0.5 and sets zoom to 1. notifyObservers is needed so the zoom view
	 * redraws with the new state.
	 */
	private void resetZoomState() {
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();
	}

	/**
	 * An empty name means the save failed, so only the error toast is shown. Otherwise the JPEG is
	 * sent as a file URI stream through a chooser.
	 */
	private void sharePhoto(String fileName) {
		if (fileName == "") {
			Toast.makeText(PickPhoto.this, R.string.save_error,
					Toast.LENGTH_LONG).show();
			return;
		}

		Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
		picMessageIntent.setType("image/jpeg");
		Uri fileuri = Uri.parse("file://" + fileName);
		picMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		picMessageIntent.putExtra(Intent.EXTRA_STREAM, fileuri);
		startActivity(Intent.createChooser(picMessageIntent, "Share photo using"));
	}

	private static final byte[] SALT = new byte[] { 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0
	};

	private static final String BASE64_PUBLIC_KEY =
		"YOUR_BASE64_PUBLIC_KEY";

	/**
	 * Pro status depends only on the installed package name containing "eyecolorboothpro", matched
	 * case-insensitively. No licence server is consulted.
	 */
	public boolean isProVersion() {
		return getPackageName().toLowerCase().contains("eyecolorboothpro");
	}


}
