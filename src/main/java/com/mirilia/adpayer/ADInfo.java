/*
 * Plain holder filled by the caller; nothing checks the values.
 */
package com.mirilia.adpayer;

/**
 * One banner page: url is the image, content the link opened on a tap.
 */
public class ADInfo {

	private String url;
	private String content;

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
}
