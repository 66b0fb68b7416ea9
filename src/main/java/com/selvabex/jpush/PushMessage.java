/*
 * Value holder for one push message: the constructor sets title, description and flag once, and
 * the getters only return them, with no checks on null or empty text.
 */
package com.selvabex.jpush;

/**
 * 推送消息：标题、内容，flag 作为通知id（相同 flag 的消息互相替换）。
 */
public class PushMessage {
	private String title;
	private String description;
	private int flag;

	public PushMessage(String title, String description, int flag) {
		this.title = title;
		this.description = description;
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getFlag() {
		return flag;
	}
}
