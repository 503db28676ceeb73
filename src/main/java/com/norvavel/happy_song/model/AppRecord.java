/*
 * Holds one app of the more-apps list as plain properties: a numeric id, a name, a description,
 * and the addresses of its image and of its page. Nothing here checks or converts the values.
 */
package com.norvavel.happy_song.model;

public class AppRecord {

	private int aid;
	private String name;
	private String desc;
	private String img;
	private String url;

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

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
