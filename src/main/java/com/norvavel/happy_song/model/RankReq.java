/*
 * Builds the relative rank.php request for a user id and score, signed with an MD5 checksum like
 * the login request.
 */
package com.norvavel.happy_song.model;

import com.norvavel.happy_song.util.CommonUtil;

public class RankReq extends BaseReq {

	private int uid;
	private int point;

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

	@Override
	public String toString() {
		// Here the uid takes the place the IMEI has in login: app id, version, uid, point and
		// secret are joined with no separators before hashing.
		String signSource=getAPP_ID()+getVERSION()+getUid()+getPoint()+getAPP_SECRET();
		String checksum=CommonUtil.getMD5(signSource);
		return "rank.php?appid="+getAPP_ID()+"&version="+getVERSION()+"&uid="+getUid()+"&point="+getPoint()+"&checksum="+checksum;
	}
}
