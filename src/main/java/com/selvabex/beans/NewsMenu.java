package com.selvabex.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻栏目。islast 为 "true" 时是末级栏目，否则 newsMenuList 为其子栏目。
 */
public class NewsMenu implements Serializable {
	private static final long serialVersionUID = 1L;

	private String programa_id;
	private String programa_name;
	private String islast;
	private List<NewsMenu> newsMenuList;

	public NewsMenu(String programa_id, String programa_name, String islast,
			List<NewsMenu> newsMenuList) {
		this.programa_id = programa_id;
		this.programa_name = programa_name;
		this.newsMenuList = newsMenuList == null ? new ArrayList<NewsMenu>() : newsMenuList;
		if (islast == null || islast.length() == 0) {
			islast = this.newsMenuList.isEmpty() ? "true" : "false";
		}
		this.islast = islast;
	}

	public String getPrograma_id() {
		return programa_id;
	}

	public String getPrograma_name() {
		return programa_name;
	}

	public String getIslast() {
		return islast;
	}

	public List<NewsMenu> getNewsMenuList() {
		return newsMenuList;
	}

	@Override
	public String toString() {
		return "NewsMenu [programa_id=" + programa_id + ", programa_name="
				+ programa_name + ", islast=" + islast + "]";
	}
}
