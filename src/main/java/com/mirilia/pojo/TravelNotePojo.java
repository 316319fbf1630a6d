/*
 * Holds one travel note row: id, picture, author avatar, title, read count and time.
 */
package com.mirilia.pojo;

/**
 * One travel note row.
 */
public class TravelNotePojo {

	private String id;
	private String npic;
	private String userLogo;
	private String title;
	/**
	 * An int, so a count that was never set reads as 0.
	 */
	private int readnum;
	/**
	 * Kept as text as received; no date parsing happens here.
	 */
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNpic() {
		return npic;
	}

	public void setNpic(String npic) {
		this.npic = npic;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getReadnum() {
		return readnum;
	}

	public void setReadnum(int readnum) {
		this.readnum = readnum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
