/*
 * Builds the signed app_look path for one app, identified by aid.
 */
package com.norvavel.happy_song.model;

import com.norvavel.happy_song.util.CommonUtil;

public class AppLookReq extends  BaseReq{

	private int aid;
	
	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	@Override
	public String toString() {
		// aid sits between version and secret in the signed text; for example, aid 7 adds the text
		// 7 at that spot.
		String signSource=getAPP_ID()+getVERSION()+getAid()+getAPP_SECRET();
		String checksum=CommonUtil.getMD5(signSource);
		return "app_look.php?appid="+getAPP_ID()+"&version="+getVERSION()+"&aid="+getAid()+"&checksum="+checksum;
	}
}
