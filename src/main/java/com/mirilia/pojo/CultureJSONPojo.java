/*
 * Holds one culture entry's id, name and picture path as strings.
 */
package com.mirilia.pojo;

/**
 * One culture row, filled by DataToObject, so the setter names match the JSON keys.
 */
public class CultureJSONPojo {

	/**
	 * The id is a string, so it is compared as text and not as a number.
	 */
	private String id;
	private String name;
	private String cpic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCpic() {
		return cpic;
	}

	public void setCpic(String cpic) {
		this.cpic = cpic;
	}
}
