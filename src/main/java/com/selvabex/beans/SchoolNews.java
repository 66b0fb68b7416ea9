package com.selvabex.beans;

/**
 * 学校新闻列表项。news_info_detailed 为详情页地址，newslist_pic 为封面图地址（可为 ""）。
 */
public class SchoolNews {
	private String news_id;
	private String news_info_detailed;
	private String newslist_head;
	private String newslist_point;
	private String newslist_time;
	private String newslist_pic;

	public SchoolNews(String news_id, String news_info_detailed, String newslist_head,
			String newslist_point, String newslist_time, String newslist_pic) {
		this.news_id = news_id;
		this.news_info_detailed = news_info_detailed;
		this.newslist_head = newslist_head;
		this.newslist_point = newslist_point;
		this.newslist_time = newslist_time;
		this.newslist_pic = newslist_pic;
	}

	public String getNews_id() {
		return news_id;
	}

	public String getNews_info_detailed() {
		return news_info_detailed;
	}

	public String getNewslist_head() {
		return newslist_head;
	}

	public String getNewslist_point() {
		return newslist_point;
	}

	public String getNewslist_time() {
		return newslist_time;
	}

	public String getNewslist_pic() {
		return newslist_pic;
	}

	@Override
	public String toString() {
		return "SchoolNews [news_id=" + news_id + ", newslist_head=" + newslist_head + "]";
	}
}
