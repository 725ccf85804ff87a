/*
 * Stand-in for the HTML5 game engine's bridge between the app and the game's
 * script (not the real engine).
 */
package org.egret.egretframeworknative.engine;

public interface IGameExternalInterface {
	void run();

	void addCallBack(String name, IGameExternalInterfaceCallBack callBack);

	void call(String name, String message);

	interface IGameExternalInterfaceCallBack {
		void callBack(String message);
	}
}
