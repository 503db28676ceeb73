package com.norvavel.happy_song.model;

import com.norvavel.happy_song.util.CommonUtil;

/**
 * Requests trade.php, a new recharge order, and is signed the same way as the coin request.
 */
public class TradeReq extends BaseReq {

	private String imei;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	@Override
	public String toString() {
		String signSource=getAPP_ID()+getVERSION()+getImei()+getAPP_SECRET();
		String checksum=CommonUtil.getMD5(signSource);
		return "trade.php?appid="+getAPP_ID()+"&version="+getVERSION()+"&imei="+getImei()+"&checksum="+checksum;
	}
}
