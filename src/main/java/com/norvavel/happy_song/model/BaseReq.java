package com.norvavel.happy_song.model;

import com.norvavel.happy_song.service.HappyService;

/**
 * The fields every signed request carries: app id, version and the secret its checksum covers.
 */
public class BaseReq {

	public String getAPP_ID() {
		return HappyService.APP_ID;
	}

	public String getVERSION() {
		return HappyService.VERSION;
	}

	public String getAPP_SECRET() {
		return HappyService.APP_SECRET;
	}
}
