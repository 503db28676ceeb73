/*
 * Reads a version-check reply: errno and errmsg in both cases, and on errno zero the latest
 * version, the Android download URL and the update text.
 */
package com.norvavel.happy_song.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionResp extends BaseResp {

	//最新版本号
	private String latestVersion;
	//版本下载地址
	private String downloadUrl;
	//版本描述
	private String updateMsg;
	
	public String getLatestVersion() {
		return latestVersion;
	}
	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getUpdateMsg() {
		return updateMsg;
	}
	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}
	/**
	 * On nonzero errno the three version fields keep their prior values, null on a fresh object.
	 */
	public void setParams(JSONObject json) throws JSONException, Exception {
		if (json.getInt("errno") != 0) {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
		}else {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
			setLatestVersion(json.getString("version"));
			// Only url_android is read, so a successful reply must carry that key or org.json
			// throws.
			setDownloadUrl(json.getString("url_android"));
			setUpdateMsg(json.getString("version_desc"));
		}
	}
}
