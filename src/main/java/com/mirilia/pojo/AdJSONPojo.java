/*
 * Holds one banner's link, name and image path.
 */
package com.mirilia.pojo;

/**
 * One banner. Also filled by DataToObject, so the setter names match the JSON keys.
 */
public class AdJSONPojo {

	private String url;
	private String name;
	private String imgpath;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * name has only a setter, so it is stored during filling but never read back through this
	 * class.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
}
