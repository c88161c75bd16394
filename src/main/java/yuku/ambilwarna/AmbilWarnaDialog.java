/*
 * Static fields carry its input and output. A caller sets color1, color2, minMode, the two preview
 * bitmaps and mImageZoomView before starting the activity. Done writes the picked colours into
 * both the statics and the view's ColorHolders. mHsv holds both swatches as HSV, edited through
 * mEditing. Every touch or swatch click redraws through showColors(). Done calls colorize() before
 * finish(), so the photo is recoloured before the activity closes.
 */
package yuku.ambilwarna;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sellalin.eyecolorlib.R;
import com.sonyericsson.zoom.ImageZoomView;

/**
 * The colour picker. The hue bar and the saturation/value box edit the colour of the selected
 * swatch; Done hands the colours and how they spread over the iris to mImageZoomView and
 * recolours the photo. In minMode it edits one colour, the background tint.
 */
public class AmbilWarnaDialog extends Activity implements View.OnTouchListener, View.OnClickListener {
	public static int color1;
	public static int color2;
	public static boolean minMode;
	public static Bitmap mBitmapSource1;
	public static Bitmap mBitmapSource2;
	public static ImageZoomView mImageZoomView;

	/** Side of the saturation/value box and height of the hue bar, in dp. */
	private static final int BOX_DP = 200;
	/**
	 * In the order of the MODE_ values, so colorMode indexes it.
	 */
	private static final int[] MODE_RADIOS = { R.id.RadioSingle, R.id.RadioDual, R.id.RadioSpectrum };

	private final float[][] mHsv = new float[2][3];
	/** The swatch being edited: 0 for color1, 1 for color2. */
	private int mEditing;
	private View mViewKotak, mViewHue, mPanah, mKeker;
	private View[] mGlows, mSwatches;
	private RadioGroup mModes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ambilwarna_dialog);
		// Editing in HSV keeps a hue set even when saturation or value reach 0, where an RGB
		// colour has none.
		Color.colorToHSV(color1, mHsv[0]);
		Color.colorToHSV(color2, mHsv[1]);
		mViewKotak = findViewById(R.id.ambilwarna_viewKotak);
		mViewHue = findViewById(R.id.ambilwarna_viewHue);
		mPanah = findViewById(R.id.ambilwarna_panah);
		mKeker = findViewById(R.id.ambilwarna_keker);
		mGlows = new View[] { findViewById(R.id.glow_view1), findViewById(R.id.glow_view2) };
		mSwatches = new View[] { findViewById(R.id.color_view1), findViewById(R.id.color_view2) };
		mModes = (RadioGroup) findViewById(R.id.RadGroup);
		((ImageView) findViewById(R.id.ImageView01)).setImageBitmap(mBitmapSource1);
		((ImageView) findViewById(R.id.ImageView02)).setImageBitmap(mBitmapSource2);
		((RadioButton) findViewById(MODE_RADIOS[mImageZoomView.colorMode])).setChecked(true);
		if (minMode) {
			mSwatches[1].setVisibility(View.GONE);
			findViewById(R.id.ImageView01).setVisibility(View.GONE);
			findViewById(R.id.ImageView02).setVisibility(View.GONE);
			mModes.setVisibility(View.GONE);
		}
		mViewHue.setOnTouchListener(this);
		mViewKotak.setOnTouchListener(this);
		mSwatches[0].setOnClickListener(this);
		mSwatches[1].setOnClickListener(this);
		findViewById(R.id.ColorDoneButton).setOnClickListener(this);
		showColors();
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Clamped, so drags beyond a view stay at its edges.
		final float x = Math.max(0f, Math.min(1f, event.getX() / v.getWidth()));
		final float y = Math.max(0f, Math.min(1f, event.getY() / v.getHeight()));
		if (v == mViewHue) {
			// Hue runs from 360 at the top to 0 at the bottom: a touch at two thirds of the height
			// gives 120.
			mHsv[mEditing][0] = 360f * (1f - y);
		} else {
			// Saturation grows to the right and value grows upward, so the top right corner is the
			// pure hue.
			mHsv[mEditing][1] = x;
			mHsv[mEditing][2] = 1f - y;
		}
		showColors();
		return true;
	}

	public void onClick(View v) {
		if (v == mSwatches[0]) {
			mEditing = 0;
		} else if (v == mSwatches[1]) {
			mEditing = 1;
		} else {
			if (minMode) {
				// In minMode only the first swatch is used, as the background tint.
				mImageZoomView.colorizeColorBack.myColor = Color.HSVToColor(mHsv[0]);
			} else {
				color1 = Color.HSVToColor(mHsv[0]);
				color2 = Color.HSVToColor(mHsv[1]);
				mImageZoomView.colorizeColor1.myColor = color1;
				mImageZoomView.colorizeColor2.myColor = color2;
				// The checked button's position in the group gives the MODE_ value.
				mImageZoomView.colorMode = mModes.indexOfChild(findViewById(mModes.getCheckedRadioButtonId()));
			}
			mImageZoomView.colorize();
			finish();
			return;
		}
		showColors();
	}

	/**
	 * Shows the swatches, the glow on the one being edited, its hue in the box, and the markers at
	 * its hue and saturation/value. The markers' half sizes equal the box's margin, so their
	 * offsets are plain fractions of the box.
	 */
	private void showColors() {
		final float[] hsv = mHsv[mEditing];
		// The box's size in pixels: BOX_DP times the size of one dp. With 2 pixels per dp it is
		// 400.
		final float box = BOX_DP * getResources().getDimension(R.dimen.ambilwarna_satudp);
		final int hue = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
		// White fades into the hue from left to right, and transparent fades into black from top
		// to bottom over it, so the box shows saturation along x and value along y.
		mViewKotak.setBackground(new LayerDrawable(new Drawable[] {
				new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { Color.WHITE, hue }),
				new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0, Color.BLACK }) }));
		// Mirrors onTouch(): hue 120 places the marker at two thirds of the box's height.
		mPanah.setTranslationY((1f - hsv[0] / 360f) * box);
		mKeker.setTranslationX(hsv[1] * box);
		mKeker.setTranslationY((1f - hsv[2]) * box);
		for (int i = 0; i < 2; i++) {
			mSwatches[i].setBackgroundColor(Color.HSVToColor(mHsv[i]));
			mGlows[i].setVisibility(i == mEditing ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
