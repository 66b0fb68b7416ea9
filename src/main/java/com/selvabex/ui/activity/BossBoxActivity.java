/*
 * Shows a paged list of mailbox letters in a pull-to-refresh list and opens a detail dialog for a
 * tapped letter. Pulling down calls refresh(), which requests page 0. Pulling up calls loadMore(),
 * which requests the next page. Both requests come back through onSuccess or onError, which tell
 * them apart by task name. A separate isBoss request fills the shared Variables.isBoss cache, and
 * the manage-mailbox button is shown only when that cache reads "true". The list adapter, the
 * detail dialog and the callbacks all share boxLetterList and curPosition.
 */
package com.selvabex.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.BossBoxAdapter;
import com.selvabex.beans.BoxLetter;
import com.selvabex.data.Variables;
import com.selvabex.dialog.AbstractDialog;
import com.selvabex.dialog.MyDialog;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.PullToRefreshActivity;
import com.selvabex.ui.exafunction.PullToRefreshFunction;

import java.util.ArrayList;
import java.util.List;

public class BossBoxActivity extends PullToRefreshActivity implements View.OnClickListener {
    private static final String TAG = BossBoxActivity.class.getSimpleName();
    /**
     * Each task field holds the latest request of its kind. The third ParamsTask argument is the
     * name that onSuccess and onError switch on.
     */
    private ParamsTask getListTask, loadMoreTask, isBossTask;
    private PullToRefreshListView refresh_lv;
    private BossBoxAdapter adapter;
    private TextView manageBox, head_title, letter_tv, reply_tv;
    private List<BoxLetter> boxLetterList;
    private MyDialog dialog, detailDialog;
    /**
     * Page index of the last successful list response, restored into pagesize when a request
     * fails.
     */
    private int oldPage;
    /**
     * The first two values are remote method names passed to ParamsTask. session_key is always
     * sent as the first request parameter.
     */
    private String method = "getpagewords", isboss = "isBoss",
            session_key = "";
    /**
     * pagesize is the page index sent as the second parameter, and pagecount is the number of
     * letters requested per page. Together they make full pages of 10 letters.
     */
    private int pagesize;
    private final int pagecount;
    /**
     * Index into boxLetterList of the letter shown in the detail dialog. It stays -1 until a
     * letter row is tapped.
     */
    private int curPosition;

    private DialogInterface.OnShowListener onShowListener;
    private AbstractDialog.OnCustomDialogListener onCustomDialogListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener;

    public BossBoxActivity() {
        boxLetterList = new ArrayList<>();
        pagesize = 0;
        pagecount = 10;
        curPosition = -1;
        // Fills the detail dialog each time it is shown. Both text views are scrolled back to the
        // top so that the previous letter's scroll offset does not carry over. letter_tv and
        // reply_tv are assigned only in the custom listener's init for detailDialog.
        onShowListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BoxLetter boxLetter = boxLetterList.get(curPosition);
                letter_tv.scrollTo(0, 0);
                reply_tv.scrollTo(0, 0);
                letter_tv.setText(boxLetter.getWords_content());
                reply_tv.setText(boxLetter.getReply_content());
            }
        };
        onCustomDialogListener = new AbstractDialog.OnCustomDialogListener() {
            @Override
            public void onClick(View v, AbstractDialog myDialog) {
                myDialog.dismiss();
            }

            @Override
            public void init(AbstractDialog myDialog) {
                // The listener is shared by both dialogs, so views are looked up only when the
                // dialog is detailDialog. The tips dialog gets no text-view setup.
                if (myDialog == detailDialog || myDialog.equals(detailDialog)) {
                    letter_tv = detailDialog.getView(TextView.class, R.id.letter_tv);
                    reply_tv = detailDialog.getView(TextView.class, R.id.reply_tv);
                    letter_tv.setMovementMethod(new ScrollingMovementMethod());
                    reply_tv.setMovementMethod(new ScrollingMovementMethod());
                }
            }
        };
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // skip the refresh header and the custom list header
                curPosition = position - 2;
                // For example, tapping the first letter row at list position 2 gives curPosition
                // 0. Taps on either header give a negative value and open nothing.
                if (curPosition >= 0) {
                    detailDialog.showAtCenter();
                }
            }
        };
        // Pull-down reloads from page 0, and pull-up appends the next page. Pull-up is enabled
        // only while the last page came back full.
        onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_box);
        initAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        autoRefreshing();
    }

    /**
     * Ends any refresh still showing and puts the list back into its refreshing state on every
     * resume, including the first one right after onCreate.
     */
    private void autoRefreshing() {
        refresh_lv.onRefreshComplete();
        refresh_lv.setRefreshing();
    }

    /**
     * The order matters. session_key must be set before any request is built. refresh_lv and
     * manageBox must exist before initWcf or any response touches them. The dialogs must exist
     * before a row click can show one.
     */
    private void initAll() {
        initData();
        initListView();
        initViews();
        initDialog();
        initWcf();
    }

    private void initData() {
        if (Variables.userInfo != null)
            session_key = Variables.userInfo.getSession_key();
        else {
            // Without a logged-in user, a fixed key is sent in place of a session key.
            session_key = "gus0";
        }
    }

    @SuppressLint("InflateParams")
    private void initListView() {
        refresh_lv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
        refresh_lv.setOnRefreshListener(onRefreshListener);
        refresh_lv.setOnItemClickListener(onItemClickListener);
        ListView listView = refresh_lv.getRefreshableView();
        View view = LayoutInflater.from(this)
                .inflate(R.layout.layout_bossbox_header, null);
        view.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // This custom header sits after the refresh view's own header. Those two headers are why
        // row clicks subtract 2.
        listView.addHeaderView(view);
        adapter = new BossBoxAdapter(this, boxLetterList);
        refresh_lv.setAdapter(adapter);
    }

    private void initViews() {
        head_title = (TextView) findViewById(R.id.head_title);
        manageBox = (TextView) findViewById(R.id.right_tv);
        head_title.setVisibility(View.VISIBLE);
        head_title.setText("校长信箱");
        manageBox.setText("管理信箱");
        // Hidden by default and revealed only after the user is confirmed as a boss, either from
        // the cache or from the isBoss response.
        manageBox.setVisibility(View.GONE);
        manageBox.setOnClickListener(this);
        setOnClickListener(this, new int[]{R.id.left_rela,
                R.id.letter_edit_tv, R.id.tip_lila});
    }

    private void initDialog() {
        dialog = new MyDialog(this, R.layout.layout_leave_letter_tips,
                new int[]{R.id.ok}, new int[]{R.id.ok});
        detailDialog = new MyDialog(this, R.layout.layout_letter_detail_dialog,
                new int[]{R.id.letter_tv, R.id.reply_tv, R.id.ok}, new int[]{R.id.ok});
        detailDialog.setOnShowListener(onShowListener);
        detailDialog.setOnCustomDialogListener(onCustomDialogListener);
        dialog.setOnCustomDialogListener(onCustomDialogListener);
    }

    private void initWcf() {
        // null means the boss status has not been fetched yet, so the request runs only until a
        // response stores "true" or "false".
        if (Variables.isBoss == null) {
            Object[] params = new Object[]{session_key};
            isBossTask = new ParamsTask(params, isboss, "isBossTask");
            execute(isBossTask);
        } else {
            if (Variables.isBoss.equals("true")) {
                manageBox.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refresh() {
        // A refresh always restarts at page 0, whatever pages were loaded before.
        pagesize = 0;
        Object[] params = new Object[]{session_key, pagesize, pagecount};
        getListTask = new ParamsTask(params, method, "getListTask");
        execute(getListTask);
    }

    private void loadMore() {
        // The index is advanced before the request. If loading page 3 fails, onError sets it back
        // to oldPage (for example 2), so the next pull-up asks for page 3 again.
        pagesize++;
        Object[] params = new Object[]{session_key, pagesize, pagecount};
        loadMoreTask = new ParamsTask(params, method, "loadMoreTask");
        execute(loadMoreTask);
    }

    @Override
    public boolean onSuccess(String result, WcfTask wcfTask) {
        Log.e(TAG, result);
        refresh_lv.onRefreshComplete();
        String taskName = wcfTask.getName();
        if (taskName.equals("isBossTask")) {
            if (JsonParser.isSuccess(result)) {
                Variables.isBoss = "true";
                manageBox.setVisibility(View.VISIBLE);
            } else {
                Variables.isBoss = "false";
            }
        } else {
            // remember the last successfully loaded page so a failed request can roll back
            oldPage = (Integer) wcfTask.getParams()[1];
            List<BoxLetter> list = JsonParser.getBoxLetterList(result);
            if (taskName.equals("getListTask")) {
                // A refresh replaces the whole list with the parsed page, so curPosition indexes
                // into this new list from now on.
                boxLetterList = list;
                if (list.size() == 0)
                    toastShow("暂无留言");

                updateRefreshTime();

            } else if (taskName.equals("loadMoreTask")) {
                // Load-more appends in server order after the letters already shown.
                boxLetterList.addAll(list);
                if (list.size() < pagecount)
                    toastShow("全部留言加载完成");
            }
            // A short page means there is nothing further to load. For example, 7 letters (fewer
            // than 10) switches the list to pull-down only, while exactly 10 re-enables pull-up.
            if (list.size() < pagecount)
                refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            else
                refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
            // The current list reference is passed to the adapter, because a refresh may have
            // replaced boxLetterList with a new list object.
            adapter.notifyDataSetChanged(boxLetterList);
        }
        return false;
    }

    @Override
    public void onError(WcfTask wcfTask) {
        refresh_lv.onRefreshComplete();
        String taskName = wcfTask.getName();
        // Rolls back a load-more increment. A failed isBoss request also lands here but shows no
        // toast.
        pagesize = oldPage;
        if (taskName.equals("getListTask")) {
            toastShow("网络原因，刷新失败");
        } else if (taskName.equals("loadMoreTask")) {
            toastShow("网络原因，加载更多失败");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_rela:
                finish();
                break;
            case R.id.right_tv:
                startActivity(new Intent(this, ManageBoxActivity.class));
                break;
            case R.id.letter_edit_tv:
                startActivity(new Intent(this, LetterEditActivity.class));
                break;
            case R.id.tip_lila:
                dialog.showAtCenter();
                break;
            default:
                break;
        }
    }

    @Override
    protected PullToRefreshFunction.PullToRefreshInfo getPullToRefreshInfo() {
        PullToRefreshFunction.PullToRefreshInfo pullToRefreshInfo =
                new PullToRefreshFunction.PullToRefreshInfo();
        // The class's simple name is used as the preference name under which the last refresh time
        // is kept.
        pullToRefreshInfo.timePrefName = TAG;
        pullToRefreshInfo.refresh_lv = refresh_lv;
        return pullToRefreshInfo;
    }
}
