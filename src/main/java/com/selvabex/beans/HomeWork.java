/*
 * Holds one homework and is Serializable, so it can be put into an Intent; pathList is declared as
 * ArrayList because the List interface itself is not Serializable. The constructor copies the
 * given picture list, or uses an empty one for null, so the caller's later changes do not show
 * here. getPathList hands out the stored list itself, and issumbit is the only field with a
 * setter.
 */
package com.selvabex.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业。issumbit 为 "是"（已审核/允许作答）或 "否"；pathList 为图片地址，voice 为录音地址或 ""。
 */
public class HomeWork implements Serializable {
	/**
	 * A fixed value keeps instances readable across builds as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String classname;
	private String realname;
	private String time;
	private String content;
	private String voice;
	private String issumbit;
	private ArrayList<String> pathList;

	public HomeWork(String id, String title, String classname, String realname,
			String time, String content, String voice, String issumbit,
			List<String> pathList) {
		this.id = id;
		this.title = title;
		this.classname = classname;
		this.realname = realname;
		this.time = time;
		this.content = content;
		this.voice = voice;
		this.issumbit = issumbit;
		this.pathList = pathList == null ? new ArrayList<String>() : new ArrayList<String>(pathList);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getClassname() {
		return classname;
	}

	public String getRealname() {
		return realname;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getVoice() {
		return voice;
	}

	public String getIssumbit() {
		return issumbit;
	}

	public void setIssumbit(String issumbit) {
		this.issumbit = issumbit;
	}

	/**
	 * @return 图片地址列表，实际类型为 ArrayList（调用者会强转后放入 Intent）
	 */
	public List<String> getPathList() {
		return pathList;
	}
}
