package com.selvabex.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 年级及其班级。
 */
public class SchoolGrade {
	private String gradename;
	private List<SchoolClass> schoolClassList;

	public SchoolGrade(String gradename, List<SchoolClass> schoolClassList) {
		this.gradename = gradename;
		this.schoolClassList = schoolClassList == null ? new ArrayList<SchoolClass>()
				: schoolClassList;
	}

	public String getGradename() {
		return gradename;
	}

	public List<SchoolClass> getSchoolClassList() {
		return schoolClassList;
	}
}
