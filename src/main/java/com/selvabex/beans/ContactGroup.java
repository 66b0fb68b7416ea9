/*
 * Groups contact members under a name and exposes them as children through ChildCount; the group's
 * own selected flag is separate from each member's flag and starts false.
 */
package com.selvabex.beans;

import com.selvabex.adapter.base.ChildCount;

import java.util.List;

/**
 * 通讯录分组，子项为组内成员。
 */
public class ContactGroup implements ChildCount {
	private String groupName;
	private List<ContactMember> memberList;
	private boolean selected;

	public ContactGroup(String groupName, List<ContactMember> memberList) {
		this.groupName = groupName;
		this.memberList = memberList;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<ContactMember> getMemberList() {
		return memberList;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int getChildCount() {
		// A null member list counts as zero children.
		return memberList == null ? 0 : memberList.size();
	}

	@Override
	public Object getChild(int childPosition) {
		// Out-of-range positions or a null list give null instead of throwing.
		if (memberList == null || childPosition < 0 || childPosition >= memberList.size()) {
			return null;
		}
		return memberList.get(childPosition);
	}
}
