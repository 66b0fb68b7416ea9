/*
 * Shows a class's reward ranking in a pull-to-refresh list and opens the detail or send screens
 * from it. onCreate reads classId, wires the list and starts a refresh. Each refresh sends a
 * "cc_get_reward_rank" task with the session key and classId; onSuccess replaces rankList with the
 * parsed result, sorts it and assigns shared rank numbers. Tapping a row opens
 * RewardDetailActivity with classId and that Rank. The right header button opens
 * SendRewardActivity for a result, and RESULT_OK refreshes again.
 */
package com.selvabex.ui.activity.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.impl.RewardRankAdapter;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RewardActivity extends WcfActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    /**
     * Extra key under which the tapped Rank is passed; RewardDetailActivity reads it with the same
     * constant.
     */
    public static final String RANK = "rank";
    private final String getRewardRank = "cc_get_reward_rank";
    private PullToRefreshListView refresh_lv;
    private RewardRankAdapter adapter;
    private String classId;

    /**
     * Starts empty so the adapter can be built before any data arrives; onSuccess swaps in a new
     * list and hands it to the adapter.
     */
    private List<Rank> rankList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        initAll();
    }

    /**
     * Order matters: classId must be read before a refresh sends it, and refresh_lv must exist
     * before autoRefresh uses it.
     */
    private void initAll() {
        getData();
        initViews();
        autoRefresh();
    }

    private void autoRefresh() {
        // Ends any refresh still showing, then setRefreshing shows the header and makes the
        // library call onRefresh, which sends the request.
        refresh_lv.onRefreshComplete();
        refresh_lv.setRefreshing();
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        // If the extra is absent, classId stays null and null is sent as the request parameter.
        if (bundle.containsKey("classId")) {
            classId = bundle.getString("classId");
        }
    }

    private void initViews() {
        setTextViewText(R.id.head_title, R.string.reward_rank);
        setTextViewText(R.id.left_tv, R.string.class_moments);
        setViewVisibility(R.id.right_image, View.VISIBLE);
        setOnClickListener(this, R.id.left_rela, R.id.right_rela);

        refresh_lv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
        refresh_lv.setOnRefreshListener(this);
        refresh_lv.setOnItemClickListener(this);
        refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The blank header and the pull list's own header shift list positions by two;
        // onItemClick subtracts them.
        refresh_lv.getRefreshableView().addHeaderView(new View(this));
        adapter = new RewardRankAdapter(this, rankList);
        refresh_lv.setAdapter(adapter);

    }

    private void getRewardRank() {
        Object[] params = {Variables.userInfo.getSession_key(),
                classId};
        ParamsTask task = new ParamsTask(params, getRewardRank);
        execute(task);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions 0 and 1 are the two headers, so they are ignored.
        int factPos = position - 2;
        // Example: list position 2 is the first rank row, rankList index 0.
        if (factPos < 0) {
            return;
        }

        Intent intent = new Intent(this, RewardDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        // putSerializable requires Rank to be Serializable so it can travel in the bundle.
        bundle.putSerializable(RANK, rankList.get(factPos));

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getRewardRank();
    }

    @Override
    public boolean onSuccess(String result, WcfTask wcfTask) {
        rankList = JsonParser.getRankList(result);
        sortRankList();

        adapter.notifyDataSetChanged(rankList);
        refresh_lv.onRefreshComplete();
        return false;
    }

    /**
     * rankList 排序并重排index
     */
    private void sortRankList() {
        // Orders by Rank's natural ordering; the loop below then assigns rank numbers from
        // neighbour comparisons.
        Collections.sort(rankList);

        Rank preRank = null;

        for (int i = 0; i < rankList.size(); i++) {

            if (i == 0) {
                rankList.get(i).setIndex(1);
                preRank = rankList.get(0);
                continue;
            }

            Rank rank = rankList.get(i);
            // Gives dense ranking: comparison results 0, 1, 0 for rows 2 to 4 give indexes 1, 1,
            // 2, 2. Any result other than 0 or 1 leaves that row's index as parsed.
            switch (rank.compareTo(preRank)) {
                case 0:
                    rank.setIndex(preRank.getIndex());
                    break;
                case 1:
                    rank.setIndex(preRank.getIndex() + 1);
                    break;
                default:
                    break;
            }

            preRank = rank;
        }

    }

    @Override
    public void onError(WcfTask wcfTask) {
        // Only shows a toast and stops the spinner; rankList keeps its previous contents.
        toastShow(R.string.tips_net_error_refresh_retry);
        refresh_lv.onRefreshComplete();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_rela:
                finish();
                break;
            case R.id.right_rela:
                Intent intent = new Intent(this, SendRewardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("classId", classId);
                intent.putExtras(bundle);
                // Request code 0; onActivityResult checks only resultCode, so any returning
                // activity with RESULT_OK triggers a refresh.
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 返回结果为成功时刷新排行
        if (resultCode == RESULT_OK) {
            autoRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
