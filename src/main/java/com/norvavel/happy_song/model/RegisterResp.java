/*
 * Reads a register reply, copying only errno and errmsg; both branches do the same and carry no
 * other data.
 */
package com.norvavel.happy_song.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResp extends BaseResp {

	public void setParams(JSONObject json) throws JSONException, Exception {
		if (json.getInt("errno") != 0) {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
		}else {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
		}
	}  
}
