/*
 * Holds the identifiers, text and comment count of a topic as a plain mutable bean whose getters
 * and setters read and write the fields directly, with no validation.
 */
package com.selmero.reader.group.model;

/**
 * 话题信息
 *
 */
public class TopicInfo {

	/**
	 * Stored apart from id, and nothing here links or checks the two strings.
	 */
	private String trendsId;
	// 话题id
	private String id;

	// 话题文本
	private String name;
	// 话题所属分区 id
	private String sort;
	// 话题所属圈子id
	private String partyId;
	//评论数量
	private int commentCount;

	/**
	 * Is 0 until setCommentCount is called, and that setter accepts any int, including negative
	 * values.
	 */
	public int getCommentCount() {
		return commentCount;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPartyId() {
		return partyId;
	}

	public String getSort() {
		return sort;
	}

	public String getTrendsId() {
		return trendsId;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setTrendsId(String trendsId) {
		this.trendsId = trendsId;
	}

}
