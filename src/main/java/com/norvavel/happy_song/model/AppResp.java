/*
 * Turns a parsed app reply into errno, errmsg and, only on errno zero, a list of app records with
 * id, name, description, image and URL.
 */
package com.norvavel.happy_song.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppResp extends BaseResp {

	private List<AppRecord> appList;

	public List<AppRecord> getAppList() {
		return appList;
	}

	public void setAppList(List<AppRecord> appList) {
		this.appList = appList;
	}

	/**
	 * On nonzero errno appList keeps its prior value, null on a fresh object; a missing key
	 * anywhere makes org.json throw before setAppList, so no partial list is stored.
	 */
	public void setParams(JSONObject json) throws JSONException, Exception {
		if (json.getInt("errno") != 0) {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
		}else {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
			List<AppRecord> appList = new ArrayList<AppRecord>();
			// An empty string gives an empty list, not null.
			if (json.getString("appList")==null||json.getString("appList").equals("")) {
				
			} else {
				JSONArray recjsonArray = new JSONArray(
						json.getString("appList"));
				for (int i = 0; i < recjsonArray.length(); i++) {
					AppRecord appRecord = new AppRecord();
					JSONObject recJson = new JSONObject(recjsonArray.getString(i));
					// app_id must be an integer in the reply.
					appRecord.setAid(recJson.getInt("app_id"));
					appRecord.setName(recJson.getString("app_name"));
					appRecord.setDesc(recJson.getString("app_desc"));
					appRecord.setImg(recJson.getString("app_img"));
					appRecord.setUrl(recJson.getString("app_url"));
					appList.add(appRecord);
				}
			}
			setAppList(appList);
		}
	}
}
