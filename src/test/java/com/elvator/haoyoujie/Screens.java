package com.elvator.haoyoujie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens under Robolectric as a user would: opens an activity, types, taps, waits
 * for the screen it starts (its background tasks talk to the stand-in server on their own
 * threads) and reads what a screen shows.
 */
public class Screens {

	/** Builds, creates, starts and resumes the activity an intent names. */
	public static Activity open(Intent intent) {
		try {
			// The intent must name a component, and the class it names must be an Activity, or
			// asSubclass throws.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume and makes it visible.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Activity open(Class<? extends Activity> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Lets the main looper run for the given time (posted and delayed work). */
	public static void idle(long ms) {
		// Moves the looper's clock forward, so delayed posts falling due within ms run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Runs the main looper until the activity starts another one (background tasks post their
	 * results there); null when none is started within 10 s.
	 */
	public static Intent next(Activity a) {
		// A wall-clock limit, because background threads run in real time while the looper's clock
		// only moves on idle.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle(10);
			// Each started intent is returned once; the next call gives the one after it.
			Intent it = shadowOf(a).getNextStartedActivity();
			if (it != null)
				return it;
			// Sleeping gives background threads time to post their results between idles.
			sleep(20);
		}
		return null;
	}

	/** Toasts shown before the last tap. */
	private static int toastsBefore;

	/** Runs the main looper until the last tap has shown a toast or 10 s pass; its text or null. */
	public static String toast() {
		// Only toasts shown since the last tap count; an older toast is never returned.
		int before = toastsBefore;
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle(10);
			if (ShadowToast.shownToastCount() > before)
				return ShadowToast.getTextOfLatestToast();
			sleep(20);
		}
		return null;
	}

	/** Runs the main looper for a while so background results arrive. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle(10);
			sleep(20);
		}
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void tap(View v) {
		// Counted before the click, so a toast the click shows at once counts as new.
		toastsBefore = ShadowToast.shownToastCount();
		v.performClick();
		idle(10);
	}

	public static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** The texts (an empty field: [its hint]) of the shown text views under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden or gone view is skipped together with all its children.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().toString().trim();
			// An empty field shows its hint in brackets, so a blank form still reads.
			if (s.length() == 0 && t instanceof EditText && t.getHint() != null)
				s = "[" + t.getHint() + "]";
			if (s.length() > 0)
				out.add(s);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}

	/** The sizes ("40x30") of the pictures a view shows: its background and its image. */
	public static List<String> pictures(View v) {
		List<String> out = new ArrayList<String>();
		// Only BitmapDrawables are listed; colours and shapes leave no entry.
		for (Drawable d : new Drawable[] { v.getBackground(), v instanceof ImageView ? ((ImageView) v).getDrawable() : null })
			if (d instanceof BitmapDrawable)
				out.add(((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight());
		return out;
	}

	/** A JPEG photo of that size in a new file, as a gallery or camera leaves one; its path. */
	public static String photo(int width, int height) {
		try {
			File f = File.createTempFile("photo", ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				// The pixels are left blank; only width and height are set.
				Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			return f.getPath();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What a screen shows: activity name, its texts and a dialog open on it. */
	public static String show(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append(": ")
				.append(texts(a.getWindow().getDecorView()));
		// Only the latest dialog is looked at, and only while it is still showing.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			sb.append(" + dialog ").append(texts(d.getWindow().getDecorView()));
		return sb.toString();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
