/*
 * Holds an id, a time string and a maximum number kept as text, plus a boolean flag.
 */
package com.mirilia.pojo;

public class SendTimePojo {

	private String id;
	private String timechar;
	private String max_number;
	/**
	 * flag starts true, while the three String fields start null until their setters run.
	 */
	private boolean flag = true;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTimechar(String timechar) {
		this.timechar = timechar;
	}

	public String getTimechar() {
		return timechar;
	}

	public void setMax_number(String max_number) {
		this.max_number = max_number;
	}

	public String getMax_number() {
		return max_number;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

}
