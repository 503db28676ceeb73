/*
 * Builds the relative register.php request that creates a user from the device IMEI, a nickname, a
 * phone number and a score. It carries the same kind of MD5 checksum as the other requests.
 */
package com.norvavel.happy_song.model;

import com.norvavel.happy_song.util.CommonUtil;
import com.norvavel.happy_song.util.Const;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterReq extends BaseReq {

	private String imei;
	private String name;
	private String phone;
	private int point;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	@Override
	public String toString() {
		// The checksum covers the plain name and phone; the query carries them URL-encoded, since
		// a nickname is Chinese and a number may start with "+".
		String signSource=getAPP_ID()+getVERSION()+getImei()+getName()+getPhone()+getPoint()+getAPP_SECRET();
		String checksum=CommonUtil.getMD5(signSource);
		return "register.php?appid="+getAPP_ID()+"&version="+getVERSION()+"&imei="+getImei()+"&name="+encode(getName())+"&phone="+encode(getPhone())+"&point="+getPoint()+"&checksum="+checksum;
	}

	/**
	 * Percent-encodes a value in Const.ENCODING, so a leading "+" becomes "%2B" rather than being
	 * read back as a space, and each byte of a nickname such as 小王 becomes a %XX escape.
	 */
	private String encode(String value) {
		try {
			return URLEncoder.encode(value, Const.ENCODING);
		} catch (UnsupportedEncodingException e) {
			// Falling back to the raw value means toString() never fails on the charset; the
			// checksum is the same either way, since it is taken over the unencoded values.
			return value;
		}
	}
}
