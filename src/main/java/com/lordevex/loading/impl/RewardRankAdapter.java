/*
 * List adapter showing each Rank's name, star count and rank label in the item_reward_rank layout.
 */
package com.lordevex.loading.impl;

import android.content.Context;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.activity.classes.Rank;

import java.util.List;

public class RewardRankAdapter extends AbstractAdapter<Rank> {

	public RewardRankAdapter(Context context, List<Rank> list) {
		super(context, list);
	}

	@Override
	public void renderData(int position, DataViewHolder holder, List<Rank> list) {
		Rank r = list.get(position);
		holder.setText(R.id.name, r.getName());
		holder.setText(R.id.start_count, r.getStar());
		// The label is "No." followed by the index, so index 3 shows "No.3".
		holder.setText(R.id.rank, "No."+r.getIndex());
	}

	@Override
	public ResInfo getResInfo() {
		ResInfo info = new ResInfo();
		info.layout = R.layout.item_reward_rank;
		info.initIds = new int[] { R.id.name, R.id.start_count, R.id.rank };
		return info;
	}
}
