/*
 * Reads a trade reply: errno and errmsg in both cases, and tradeNo only when errno is zero.
 */
package com.norvavel.happy_song.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeResp extends BaseResp{

	private String tradeNo;

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
	/**
	 * On nonzero errno tradeNo keeps its prior value, null on a fresh object.
	 */
	public void setParams(JSONObject json) throws JSONException, Exception {
		if (json.getInt("errno") != 0) {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
		}else {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
			setTradeNo(json.getString("tradeNo"));
		}
	}
}
