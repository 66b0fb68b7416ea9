package com.selvabex.beans;

/**
 * 已发送的通知。
 */
public class SendNotice {
	private String id;
	private String title;
	private String sendDate;
	private String url;

	public SendNotice(String id, String title, String sendDate, String url) {
		this.id = id;
		this.title = title;
		this.sendDate = sendDate;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSendDate() {
		return sendDate;
	}

	public String getUrl() {
		return url;
	}
}
