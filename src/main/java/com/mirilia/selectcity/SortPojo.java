/*
 * Holds one row of a hierarchical pick list: a display name, province, city and area ids, a sort
 * letter, and an optional list of child rows of the same type.
 */
package com.mirilia.selectcity;

import java.util.ArrayList;

/**
 * One row of a city, area, filter or sort list. arrayList holds the child rows, or stays null
 * when there are none.
 */
public class SortPojo {

	/**
	 * The name is the display text of the row.
	 */
	private String name;
	private String provId;
	private String cityId;
	private String areaId;
	/**
	 * Sort letter used to group and order the rows.
	 */
	private String sortLetters;
	/**
	 * id has only a setter, so it is stored but never read back through this class.
	 */
	private String id;
	private ArrayList<SortPojo> arrayList;

	public SortPojo() {
	}

	/**
	 * Leaves every id null and arrayList null, so the row has no children.
	 */
	public SortPojo(String name) {
		this.name = name;
	}

	/** cityId stays null, which marks the "不限" row. */
	public SortPojo(String name, String sortLetters, String provId) {
		this.name = name;
		this.sortLetters = sortLetters;
		this.provId = provId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvId() {
		return provId;
	}

	public void setProvId(String provId) {
		this.provId = provId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<SortPojo> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<SortPojo> arrayList) {
		this.arrayList = arrayList;
	}
}
