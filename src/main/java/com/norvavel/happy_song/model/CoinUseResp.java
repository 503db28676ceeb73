/*
 * Reads a coin_use reply: errno and errmsg in both cases, and the coin count only when errno is
 * zero.
 */
package com.norvavel.happy_song.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinUseResp extends BaseResp {
	private int coin;

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	/**
	 * On nonzero errno coin keeps its prior value, 0 on a fresh object.
	 */
	public void setParams(JSONObject json) throws JSONException, Exception {
		if (json.getInt("errno") != 0) {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
		}else {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
			setCoin(json.getInt("coin"));
		}
	}  
}
