/*
 * Parses a login reply into errno, errmsg and the user's profile: name, uid, score and coins.
 */
package com.norvavel.happy_song.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the login reply; the profile is read only when errno is 0.
 */
public class LoginResp extends BaseResp {

	private String name;
	private int uid;
	private int point;
	private int coin;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	/**
	 * errno and errmsg are read in both branches. Only on errno 0 are name, uid, point and coin
	 * also read, and a missing key then throws JSONException. After an error reply the profile
	 * keeps its defaults: a null name and 0 for the numbers.
	 */
	public void setParams(JSONObject json) throws JSONException, Exception {
		if (json.getInt("errno") != 0) {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
		}else {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
			setName(json.getString("name"));
			setUid(json.getInt("uid"));
			setPoint(json.getInt("point"));
			setCoin(json.getInt("coin"));
		}
	}
}
