/*
 * Holds one app entry's name, engine version, download url and update text; with no setters, only
 * reflection can fill these fields, which otherwise stay null.
 */
package com.tencent.tmgp.xztx;

/**
 * h5Config.json 中 appList 的一项
 */
public class JsonBean {
	private String name;
	private String engineVersion;
	private String engineurl;
	private String updateInfo;

	public String getName() {
		return name;
	}

	public String getEngineVersion() {
		return engineVersion;
	}

	public String getEngineurl() {
		return engineurl;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}
}
