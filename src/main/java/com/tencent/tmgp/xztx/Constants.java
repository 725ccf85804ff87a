/*
 * Holds the fixed endpoints and IDs shared across the app; BASE_URL ends with token= so
 * LoadActivity appends the mutable TOKEN to it when loading the login page.
 */
package com.tencent.tmgp.xztx;

public class Constants {
	public final static String JSONURL = "http://h5.gamestudio.example/h5Config.json";

	public final static String GAMEID = "5500";

	public final static String BASE_URL = "https://h5.gamestudio.example/dl/index.php?device=android&sdk_platform=xb_tencent&sdk_version="
			+ MainActivity.apk_version + "&token=";

	public static String TOKEN = "";

	public final static String SERVERID = "993";

	public final static String F = "550010021017";

}
