/*
 * Shows the user's homework as a paged list that reloads from page 0 on pull-down and fetches the
 * next page on pull-up; a dialog on each item can delete it, preview it or toggle its submission
 * state. Every remote call is a ParamsTask carrying a method name and a task name, and onSuccess
 * and onError branch on that task name. The isRefreshing flag allows one request at a time.
 * refresh and loadMore only close the pull indicator while a request is pending, delete and
 * changeState do nothing, and both callbacks clear the flag. The row index for delete and state
 * change is kept in curPosition between the request and its result.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.HomeworkAdapter;
import com.selvabex.beans.HomeWork;
import com.selvabex.data.Variables;
import com.selvabex.dialog.AbstractDialog;
import com.selvabex.dialog.LoadingDialog;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.AuditorWorkActivity;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.PullToRefreshActivity;
import com.selvabex.ui.exafunction.PullToRefreshFunction;

import java.util.ArrayList;
import java.util.List;

public class HomeworkAdminActivity extends PullToRefreshActivity implements View.OnClickListener
{
    /**
     * Task names. onSuccess and onError compare wcfTask.getName() against these to tell which
     * request finished.
     */
    private static final String CHANGE = "changeTask";
    private static final String DELETE = "deleteTask";
    private static final String LOADMORE = "loadMoreTask";
    private static final String REFRESH = "refreshTask";
    private static final String TAG = HomeworkAdminActivity.class.getSimpleName();
    private HomeworkAdapter adapter;
    private int base_color;
    private ParamsTask changeTask;
    private TextView change_state;
    /**
     * Row index saved by delete and changeState. onSuccess uses it to remove or update that row in
     * homeworkList.
     */
    private int curPosition;
    private ParamsTask delTask;
    /**
     * Set when any request starts and cleared in both callbacks. While it is true, new list,
     * delete and state requests are refused.
     */
    private boolean isRefreshing;
    private ParamsTask loadMoreTask;
    private LoadingDialog loadingDialog;
    private int orange;
    private ParamsTask refreshTask;
    private PullToRefreshListView refresh_lv;
    private TextView title;
    private List<HomeWork> homeworkList = new ArrayList<>();
    private String session_key = "";
    /**
     * Zero-based page index sent as params[2]. A reply with fewer than size items is treated as
     * the last page.
     */
    private int page = 0;
    private int size = 10;
    private String issh = "";
    /**
     * Remote method names passed to ParamsTask. The list method comes from listMethod, which is
     * only assigned myList in this class.
     */
    private final String myList = "homework_my_list";
    private final String masterList = "homework_master_list";
    private final String delete = "del_homework";
    private final String changeState = "set_homework";
    private String listMethod = myList;
    /**
     * oldPage holds the page of the last successful list load, and onError resets page to it.
     * oldItem is not read here.
     */
    private int oldPage= page,oldItem = 0;

    private AbstractDialog.OnCustomDialogListener onCustomDialogListener = new AbstractDialog.OnCustomDialogListener()
    {
        public void onClick(View v, AbstractDialog myDialog)
        {
            // The dialog's extra objects are expected as [Integer position, HomeWork], in that
            // order.
            List exaObjects = myDialog.getExtraObj();
            int position = (Integer) exaObjects.get(0);
            HomeWork homeWork = (HomeWork) exaObjects.get(1);
            switch (v.getId())
            {
                default:
                    break;
                case R.id.delete:
                    delete(homeWork.getId(), position);
                    break;
                case R.id.preview:
                    Intent intent = new Intent(HomeworkAdminActivity.this,
                            HomeworkDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homework", homeWork);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.change_state:
                    changeState(homeWork, position);
                    break;
            }
            // Dismissed after every click, including ids that match no case.
            myDialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id)
        {
            Intent intent = new Intent(HomeworkAdminActivity.this, AuditorWorkActivity.class);
            // The pull-to-refresh list puts a header row at position 0, so the data index is
            // position - 1; the first data row arrives as 1 and maps to index 0.
            intent.putExtra("homework", homeworkList.get(position - 1));
            startActivity(intent);
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
    {
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            refresh();
        }

        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            loadMore();
        }
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_homework_admin);
        initAll();
    }

    /**
     * Every finish opens HomeActivity with an open transition before closing this screen, so the
     * back path always lands on the home screen.
     */
    public void finish()
    {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        super.finish();
    }

    private void initAll()
    {
        // Read once at creation, so Variables.userInfo must already hold the logged-in user.
        session_key = Variables.userInfo.getSession_key();
        Resources resources = getResources();
        base_color = resources.getColor(R.color.base_color);
        orange = resources.getColor(R.color.orange);
        initViews();
        autoRefresh();
    }

    private void initViews()
    {
        setTextViewText(R.id.head_title, "我的作业");
        refresh_lv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
        adapter = new HomeworkAdapter(this, homeworkList);
        refresh_lv.setAdapter(adapter);
        refresh_lv.setOnRefreshListener(onRefreshListener);
        refresh_lv.setOnItemClickListener(onItemClickListener);
        setOnClickListener(this, new int[]{R.id.left_rela,R.id.right_rela});
    }

    /**
     * Restricts the list to pull-down, clears any pending refresh state, then starts a refresh,
     * which reaches refresh() through onPullDownToRefresh.
     */
    private void autoRefresh()
    {
        refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refresh_lv.onRefreshComplete();
        refresh_lv.setRefreshing();
    }

    private void refresh()
    {
        // While a request is pending, this only ends the pull animation so the list does not stay
        // stuck in the refreshing state.
        if (isRefreshing) {
            refresh_lv.onRefreshComplete();
        } else {
            isRefreshing = true;
            page = 0;
            // Parameter order is session key, issh, page, size. onSuccess reads index 2 back as
            // the page.
            Object[] params = {session_key, issh, page, size};
            refreshTask = new ParamsTask(params, listMethod, REFRESH);
            execute(refreshTask);
        }
    }

    private void loadMore()
    {
        if (isRefreshing) {
            refresh_lv.onRefreshComplete();
        } else {
            isRefreshing = true;
            // page is advanced before the reply arrives. onError rolls it back to oldPage, and a
            // short page undoes the step in onSuccess.
            page++;
            Object[] params = {session_key, issh, page, size};
            loadMoreTask = new ParamsTask(params, listMethod, LOADMORE);
            execute(loadMoreTask);
        }
    }

    private void delete(String homeworkId, int position) {
        if (!isRefreshing) {
            curPosition = position;
            isRefreshing = true;
            Object[] objects = {homeworkId};
            delTask = new ParamsTask(objects, delete, DELETE,loadingDialog);
            execute(delTask);
        }
    }

    private void changeState(HomeWork homework, final int position) {
        if (!isRefreshing) {
            curPosition = position;
            isRefreshing = true;
            // Toggles the state: "是" becomes "否", and any other value, including "否", becomes "是".
            String state = homework.getIssumbit().equals("是") ? "否" : "是";
            // params[1] holds the new state, which onSuccess writes into the row once the server
            // accepts it.
            Object[] params = {homework.getId(), state};
            changeTask = new ParamsTask(params, changeState, CHANGE,loadingDialog);
            execute(changeTask);
        }
    }

    @Override
    public boolean onSuccess(String result, WcfTask wcfTask)
    {
        Log.e(TAG, result);
        // Closing the indicator and clearing the flag first frees the next request whatever the
        // task type.
        refresh_lv.onRefreshComplete();
        isRefreshing = false;
        String taskName = wcfTask.getName();
        Object[] params = wcfTask.getParams();
        if (taskName.equals(REFRESH)) {
            List<HomeWork> list = JsonParser.getHomeWorkList(result);
            oldPage = (int) params[2];
            // A refresh replaces the list object instead of clearing it; the adapter gets the new
            // reference through notifyDataSetChanged below.
            homeworkList = list;
            // With size 10, a reply of 7 items leaves only pull-down enabled, while 10 items
            // enables BOTH so pull-up can fetch the next page.
            if (list.size() < size) {
                refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
            }
            updateRefreshTime();
        } else if (taskName.equals(LOADMORE)) {
            List<HomeWork> list = JsonParser.getHomeWorkList(result);
            oldPage = (int) params[2];
            // Rows from a short page are still appended before paging is disabled.
            homeworkList.addAll(list);
            if (list.size() < size) {
                // Undoes the increment from loadMore. If page 3 returns 4 items, page goes back to
                // 2, so a later pull-up asks for page 3 again.
                page--;
                refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                toastShow("没有更多了");
            } else {
                refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else if (taskName.equals(DELETE)) {
            homeworkList.remove(curPosition);
        } else if (taskName.equals(CHANGE)) {
            homeworkList.get(curPosition).setIssumbit(
                    params[1].toString());
        }
        // Runs for every task type, so deletes and state changes also refresh the visible rows.
        adapter.notifyDataSetChanged(homeworkList);
        return false;
    }

    @Override
    public void onError(WcfTask wcfTask)
    {
        refresh_lv.onRefreshComplete();
        isRefreshing = false;
        String taskName = wcfTask.getName();
        if (taskName.equals(REFRESH)) {
            // A failed list load restores the page of the last success. A failed delete or state
            // change leaves homeworkList unchanged.
            page = oldPage;
            toastShow("网络异常，刷新作业列表失败");
        } else if (taskName.equals(LOADMORE)) {
            page = oldPage;
            toastShow("网络异常，加载更多失败");
        } else if (taskName.equals(DELETE)) {
            toastShow("网络异常，删除作业失败");
        } else if (taskName.equals(CHANGE)) {
            toastShow("网络异常，切换状态失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_rela:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen returning RESULT_OK triggers a full reload from page 0.
        if (resultCode == RESULT_OK) {
            autoRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected PullToRefreshFunction.PullToRefreshInfo getPullToRefreshInfo() {
        PullToRefreshFunction.PullToRefreshInfo pullToRefreshInfo = new PullToRefreshFunction.PullToRefreshInfo();
        // TAG is the preference name for the stored refresh time, and the same list view is handed
        // to the base class.
        pullToRefreshInfo.timePrefName = TAG;
        pullToRefreshInfo.refresh_lv = refresh_lv;
        return pullToRefreshInfo;
    }

}
