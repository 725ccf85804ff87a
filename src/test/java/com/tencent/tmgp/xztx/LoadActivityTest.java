/*
 * Robolectric tests of LoadActivity, the screen between sign-in and the game, run against a local
 * HTTP server over GameServer.DATA that each test starts and stops. signIn reaches LoadActivity
 * through MainActivity: it waits for the login button, clicks it, answers the SDK login with a
 * token, and builds LoadActivity from the intent MainActivity started. page fetches the JavaScript
 * interface registered on the webview under the name "webview", which is how the page calls
 * goinGame.
 */
package com.tencent.tmgp.xztx;

import static com.tencent.tmgp.xztx.MainActivityTest.await;
import static com.tencent.tmgp.xztx.MainActivityTest.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.feidou.tencentsdk.util.ViewUtil;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start(GameServer.DATA);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Signs in on the start screen and opens the server page it starts. */
	private static LoadActivity signIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View login = main.findViewById(R.id.login_button);
		await(() -> login.getVisibility() == View.VISIBLE);
		login.performClick();
		// The part before the colon is the token, here tok42, which the page url must then carry.
		ViewUtil.answerLogin("tok42:ok");
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(LoadActivity.class, intent).setup().get();
	}

	private static LoadActivity.WebViewGameListener page(LoadActivity activity) {
		WebView webView = activity.findViewById(R.id.webview);
		return (LoadActivity.WebViewGameListener) shadowOf(webView).getJavascriptInterface("webview");
	}

	@Test
	public void pageGoesInGameWithServerConfig() throws Exception {
		LoadActivity activity = signIn();
		String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page must load over https and carry sdk_version=1.0.0 and the token from signIn.
		assertTrue(url, url.startsWith("https://") && url.contains("sdk_version=1.0.0&token=tok42"));

		// goinGame works in the background and needs the server (the next test shows both failure
		// cases), so the started intent is awaited rather than read at once.
		page(activity).goinGame("http://h5.example/server", "c00kie");
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("http://h5.example/server", game.getStringExtra("serverUrl"));
		assertEquals("c00kie", game.getStringExtra("cookie"));
		assertEquals("http://h5.example/server/game/", game.getStringExtra("runtimeurl"));
		assertEquals("http://h5.example/server/resource/", game.getStringExtra("updateurl"));
	}

	@Test
	public void badConfigOrServerDownShowsNetNotGood() throws Exception {
		LoadActivity activity = signIn();
		// Both a path the server has nothing for and a stopped server must end in the net_not_good
		// toast.
		page(activity).goinGame("http://h5.example/nowhere", "c00kie");
		awaitToast(R.string.net_not_good);
		// Clears the first toast, so the second await cannot pass on it.
		ShadowToast.reset();
		server.stop(0);
		page(activity).goinGame("http://h5.example/server", "c00kie");
		awaitToast(R.string.net_not_good);
	}

	@Test
	public void offlineShowsCheckNetwork() {
		// With no active network, NetTool reports offline. LoadActivity shows check_network during
		// setup itself, so the test reads the toast without waiting.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertEquals(activity.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
	}
}
