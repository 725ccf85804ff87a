/*
 * Robolectric tests that start GameActivity with the four extras LoadActivity passes, then check
 * what the activity gives the engine and how it answers the game's script. start builds that
 * intent and runs the full setup. engine reads the private gameEngine field by reflection. game
 * casts the engine's external interface to GameSide, so a test can fire script callbacks and read
 * what the app sent back. Each test starts its own activity, so no state carries between tests.
 */
package com.tencent.tmgp.xztx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.feidou.tencentsdk.util.ViewUtil;

import java.io.File;
import java.util.Map;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/** Starts the game screen as LoadActivity does. */
	private static ActivityController<GameActivity> start() {
		Intent intent = new Intent()
				.putExtra("serverUrl", "http://h5.example/server")
				.putExtra("cookie", "c00kie")
				.putExtra("runtimeurl", "http://h5.example/server/game/")
				.putExtra("updateurl", "http://h5.example/server/resource/");
		// setup() runs create through resume, so by the time it returns the activity has
		// configured and registered everything the tests check.
		return Robolectric.buildActivity(GameActivity.class, intent).setup();
	}

	private static EgretGameEngine engine(GameActivity activity) {
		// Reads the private field by the name gameEngine, so renaming that field in GameActivity
		// breaks every test here.
		return ReflectionHelpers.getField(activity, "gameEngine");
	}

	private static EgretGameEngine.GameSide game(GameActivity activity) {
		// The cast holds only because the engine's external interface is a GameSide, which adds
		// fire and sent.
		return (EgretGameEngine.GameSide) engine(activity).game_engine_get_externalInterface();
	}

	@Test
	public void engineShowsLoadingAndGivesCookie() {
		GameActivity activity = start().get();
		Map<String, String> options = engine(activity).getOptions();
		// The root is files/egret under the app's files dir and the gameId is fixed at local. The
		// loader and update urls are the runtimeurl and updateurl extras, passed on unchanged.
		assertEquals(new File(activity.getFilesDir(), "egret").getAbsolutePath(),
				options.get("egret.runtime.egretRoot"));
		assertEquals("local", options.get("egret.runtime.gameId"));
		assertEquals("http://h5.example/server/game/", options.get("egret.runtime.loaderUrl"));
		assertEquals("http://h5.example/server/resource/", options.get("egret.runtime.updateUrl"));
		assertEquals("1", options.get("customLoading"));
		assertTrue(engine(activity).getLoadingView() instanceof GameLoadingView);
		assertNotNull(activity.findViewById(R.id.download_pb));

		game(activity).fire("getCookie", "");
		assertEquals("http://h5.example/server&cookie=c00kie", game(activity).sent("setCookie"));
	}

	@Test
	public void openpayReachesSdkPay() {
		GameActivity activity = start().get();
		// The message's fields must reach ViewUtil.pay in the order userid, roleid, serverid,
		// remark, orderid, not the order they appear in the message, and remark passes as given.
		game(activity).fire("openpay",
				"orderid=o7&userid=u1&rolename=hero&roleid=r2&serverid=993&remark=eyJhIjoxfQ==");
		assertArrayEquals(new String[] { "u1", "r2", "993", "eyJhIjoxfQ==", "o7" }, ViewUtil.payRequest);
	}

	@Test
	public void lifecycleReachesEngineAndBackCloses() {
		ActivityController<GameActivity> controller = start();
		GameActivity activity = controller.get();
		// Pausing and resuming the activity must move the engine to paused, then to running.
		controller.pause();
		assertEquals("paused", engine(activity).getState());
		controller.resume();
		assertEquals("running", engine(activity).getState());

		// Back must be consumed (true), stop the engine and finish the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("stopped", engine(activity).getState());
		assertTrue(activity.isFinishing());
	}
}
