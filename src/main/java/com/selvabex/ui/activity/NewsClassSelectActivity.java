/*
 * Shows a pull-to-refresh list of school grades and their classes, and hands the class the user
 * taps back to the calling activity as a Serializable extra named "schoolClass" with RESULT_OK. On
 * creation it reuses the grade list cached in Variables.userSchoolGradeList, and it starts a
 * refresh only when that cache is null; the refresh runs the "getbj" task through execute.
 * onSuccess parses the reply, stores it in the shared cache and redraws the adapter, while onError
 * only ends the spinner and shows a toast.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.adapter.impl.NewsClassSelectAdapter;
import com.selvabex.beans.SchoolClass;
import com.selvabex.beans.SchoolGrade;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.PullToRefreshActivity;
import com.selvabex.ui.exafunction.PullToRefreshFunction;

import java.util.ArrayList;
import java.util.List;

public class NewsClassSelectActivity extends PullToRefreshActivity
        implements AbstractAdapter.OnAdapterListenner<SchoolClass>, View.OnClickListener {

    private static final String TAG = NewsClassSelectActivity.class
            .getSimpleName();

    private NewsClassSelectAdapter adapter;
    private TextView head_title;
    private PullToRefreshListView refresh_lv;
    /**
     * Starts empty so the adapter has data before any load; later it is replaced by reference with
     * the cached or parsed list, never appended to.
     */
    private List<SchoolGrade> schoolGradeList = new ArrayList<SchoolGrade>();

    /**
     * Remote method name given to ParamsTask in getbj.
     */
    private final String method = "getbj";// 获取班级列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_class_select);
        initAll();
    }

    private void initAll() {
        initViews();
    }

    private void initViews() {
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setVisibility(View.VISIBLE);
        head_title.setText("班级选择");

        refresh_lv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
        // Only pull-down is enabled, because the whole list arrives in one request with no paging.
        refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refresh_lv.setOnRefreshListener(onRefreshListener);

        // The activity is also passed as the adapter listener, so a tapped class reaches
        // onAdapterClick.
        adapter = new NewsClassSelectAdapter(this, schoolGradeList, this);
        refresh_lv.setAdapter(adapter);
        // A list cached by an earlier successful load is shown at once, and a request happens only
        // when the cache is null, as on the first visit.
        if (Variables.userSchoolGradeList != null) {
            schoolGradeList = Variables.userSchoolGradeList;
            adapter.notifyDataSetChanged(schoolGradeList);
        } else {
            autoRefreshing();
        }
        setOnClickListener(this, new int[]{R.id.left_rela});
    }

    private void autoRefreshing() {
        // Completing any pending refresh first lets setRefreshing start a new one, which fires
        // onPullDownToRefresh and so getbj.
        refresh_lv.onRefreshComplete();
        refresh_lv.setRefreshing();
    }

    public void getbj() {
        // The call takes a single argument, sent as an empty string.
        Object[] params = new Object[]{""};
        ParamsTask getbj = new ParamsTask(params, method);
        execute(getbj);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getbj();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    };

    @Override
    public void onAdapterClick(View v, int position, List<SchoolClass> list,
                               AbstractAdapter<SchoolClass> adapter,
                               AbstractAdapter<SchoolClass>.DataViewHolder holder) {

        Bundle b = new Bundle();
        // The chosen class is the one at the tapped position in the adapter's list; the caller
        // reads it from the result Intent's extras.
        b.putSerializable("schoolClass", list.get(position));
        Intent data = new Intent();
        data.putExtras(b);
        this.setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onSuccess(String result, WcfTask wcfTask) {
        refresh_lv.onRefreshComplete();
        // If parsing yields null, the cache becomes null but schoolGradeList keeps its old
        // contents, so the old list stays on screen and the next visit requests again.
        Variables.userSchoolGradeList = JsonParser.getSchoolGradeList(result);
        if (Variables.userSchoolGradeList != null) {
            schoolGradeList = Variables.userSchoolGradeList;
        }
        adapter.notifyDataSetChanged(schoolGradeList);
        return false;
    }

    @Override
    public void onError(WcfTask wcfTask) {
        // The pull-to-refresh indicator is completed, so the user can pull again to retry.
        refresh_lv.onRefreshComplete();
        toastShow("获取班级列表失败,请刷新重试");
    }

    @Override
    public void onClick(View v) {
        // Only the back area is registered in initViews, so any other id falls through.
        switch (v.getId()) {
            case R.id.left_rela:
                finish();
                break;
        }
    }

    @Override
    protected PullToRefreshFunction.PullToRefreshInfo getPullToRefreshInfo() {
        // A new info object is built on each call, naming it with this class's simple name and
        // pointing it at the activity's list view.
        PullToRefreshFunction.PullToRefreshInfo pullToRefreshInfo = new PullToRefreshFunction.PullToRefreshInfo();
        pullToRefreshInfo.timePrefName = TAG;
        pullToRefreshInfo.refresh_lv = refresh_lv;
        return pullToRefreshInfo;
    }

}
