/*
 * FrameLayout filled at construction by inflating the game_loading layout with itself as the
 * parent.
 */
package com.tencent.tmgp.xztx;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * 游戏加载界面，交给引擎显示
 */
public class GameLoadingView extends FrameLayout {

	public GameLoadingView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.game_loading, this);
	}
}
