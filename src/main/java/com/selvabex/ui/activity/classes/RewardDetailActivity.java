/*
 * Shows the reward timeline for one ranked entry, using the classId and Rank that RewardActivity
 * puts in the intent extras. onCreate reads the extras, titles the screen with the rank's name,
 * wires the pull-to-refresh list and starts a refresh. Each refresh sends "cc_reward_timeline"
 * with classId and rank.getStuid(). onSuccess replaces starList with the parsed result and pushes
 * it to the adapter. An error shows a toast and ends the refresh, leaving the previous list.
 */
package com.selvabex.ui.activity.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.impl.RewardDetailAdapter;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;

import java.util.ArrayList;
import java.util.List;

public class RewardDetailActivity extends WcfActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private final String getRewardTimeLine = "cc_reward_timeline";
    private PullToRefreshListView refresh_lv;
    private RewardDetailAdapter adapter;
    private String classId;
    private Rank rank;

    private List<Star> starList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail);
        initAll();
    }

    private void initAll() {
        // Extras must be read first because initViews uses rank for the title and refreshing uses
        // classId and rank; views must exist before autoRefresh.
        getData();
        initViews();
        autoRefresh();
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("classId")) {
                classId = bundle.getString("classId");
            }
            if (bundle.containsKey(RewardActivity.RANK)) {
                rank = (Rank) bundle.getSerializable(RewardActivity.RANK);
            }
        }
    }

    private void initViews() {
        // Without a passed Rank the title stays as the layout sets it.
        if (rank != null) {
            setTextViewText(R.id.head_title, rank.getName());
        }
        refresh_lv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
        refresh_lv.setOnRefreshListener(this);
        refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new RewardDetailAdapter(this, starList);
        refresh_lv.setAdapter(adapter);

        setOnClickListener(this, R.id.left_rela);
    }

    private void autoRefresh() {
        // Same pattern as the ranking screen: close any showing refresh, then setRefreshing
        // triggers onRefresh, which sends the request.
        refresh_lv.onRefreshComplete();
        refresh_lv.setRefreshing();
    }

    private void getRewardTimeLine() {
        // Requires rank to be non-null; getData leaves it null when the RANK extra is absent.
        Object[] params = {classId,
                rank.getStuid()};
        ParamsTask task = new ParamsTask(params, getRewardTimeLine);
        execute(task);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getRewardTimeLine();
    }

    @Override
    public boolean onSuccess(String result, WcfTask wcfTask) {
        // The adapter receives the new list object, because this assignment replaces the one it
        // was built with.
        starList = JsonParser.getStarList(result);
        adapter.notifyDataSetChanged(starList);
        refresh_lv.onRefreshComplete();
        return false;
    }

    @Override
    public void onError(WcfTask wcfTask) {
        toastShow(R.string.tips_net_error_refresh_retry);
        refresh_lv.onRefreshComplete();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_rela:
                finish();
                break;

            default:
                break;
        }

    }

}
