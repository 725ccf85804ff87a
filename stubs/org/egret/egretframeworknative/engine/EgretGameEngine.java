/*
 * Stand-in for the HTML5 game engine (not the real engine, no game runs in
 * it): it keeps the options and the loading view it is given, shows that view,
 * keeps its state, and through its one external interface lets the game side
 * fire a callback that the app registered and read what the app sent.
 */
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class EgretGameEngine {
	private Map<String, String> options;
	private View loadingView;
	private FrameLayout view;
	private String state = "created";
	private final GameSide externalInterface = new GameSide();

	public void game_engine_set_options(Map<String, String> options) {
		this.options = options;
	}

	public void game_engine_set_loading_view(View loadingView) {
		this.loadingView = loadingView;
	}

	public void game_engine_init(Context context) {
		view = new FrameLayout(context);
		view.addView(loadingView);
		state = "initialized";
	}

	public View game_engine_get_view() {
		return view;
	}

	public IGameExternalInterface game_engine_get_externalInterface() {
		return externalInterface;
	}

	public void game_engine_onPause() {
		state = "paused";
	}

	public void game_engine_onResume() {
		state = "running";
	}

	public void game_engine_onStop() {
		state = "stopped";
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public View getLoadingView() {
		return loadingView;
	}

	public String getState() {
		return state;
	}

	/** The external interface, with the game script's side of it. */
	public static class GameSide implements IGameExternalInterface {
		private final Map<String, IGameExternalInterfaceCallBack> callBacks = new HashMap<>();
		private final Map<String, String> sent = new HashMap<>();
		private boolean running;

		@Override
		public void run() {
			running = true;
		}

		@Override
		public void addCallBack(String name, IGameExternalInterfaceCallBack callBack) {
			callBacks.put(name, callBack);
		}

		@Override
		public void call(String name, String message) {
			sent.put(name, message);
		}

		/** The game's script calls the app's callback registered under name. */
		public void fire(String name, String message) {
			if (!running) {
				throw new IllegalStateException("external interface not running");
			}
			callBacks.get(name).callBack(message);
		}

		/** What the app last sent to the game under name. */
		public String sent(String name) {
			return sent.get(name);
		}
	}
}
