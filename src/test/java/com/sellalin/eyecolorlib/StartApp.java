/*
 * A JUnit class used as a runner. launch resolves the launcher activity from the manifest; start
 * prints that activity's title and hands the window's decor view to print, which walks the view
 * tree depth first.
 */
package com.sellalin.eyecolorlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app as Android's launcher does, and prints each visible button and
 * text of its first screen. Run by the README's start command; its name keeps it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Starts the activity that the package's launch intent names. */
	public static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// The manifest must declare a launcher activity. Without one, this intent is null and the
		// next line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup creates, starts, resumes and shows the activity, so its layout exists before print
		// reads it.
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println("Started " + activity.getClass().getName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		// An invisible view ends the walk for its whole subtree, even where its children are
		// visible.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView is tested first, so buttons and radio buttons, which extend it, print their own
		// text.
		if (v instanceof TextView) {
			System.out.println("[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
