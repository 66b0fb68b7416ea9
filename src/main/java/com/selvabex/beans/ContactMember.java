/*
 * Holds one contact's id, name and head picture address, fixed at construction; selected starts
 * false and is the only field that can change.
 */
package com.selvabex.beans;

/**
 * 通讯录成员（教师或学生）。
 */
public class ContactMember {
	private String id;
	private String memberName;
	private String headPic;
	private boolean selected;

	public ContactMember(String id, String memberName, String headPic) {
		this.id = id;
		this.memberName = memberName;
		this.headPic = headPic;
	}

	public String getId() {
		return id;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
