/*
 * Drives the app end to end as a command-line run. main makes sure the api.server property names a
 * server, then runs the tour test through JUnit and Robolectric. tour opens Logo and keeps opening
 * whatever activity the current one started, acting on each screen it knows through the Screens
 * helpers and printing what each shows. The register and login values are read once at the start
 * of tour and steer the Tuijian, RegistOneActivity and LoginActivity branches. The walk ends after
 * the side bar tour on the main screen, at a screen with no branch, or when nothing further is
 * started.
 */
package com.elvator.haoyoujie;

import static com.elvator.haoyoujie.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.elvator.haoyoujie.ui.GuideAct;
import com.elvator.haoyoujie.ui.IconUpload;
import com.elvator.haoyoujie.ui.LoginActivity;
import com.elvator.haoyoujie.ui.Logo;
import com.elvator.haoyoujie.ui.NewHyjActivity;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.RegistOneActivity;
import com.elvator.haoyoujie.ui.RegistTwoActivity;
import com.elvator.haoyoujie.ui.Tuijian;
import com.elvator.haoyoujie.widget.SideBarLayout;
import com.elvator.haoyoujie.widget.wheelview.WheelView;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the stand-in API server (or uses the one -Dapi.server names), launches
 * Logo under Robolectric and follows each screen it opens, printing what each shows. Signed out it
 * stops at the welcome screen, unless -Dstart.register=nick,email,password or
 * -Dstart.login=email,password says how to go on.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) throws Exception {
		ApiServer server = null;
		// An unset or empty api.server means no server was named. One is started on port 0, which
		// lets the system pick a free port, and its URL is written back into the property.
		if (System.getProperty("api.server", "").length() == 0) {
			server = ApiServer.start(0);
			System.setProperty("api.server", server.url());
		}
		System.out.println("stand-in API server on " + System.getProperty("api.server"));
		// Running through JUnitCore lets the Robolectric runner set up the Android environment,
		// and collects failures in the result instead of throwing them.
		Result r = new JUnitCore().run(Start.class);
		for (Failure f : r.getFailures())
			System.out.println(f.getTrace());
		// Only a server started here is stopped; one named from outside is left running.
		if (server != null)
			server.stop();
		// Any failed test gives exit status 1, so a calling script can tell the outcome.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	private static void print(String s) {
		System.out.println(s);
	}

	/** Follows the screens from Logo until one starts no other. */
	@Test
	public void tour() {
		String[] reg = split(System.getProperty("start.register"));
		String[] login = split(System.getProperty("start.login"));
		Activity a = open(Logo.class);
		print(show(a));
		// Logo gets 1000 ms of idle time before the screen it starts is looked for.
		idle(1000);
		while (true) {
			// A null intent means the current screen started nothing, which ends the walk.
			Intent it = next(a);
			if (it == null)
				break;
			a = open(it);
			print("-> " + show(a));
			// When both properties are set, registration wins because this branch is tested first.
			if (a instanceof Tuijian && reg != null) {
				tap(a, R.id.tj_btn_regist);
			} else if (a instanceof Tuijian && login != null) {
				tap(a, R.id.tj_btn_login);
			} else if (a instanceof RegistOneActivity) {
				type(a, R.id.text_register_nick, reg[0]);
				type(a, R.id.text_register_email, reg[1]);
				type(a, R.id.text_register_pwd, reg[2]);
				tap(a, R.id.btn_top_right);
			} else if (a instanceof RegistTwoActivity) {
				((RadioButton) a.findViewById(R.id.radBtn_nan)).setChecked(true);
				((WheelView) a.findViewById(R.id.year)).setCurrentItem(90);
				((WheelView) a.findViewById(R.id.month)).setCurrentItem(4);
				((WheelView) a.findViewById(R.id.day)).setCurrentItem(9);
				// The sex and wheel choices made just above are printed before submitting, so the
				// output shows what was sent.
				print("   " + show(a));
				tap(a, R.id.btn_top_right);
			} else if (a instanceof LoginActivity) {
				type(a, R.id.edit_email, login[0]);
				type(a, R.id.edit_pwd, login[1]);
				tap(a, R.id.btn_top_right);
			} else if (a instanceof IconUpload) {
				tap(a, R.id.btn_top_left);
			} else if (a instanceof GuideAct) {
				ViewPager pages = (ViewPager) a.findViewById(R.id.guidePages);
				// Jumps straight to the last guide page, count − 1 (three pages give index 2),
				// because the guide button is tapped there.
				pages.setCurrentItem(pages.getAdapter().getCount() - 1);
				// A short idle lets the page change settle before its views are read.
				idle(10);
				// The button's parent is printed as the content of the last page.
				View last = (View) a.findViewById(R.id.btn_guide).getParent();
				print("   last page: " + texts(last));
				tap(a.findViewById(R.id.btn_guide));
			} else if (a instanceof NewHyjActivity) {
				// The main screen ends the walk once its side bar has been toured.
				sideBar((NewHyjActivity) a);
				break;
			} else {
				break;
			}
		}
		// A toast raised by the last screen is printed once, after the walk.
		String t = toast();
		if (t != null)
			print("   toast: " + t);
	}

	/** Taps each side bar entry in turn and prints the view it shows. */
	private static void sideBar(NewHyjActivity a) {
		settle(1000);
		print("   " + a.getCurrentView().getClass().getSimpleName() + ": "
				+ texts(a.getCurrentView()));
		SideBarLayout bar = sideBarOf(a);
		// Each pair is a (group, item) position in the side bar, visited in this order, ten taps
		// in all.
		int[][] entries = { { 0, 0 }, { 1, 1 }, { 1, 2 }, { 1, 3 }, { 1, 4 }, { 2, 0 },
				{ 2, 1 }, { 2, 2 }, { 2, 3 }, { 1, 0 } };
		for (int[] e : entries) {
			View item = bar.getItemView(e[0], e[1]);
			tap(item);
			settle(300);
			print("   side bar " + texts(item) + " -> "
					+ a.getCurrentView().getClass().getSimpleName() + ": "
					+ texts(a.getCurrentView()));
			// Reopens the side bar after each pick so the next entry can be tapped.
			bar.showSideBar();
			settle(300);
		}
	}

	/** The main screen's content view: the side bar layout. */
	public static SideBarLayout sideBarOf(Activity a) {
		// The content frame's first child is the view the activity set as its content.
		return (SideBarLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String[] split(String s) {
		// Null or blank input gives null, which switches the register or login branch off.
		// Otherwise the value is split on commas, e.g. "a,b,c" → {"a","b","c"}.
		return s == null || s.trim().length() == 0 ? null : s.split(",");
	}
}
