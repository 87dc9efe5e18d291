/*
 * Holds the settings of one displayable item as a plain mutable bean. Each field is written and
 * read only through its own setter and getter, with no validation, defaults or links between
 * fields.
 */
package com.selmero.reader.group.model;

import java.util.List;

/**
 * 书友
 * 需要展示的项目
 *
 */
public class ReaderClubPagerItem {

	private String id;
	private String value;
	private String name;
	private String type;
	/**
	 * Stays 0 until setShowNum is called, and nothing here checks that it is positive or matches
	 * the size of data.
	 */
	private int showNum;
	/**
	 * Elements are typed only as Object, so callers must know what each one holds. setData keeps
	 * the caller's own list, so later changes to that list show through getData.
	 */
	private List<Object> data;
	private boolean hideTitleBar;
	private boolean isMore;
	private boolean isRandom;
	private boolean isSummary;

	public List<Object> getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getShowNum() {
		return showNum;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public boolean isHideTitleBar() {
		return hideTitleBar;
	}

	/**
	 * The boolean accessors use the JavaBeans is/set pattern, so bean tools see the properties as
	 * more, random and summary.
	 */
	public boolean isMore() {
		return isMore;
	}

	public boolean isRandom() {
		return isRandom;
	}

	public boolean isSummary() {
		return isSummary;
	}

	public void setData(List<Object> data) {
		this.data = data;
	}

	public void setHideTitleBar(boolean hideTitleBar) {
		this.hideTitleBar = hideTitleBar;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMore(boolean isMore) {
		this.isMore = isMore;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRandom(boolean isRandom) {
		this.isRandom = isRandom;
	}

	public void setShowNum(int showNum) {
		this.showNum = showNum;
	}

	public void setSummary(boolean isSummary) {
		this.isSummary = isSummary;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
