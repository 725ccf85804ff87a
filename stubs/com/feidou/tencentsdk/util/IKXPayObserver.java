/*
 * Stand-in for the platform SDK's billing observer (not the real SDK).
 */
package com.feidou.tencentsdk.util;

public interface IKXPayObserver {
	void billingResult(String string);
}
