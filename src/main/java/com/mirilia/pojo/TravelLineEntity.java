/*
 * Holds one travel activity or route row: id, title, picture link, body text and a share link.
 */
package com.mirilia.pojo;

/**
 * One travel activity or route row. urladdr is the share link of the list.
 */
public class TravelLineEntity {

	private String id;
	private String title;
	/**
	 * url and urladdr are separate fields; urladdr is the one that holds the share link.
	 */
	private String url;
	private String content;
	private String urladdr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrladdr() {
		return urladdr;
	}

	public void setUrladdr(String urladdr) {
		this.urladdr = urladdr;
	}
}
