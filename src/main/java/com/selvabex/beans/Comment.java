/*
 * Holds one news comment for the comment lists; newsId and url refer to the commented news item.
 * status is the only field with a setter, so publishing a comment updates the object in place.
 */
package com.selvabex.beans;

/**
 * 新闻评论（管理/我的评论）：status "0" 待审核，"1" 已发布。
 */
public class Comment {
	private String id;
	private String newsId;
	private String url;
	private String title;
	private String date;
	private String comment_content;
	private String status;

	public Comment(String id, String newsId, String url, String title,
			String date, String comment_content, String status) {
		this.id = id;
		this.newsId = newsId;
		this.url = url;
		this.title = title;
		this.date = date;
		this.comment_content = comment_content;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getNewsId() {
		return newsId;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getComment_content() {
		return comment_content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
