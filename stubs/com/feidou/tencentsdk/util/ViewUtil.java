/*
 * Stand-in for the platform SDK (sign-in and billing), not the real SDK and
 * not a rebuild of it. It keeps what the game hands it; sign-in waits for the
 * user's answer, given by answerLogin as the SDK's login screen would give it,
 * and billing always answers unpaid.
 */
package com.feidou.tencentsdk.util;

import android.app.Activity;
import android.content.Intent;

public class ViewUtil {
	public static final String UNPAID = "fail:unpaid";

	public static Activity activity;
	public static String[] init;
	public static IKXResultObserver resultObserver;
	public static IKXPayObserver payObserver;
	/** The last login request: server id, type, tag. */
	public static String[] loginRequest;
	/** The last pay request: userid, roleid, serverid, remark, orderid. */
	public static String[] payRequest;

	public static void initialize(Activity activity, String gameId, String version, String f, String tag) {
		ViewUtil.activity = activity;
		init = new String[] { gameId, version, f, tag };
	}

	public static void registerIKSResultObserver(IKXResultObserver observer) {
		resultObserver = observer;
	}

	public static void regisgerIkXPayObserver(IKXPayObserver observer) {
		payObserver = observer;
	}

	public static void login(String serverId, int type, String tag) {
		loginRequest = new String[] { serverId, String.valueOf(type), tag };
	}

	/** The user's answer on the login screen: "<token>:..." or "fail:...". */
	public static void answerLogin(String answer) {
		loginRequest = null;
		resultObserver.loginResult(answer);
	}

	public static void pay(String userid, String roleid, String serverid, String remark, String orderid) {
		payRequest = new String[] { userid, roleid, serverid, remark, orderid };
		payObserver.billingResult(UNPAID);
	}

	public static void onNewIntent(Intent intent) {
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onDestroy() {
	}
}
