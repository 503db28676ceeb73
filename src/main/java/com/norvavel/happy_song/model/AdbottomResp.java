/*
 * Turns a parsed adbottom reply into errno, errmsg and, only on errno zero, a list of title and
 * URL records; call setParams once after construction.
 */
package com.norvavel.happy_song.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdbottomResp extends BaseResp{
	
	private List<AdbottomRecord> adList;

	public List<AdbottomRecord> getAdList() {
		return adList;
	}

	public void setAdList(List<AdbottomRecord> adList) {
		this.adList = adList;
	}
	
	/**
	 * On nonzero errno adList keeps its prior value, null on a fresh object; a missing errno or
	 * errmsg key makes org.json throw JSONException.
	 */
	public void setParams(JSONObject json) throws JSONException, Exception {
		if (json.getInt("errno") != 0) {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
		}else {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
			List<AdbottomRecord> adList = new ArrayList<AdbottomRecord>();
			// An empty string gives an empty list, not null.
			if (json.getString("adbottomList")==null||json.getString("adbottomList").equals("")) {
				
			} else {
				JSONArray recjsonArray = new JSONArray(
						json.getString("adbottomList"));
				for (int i = 0; i < recjsonArray.length(); i++) {
					AdbottomRecord adbottomRecord = new AdbottomRecord();
					JSONObject recJson = new JSONObject(recjsonArray.getString(i));
					adbottomRecord.setTitle(recJson.getString("app_title"));
					adbottomRecord.setUrl(recJson.getString("app_url"));
					adList.add(adbottomRecord);
				}
			}
			setAdList(adList);
		}
	}
}
