/*
 * Holds one top ad entry as plain properties: its image address and the url it leads to.
 */
package com.norvavel.happy_song.model;

public class AdtopRecord {

	private String img;
	private String url;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
