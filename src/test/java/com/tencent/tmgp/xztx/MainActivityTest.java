/*
 * Robolectric tests of MainActivity's start-up: the network check, the config fetch from the local
 * server, sign-in through the SDK, and the update download. Each test starts GameServer itself
 * when it needs one, either over GameServer.DATA or over a temporary folder it fills with its own
 * h5Config.json; stopServer frees the port afterwards. await and awaitToast are shared with
 * LoadActivityTest and Start. They poll a condition for up to ten seconds while idling the main
 * looper, so results that background threads post to the UI actually run.
 */
package com.tencent.tmgp.xztx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.feidou.tencentsdk.util.ViewUtil;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;

	@After
	public void stopServer() {
		// Null when a test runs with no server, as the offline and first server-down cases do.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Runs the main looper until done, while the app's threads work. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// The ten-second deadline makes a missing result fail with "timed out" instead of hanging
		// the run.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeping gives the app's worker threads time. Idling then runs what they posted to
			// the main looper, which is often what makes done true.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void awaitToast(int text) throws InterruptedException {
		// Resolves the string resource once, then compares it with the latest toast text on every
		// poll.
		String expected = RuntimeEnvironment.getApplication().getString(text);
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void offlineShowsCheckNetworkAndAsksNothing() {
		// With no network the activity must stop early: it toasts check_network, never passes
		// itself to ViewUtil.initialize, and leaves the login button invisible.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		MainActivity activity = start();
		assertEquals(activity.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
		assertNotSame(activity, ViewUtil.activity);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_button).getVisibility());
	}

	@Test
	public void serverDownOrBadConfigShowsNetNotGood() throws Exception {
		// No server is running yet, so the config fetch fails.
		start();
		awaitToast(R.string.net_not_good);
		ShadowToast.reset();
		// An empty folder means the server answers but has no h5Config.json (404), and that too
		// must give net_not_good.
		server = GameServer.start(tmp.getRoot());
		start();
		awaitToast(R.string.net_not_good);
	}

	@Test
	public void sameVersionSignsInWithToken() throws Exception {
		// With the DATA config no update dialog is expected; the test only waits for the login
		// button to become visible.
		server = GameServer.start(GameServer.DATA);
		MainActivity activity = start();
		View login = activity.findViewById(R.id.login_button);
		await(() -> login.getVisibility() == View.VISIBLE);
		login.performClick();
		// Clicking login must call ViewUtil.login with server id 993, type 2 and tag login.
		assertArrayEquals(new String[] { "993", "2", "login" }, ViewUtil.loginRequest);

		// A fail answer must start nothing. A token answer such as tok123:ok stores tok123 in
		// Constants.TOKEN and opens LoadActivity.
		ViewUtil.answerLogin("fail:cancelled");
		assertNull(shadowOf(activity).getNextStartedActivity());

		ViewUtil.answerLogin("tok123:ok");
		assertEquals("tok123", Constants.TOKEN);
		assertEquals(LoadActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Serves a newer version whose engineurl is the given file (none if null),
	 * not signed as the app, accepts the update and returns the progress dialog.
	 */
	private Dialog startUpdate(String apk) throws Exception {
		File root = tmp.getRoot();
		// The config lists version 2.0.0 for the app name xb_tencent, which the app must treat as
		// an update. It points engineurl at xztx.apk on the test server, and its updateInfo
		// becomes the dialog's message.
		Files.writeString(new File(root, "h5Config.json").toPath(),
				"{\"appList\":[{\"name\":\"xb_tencent\",\"engineVersion\":\"2.0.0\","
						+ "\"engineurl\":\"http://h5.example/xztx.apk\",\"updateInfo\":\"new maps\"}]}");
		if (apk != null) {
			// With apk null the file is absent, so the download request gets a 404.
			Files.writeString(new File(root, "xztx.apk").toPath(), apk);
		}
		server = GameServer.start(root);
		start();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("new maps", shadowOf(dialog).getMessage());
		// Accepting starts the download behind a ProgressDialog. Each update test then expects
		// that dialog to be closed, whatever the outcome.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateDeletesForeignDownload() throws Exception {
		// With storage mounted the file downloads, so download_finished shows. Since it is text
		// and not an apk signed as the app, it must then be deleted and download_fail shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Dialog progress = startUpdate("not an apk of this app");
		awaitToast(R.string.download_fail);
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.download_finished)));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "xztx.apk").exists());
		assertFalse(progress.isShowing());
	}

	@Test
	public void updateWithoutStorageShowsSdcardToast() throws Exception {
		// With storage removed, the update must end in the sdcard_can_used toast and close the
		// progress dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Dialog progress = startUpdate("not an apk of this app");
		awaitToast(R.string.sdcard_can_used);
		assertFalse(progress.isShowing());
	}

	@Test
	public void updateDownloadErrorShowsFailAndClosesDialog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// No apk is on the server, so the download fails with download_fail.
		Dialog progress = startUpdate(null);
		awaitToast(R.string.download_fail);
		assertFalse(progress.isShowing());
	}
}
