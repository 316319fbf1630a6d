/*
 * Carries five String values for one video entry (id, video URL, picture path, title and special)
 * through plain getters and setters. Each field starts null, and no setter checks or changes its
 * input.
 */
package com.mirilia.pojo;

public class VideoJSONPojo {

	private String id;
	private String videourl;
	private String picpath;
	private String title;
	private String special;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public String getSpecial() {
		return special;
	}

}
