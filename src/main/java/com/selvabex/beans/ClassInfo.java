/*
 * Holds a class with its grade and its class columns; the constructor swaps each null string for
 * "" and a null column list for an empty ArrayList. The given list itself is kept, not copied, so
 * the caller's later changes show here. getClassSiteMenuIds joins the columns' ids, and
 * ClassSiteMenu applies the same null-to-"" rule to its two strings.
 */
package com.selvabex.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户所在（或所管理）的班级及其班级栏目。字段从不为null，缓存表用 bindString 写入。
 */
public class ClassInfo {
	private String classid;
	private String classname;
	private String gradeid;
	private String gradename;
	private List<ClassSiteMenu> classSiteMenuList;

	public ClassInfo(String classid, String classname, String gradeid,
			String gradename, List<ClassSiteMenu> classSiteMenuList) {
		this.classid = classid == null ? "" : classid;
		this.classname = classname == null ? "" : classname;
		this.gradeid = gradeid == null ? "" : gradeid;
		this.gradename = gradename == null ? "" : gradename;
		this.classSiteMenuList = classSiteMenuList == null ? new ArrayList<ClassSiteMenu>()
				: classSiteMenuList;
	}

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public String getGradeid() {
		return gradeid;
	}

	public String getGradename() {
		return gradename;
	}

	public List<ClassSiteMenu> getClassSiteMenuList() {
		return classSiteMenuList;
	}

	/**
	 * @return 栏目id以","连接，例如 "11,12"；没有栏目时为 ""
	 */
	public String getClassSiteMenuIds() {
		StringBuilder sb = new StringBuilder();
		for (ClassSiteMenu menu : classSiteMenuList) {
			// A comma goes only before entries after the first, so a single column "11" gives
			// "11". Since the check is on the builder's length, an empty first id adds no comma:
			// ids "", "12" give "12".
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(menu.getMenuid());
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// Leaves out gradeid and the columns.
		return "ClassInfo [classid=" + classid + ", classname=" + classname
				+ ", gradename=" + gradename + "]";
	}

	/**
	 * 班级栏目
	 */
	public static class ClassSiteMenu {
		private String menuid;
		private String menuname;

		public ClassSiteMenu(String menuid, String menuname) {
			this.menuid = menuid == null ? "" : menuid;
			this.menuname = menuname == null ? "" : menuname;
		}

		public String getMenuid() {
			return menuid;
		}

		/**
		 * Returns menuname.
		 */
		public String getNmenuname() {
			return menuname;
		}
	}
}
