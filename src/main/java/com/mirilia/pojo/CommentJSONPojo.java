/*
 * Holds one comment's text, author avatar, nickname, score and creation time as a plain
 * serializable bean.
 */
package com.mirilia.pojo;

import java.io.Serializable;

/**
 * One comment. Serializable so it can travel back as an Intent extra.
 */
public class CommentJSONPojo implements Serializable {

	/**
	 * Kept fixed, so instances written out earlier still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String content;
	private String accountlogo;
	private String accountNick;
	/**
	 * An int, so a score that was never set reads as 0, not null.
	 */
	private int score;
	/**
	 * Kept as text as received; no date parsing happens here.
	 */
	private String createtime;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAccountlogo() {
		return accountlogo;
	}

	public void setAccountlogo(String accountlogo) {
		this.accountlogo = accountlogo;
	}

	public String getAccountNick() {
		return accountNick;
	}

	public void setAccountNick(String accountNick) {
		this.accountNick = accountNick;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
