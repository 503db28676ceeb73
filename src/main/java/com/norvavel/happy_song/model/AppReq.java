/*
 * Builds the signed relative path for the app endpoint.
 */
package com.norvavel.happy_song.model;

import com.norvavel.happy_song.util.CommonUtil;

public class AppReq extends  BaseReq{


	@Override
	public String toString() {
		// The secret is signed but left out of the URL.
		String signSource=getAPP_ID()+getVERSION()+getAPP_SECRET();
		String checksum=CommonUtil.getMD5(signSource);
		return "app.php?appid="+getAPP_ID()+"&version="+getVERSION()+"&checksum="+checksum;
	}
}
