/*
 * Holds one favorited news entry as four strings set by the constructor, with getters only and no
 * null checks.
 */
package com.selvabex.beans;

/**
 * 收藏的新闻：id 为收藏记录id，newsId 为新闻id。
 */
public class Favorite {
	private String id;
	private String newsId;
	private String title;
	private String url;

	public Favorite(String id, String newsId, String title, String url) {
		this.id = id;
		this.newsId = newsId;
		this.title = title;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getNewsId() {
		return newsId;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
