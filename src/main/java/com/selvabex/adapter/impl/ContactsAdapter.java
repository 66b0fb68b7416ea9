/*
 * Drives an expandable contact picker in which groups hold members and the adapter acts as its own
 * click listener. Selection lives in the ContactMember flags. Each group's flag and its count
 * label are recomputed from those flags whenever renderGroupData draws the group row. Tapping a
 * member flips its flag and redraws its group row, while tapping a group's frame selects or clears
 * the whole group through isCanChange. getSelectedMembers and clearSelect walk every group to read
 * or reset the member flags.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selvabex.adapter.base.AbstractExpandableListAdapter;
import com.selvabex.beans.ContactGroup;
import com.selvabex.beans.ContactMember;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.view.CheckImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends  AbstractExpandableListAdapter<ContactGroup>
implements AbstractExpandableListAdapter.OnAdapterListenner<ContactGroup>{

	private static final String TAG = ContactsAdapter.class.getSimpleName();
	private DisplayImageOptions options1;
	private ImageLoadHepler hepler;

	public ContactsAdapter(Context context, List<ContactGroup> list) {
		super(context, list);
		// Registers itself so group and child taps are handled by onGroupClick and OnChildClick
		// below.
		setOnAdapterListenner(this);
		hepler = new ImageLoadHepler(context,true);
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo resInfo = new ResInfo();
		resInfo.groupLayout = R.layout.item_contact_group;
		resInfo.childLayout = R.layout.item_contact_child;
		resInfo.childIds = new int[]{R.id.head_pic, R.id.child_name, R.id.child_select_iv, R.id.select_child_frame};
		resInfo.groupIds = new int[]{R.id.switch_group, R.id.group_name, R.id.group_select_iv, R.id.select_group_frame, R.id.selected_num};
		// Only the two selection frames are listener ids; the other ids are looked up for
		// rendering.
		resInfo.childListnnerIds = new int[]{R.id.select_child_frame};
		resInfo.groupListnnerIds = new int[]{R.id.select_group_frame};
		return resInfo;
	}

	@Override
	public void renderChildData(int groupPosition, int childPosition,
			DataViewHolder holder, List<ContactGroup> list) {
		ContactMember member = list.get(groupPosition).getMemberList().get(childPosition);
		holder.getView(TextView.class, R.id.child_name).setText(member.getMemberName());
		ImageView head_pic_iv = holder.getView(ImageView.class, R.id.head_pic);

		hepler.display(member.getHeadPic(), head_pic_iv);
		CheckImageView imageView = holder.getView(CheckImageView.class, R.id.child_select_iv);
		imageView.setChecked(member.isSelected());

	}

	@Override
	public void renderGroupData(int groupPosition, DataViewHolder holder,
			List<ContactGroup> list, boolean isExpand) {
		ContactGroup contactGroup = list.get(groupPosition);
		holder.getView(TextView.class, R.id.group_name).setText(contactGroup.getGroupName());
		Log.e(TAG, "刷新了组"+groupPosition);
		ImageView switch_iv = holder.getView(ImageView.class, R.id.switch_group);
		CheckImageView imageView = holder.getView(CheckImageView.class, R.id.group_select_iv);
		TextView selected_num = holder.getView(TextView.class, R.id.selected_num);


		int num = getSelectedNum(contactGroup.getMemberList());
		selected_num.setText(num+"/"+contactGroup.getChildCount());
		// The group counts as selected only when every member is: 3/3 selects it, 2/3 does not,
		// and an empty group at 0/0 is never selected.
		contactGroup.setSelected(num == contactGroup.getChildCount() && contactGroup.getChildCount() != 0);
		imageView.setChecked(contactGroup.isSelected());
		
		
		if(isExpand)
			switch_iv.setImageResource(R.drawable.contacts_switch_open);
		else
			switch_iv.setImageResource(R.drawable.contacts_switch_close);
	}

	private int getSelectedNum(List<ContactMember> memberList) {
		int num = 0;
		for(ContactMember contactMember : memberList){
			if(contactMember.isSelected())
				num ++;
		}
		return num;
	}

	@Override
	public synchronized void onGroupClick(View v, int groupPosition,
			List<ContactGroup> list, AbstractExpandableListAdapter<ContactGroup> adapter, DataViewHolder holder) {
		ContactGroup contactGroup = list.get(groupPosition);
		switch (v.getId()) {
		case R.id.select_group_frame:
			// A true result means the member flags changed in a way that flips the group, so the
			// stored flag and the checkbox are both inverted; on false the missing members were
			// filled in and the group stays checked.
			if(isCanChange(groupPosition, list, contactGroup.isSelected())){
				CheckImageView imageView = holder.getView(CheckImageView.class, R.id.group_select_iv);
				// The flag is set from the checkbox's state before the checkbox flips, so both end
				// with the same value.
				list.get(groupPosition).setSelected(!imageView.isChecked());
				imageView.setChecked(!imageView.isChecked());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The parameter wasSelected is the group's selected state before the click. If it was selected
	 * but some members are not, all members are selected and the group stays checked (false is
	 * returned). If it was selected and all members are, all are cleared. If it was not selected,
	 * all are selected.
	 */
	private boolean isCanChange(int groupPosition, List<ContactGroup> list, boolean wasSelected) {
		// Members are split by their current flag so each branch touches only the ones that need
		// changing.
		List<ContactMember> selectedMember = new ArrayList<ContactMember>();
		List<ContactMember> unSelectedMember = new ArrayList<ContactMember>();
		ContactGroup contactGroup = list.get(groupPosition);
		for(ContactMember contactMember : contactGroup.getMemberList()){
			if(!contactMember.isSelected())
				unSelectedMember.add(contactMember);
			else
				selectedMember.add(contactMember);
		}
		// 点击之前都被选中了
		if(wasSelected){
			// 如果还存在未选中的人
			if(unSelectedMember.size()>0){
				for(ContactMember contactMember : unSelectedMember){
					contactMember.setSelected(true);
				}
				// Each branch refreshes the list so child checkboxes and the group count follow
				// the new flags.
				notifyDataSetChanged();
				return false;
			}
			// 所有成员都已经选中
			else{
				for(ContactMember contactMember : selectedMember){
					contactMember.setSelected(false);
				}
				notifyDataSetChanged();
				return true;
			}
		}
		else{
			for(ContactMember contactMember : unSelectedMember){
				contactMember.setSelected(true);
			}
			notifyDataSetChanged();
			return true;
		}
	}

	@Override
	public synchronized void OnChildClick(View v, int groupPosition, int childPosition,
			List<ContactGroup> list, AbstractExpandableListAdapter<ContactGroup> adapter, DataViewHolder holder) {
		switch (v.getId()) {
		case R.id.select_child_frame:
			CheckImageView imageView = holder.getView(CheckImageView.class, R.id.child_select_iv);
			// The member flag takes the inverted checkbox state so flag and view match after the
			// tap.
			list.get(groupPosition).getMemberList().get(childPosition).setSelected(!imageView.isChecked());
			imageView.setChecked(!imageView.isChecked());
			// Redraws the group row in place so its count and group checkbox reflect the change
			// without a full refresh; true is passed as expanded since a child of it was just
			// tapped.
			View view = adapter.getContainerView(groupPosition);
			adapter.getGroupView(groupPosition, true, view, null);
			break;

		default:
			break;
		}
	}

	/**
	 * @return the selectedMembers
	 */
	public List<ContactMember> getSelectedMembers() {
		// Builds a new list on every call; groups whose member list is null are skipped.
		List<ContactMember> selectedMembers = new ArrayList<ContactMember>();
		List<ContactGroup> groupList = this.getList();
		for(ContactGroup contactGroup : groupList){
			List<ContactMember> memList = contactGroup.getMemberList();
			if(memList==null)
				continue;
			for(ContactMember contactMember : memList){
				if(contactMember.isSelected())
					selectedMembers.add(contactMember);
			}
		}
		return selectedMembers;
	}

	/**
	 * 取消全部选择
	 */
	public void clearSelect(){
		// Only the flags are reset and no refresh is made here, so visible checkboxes keep their
		// look until the list is redrawn.
		List<ContactGroup> groupList = this.getList();
		for(ContactGroup contactGroup : groupList){
			List<ContactMember> memList = contactGroup.getMemberList();
			if(memList==null)
				continue;
			for(ContactMember contactMember : memList){
				if(contactMember.isSelected())
					contactMember.setSelected(false);
			}
		}
	}

}
