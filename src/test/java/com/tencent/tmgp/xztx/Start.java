/*
 * Runs the app as it first appears. With the server over GameServer.DATA up, it resolves the
 * launcher activity from the manifest's launch intent and builds it in Robolectric. It then waits
 * until a toast, an alert dialog or a visible login button shows that start-up has settled.
 * Finally it prints the visible view tree plus any toast or dialog text. It asserts nothing, so
 * its printed output is what to read. The finally block frees the server's port even when
 * launching or waiting fails.
 */
package com.tencent.tmgp.xztx;

import static com.tencent.tmgp.xztx.MainActivityTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: the stand-in game server up, the manifest's launcher
 * activity launched in Robolectric, then what its screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		HttpServer server = GameServer.start(GameServer.DATA);
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// Loading the class by name lets the manifest decide which activity starts; asSubclass
			// fails at once if that class is not an Activity.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			View loginButton = activity.findViewById(R.id.login_button);
			// Any one of the three ends the wait, and the lines printed after it tell which one it
			// was.
			await(() -> ShadowToast.getLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null
					|| loginButton.getVisibility() == View.VISIBLE);
			System.out.println("Screen of " + launcher.getName() + ":");
			print(activity.getWindow().getDecorView(), "  ");
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null) {
				System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			}
		} finally {
			server.stop(0);
		}
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		// Only ids whose top byte is 0x7f, the app's own resource package, get a name. Views with
		// no id, a framework id or a generated id print just their class.
		if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
			line += " " + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of children is indented two more spaces than its parent.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
