package com.selvabex.beans;

/**
 * 新闻下的一条评论。
 */
public class NewsComment {
	private String name;
	private String date;
	private String content;

	public NewsComment(String name, String date, String content) {
		this.name = name;
		this.date = date;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}
}
