package com.selvabex.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级及其新闻栏目。
 */
public class SchoolClass implements Serializable {
	private static final long serialVersionUID = 1L;

	private String classid;
	private String classname;
	private String gradename;
	private List<NewsMenu> newsMenuList;
	private boolean selected;

	public SchoolClass(String classid, String classname, String gradename,
			List<NewsMenu> newsMenuList) {
		this.classid = classid;
		this.classname = classname;
		this.gradename = gradename;
		this.newsMenuList = newsMenuList == null ? new ArrayList<NewsMenu>() : newsMenuList;
	}

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public String getGradename() {
		return gradename;
	}

	public List<NewsMenu> getNewsMenuList() {
		return newsMenuList;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "SchoolClass [classid=" + classid + ", classname=" + classname
				+ ", gradename=" + gradename + "]";
	}
}
