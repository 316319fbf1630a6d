/*
 * Holds one news item's id, title, body and picture path as plain string fields with getters and
 * setters.
 */
package com.mirilia.pojo;

/**
 * One news row.
 */
public class NewsPojo {

	private String id;
	private String title;
	private String content;
	/**
	 * Only a path or name for the picture is stored; loading it is left to the caller.
	 */
	private String npic;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNpic() {
		return npic;
	}

	public void setNpic(String npic) {
		this.npic = npic;
	}
}
