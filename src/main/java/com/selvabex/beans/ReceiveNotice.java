package com.selvabex.beans;

/**
 * 收到的通知：state "0" 未读，"1" 已读。
 */
public class ReceiveNotice {
	private String id;
	private String title;
	private String content;
	private String date;
	private String url;
	private String state;

	public ReceiveNotice(String id, String title, String content, String date,
			String url, String state) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.date = date;
		this.url = url;
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}

	public String getState() {
		return state;
	}
}
