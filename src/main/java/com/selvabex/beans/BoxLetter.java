/*
 * Holds one mailbox letter: id and letter text are fixed at construction, while reply and status
 * have setters, so a reply or a publishing change updates the same object.
 */
package com.selvabex.beans;

/**
 * 校长信箱的一封信：status "0" 未公开，"1" 已公开。
 */
public class BoxLetter {
	private String id;
	private String words_content;
	private String reply_content;
	private String status;

	public BoxLetter(String id, String words_content, String reply_content, String status) {
		this.id = id;
		this.words_content = words_content;
		this.reply_content = reply_content;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getWords_content() {
		return words_content;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
