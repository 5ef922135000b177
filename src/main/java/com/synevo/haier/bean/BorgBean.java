/*
 * Immutable item holding a display text, a content string and an int image id, all set once
 * through the constructor and only read afterwards.
 */
package com.synevo.haier.bean;

/**
 * Borg评分的一项：分值、说明、图标
 */
public class BorgBean {
	private String text;
	private String content;
	private int imageId;

	public BorgBean(String text, String content, int imageId) {
		this.text = text;
		this.content = content;
		this.imageId = imageId;
	}

	public String getText() {
		return text;
	}

	public String getContent() {
		return content;
	}

	public int getImageId() {
		return imageId;
	}
}
