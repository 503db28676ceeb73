/*
 * Builds the relative login.php request for a device IMEI and a score, with an MD5 checksum over
 * those values, the app id, version and secret.
 */
package com.norvavel.happy_song.model;

import com.norvavel.happy_song.util.CommonUtil;

public class LoginReq extends BaseReq {

	private String imei;
	private int point;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	@Override
	public String toString() {
		// The values are joined with no separators in this order: app id, version, IMEI, point,
		// secret; any other order gives a different MD5 from the one the server compares. The IMEI
		// goes into the query unencoded.
		String signSource=getAPP_ID()+getVERSION()+getImei()+getPoint()+getAPP_SECRET();
		String checksum=CommonUtil.getMD5(signSource);
		return "login.php?appid="+getAPP_ID()+"&version="+getVERSION()+"&imei="+getImei()+"&point="+getPoint()+"&checksum="+checksum;
	}
}
