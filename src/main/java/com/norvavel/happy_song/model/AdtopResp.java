/*
 * Turns a parsed adtop reply into errno, errmsg and, only on errno zero, a list of image and URL
 * records; call setParams once after construction.
 */
package com.norvavel.happy_song.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdtopResp extends BaseResp {
	
	private List<AdtopRecord> adList;

	public List<AdtopRecord> getAdList() {
		return adList;
	}

	public void setAdList(List<AdtopRecord> adList) {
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
			List<AdtopRecord> adList = new ArrayList<AdtopRecord>();
			// An empty string gives an empty list, not null.
			if (json.getString("adtopList")==null||json.getString("adtopList").equals("")) {
				
			} else {
				JSONArray recjsonArray = new JSONArray(
						json.getString("adtopList"));
				for (int i = 0; i < recjsonArray.length(); i++) {
					AdtopRecord adtopRecord = new AdtopRecord();
					JSONObject recJson = new JSONObject(recjsonArray.getString(i));
					adtopRecord.setImg(recJson.getString("app_img"));
					adtopRecord.setUrl(recJson.getString("app_url"));
					adList.add(adtopRecord);
				}
			}
			setAdList(adList);
		}
	}
}
