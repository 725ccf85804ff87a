/*
 * Stand-in for the platform SDK's result observer (not the real SDK): the
 * answers of its sign-in screen reach the game through these calls.
 */
package com.feidou.tencentsdk.util;

public interface IKXResultObserver {
	void loginResult(String loginResult);

	void logoutResult(String logoutResult);

	void startsResult(String startsResult);

	void addroleResult(String addroleResult);

	void iospayResult(String iospayResult);
}
