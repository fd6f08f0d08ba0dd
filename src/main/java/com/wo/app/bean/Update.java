/*
 * Version update info. versionName is stored but has no getter, so the code exposes only
 * versionCode, downloadUrl and updateLog.
 */
package com.wo.app.bean;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class Update implements Serializable {

	private static final long serialVersionUID = 1L;

	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;

	public int getVersionCode() {
		return versionCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}
}
