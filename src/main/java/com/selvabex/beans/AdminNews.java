/*
 * Holds one news row of the admin list; only status can change after construction, and toString
 * prints id, title and status but leaves out date and url.
 */
package com.selvabex.beans;

/**
 * 管理员新闻列表项：status "0" 未发布（禁止），"1" 已发布。
 */
public class AdminNews {
	private String id;
	private String title;
	private String date;
	private String url;
	private String status;

	public AdminNews(String id, String title, String date, String url, String status) {
		this.id = id;
		this.title = title;
		this.date = date;
		this.url = url;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "AdminNews [id=" + id + ", title=" + title + ", status=" + status + "]";
	}
}
