/*
 * Builds the signed coin_use path for one device, identified by imei.
 */
package com.norvavel.happy_song.model;

import com.norvavel.happy_song.util.CommonUtil;

public class CoinUseReq extends BaseReq {
	
	private String imei;
	
	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	@Override
	public String toString() {
		// A null imei is concatenated as the text null in both the signature and the URL.
		String signSource=getAPP_ID()+getVERSION()+getImei()+getAPP_SECRET();
		String checksum=CommonUtil.getMD5(signSource);
		return "coin_use.php?appid="+getAPP_ID()+"&version="+getVERSION()+"&imei="+getImei()+"&checksum="+checksum;
	}
}
