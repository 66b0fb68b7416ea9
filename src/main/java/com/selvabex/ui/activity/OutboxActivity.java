/*
 * Shows the user's sent notices in a paged pull-to-refresh list, opens a tapped notice's URL in
 * WebActivity, and has a button to compose a new notice. Every onResume forces a refresh. Pulling
 * down runs refresh, which resets page to 0, and pulling up runs loadMore, which adds 1 to page;
 * both send session_key, page and size through the "send_notice_list" task. The task name, REFRESH
 * or LOAD_MORE, tells onSuccess whether to replace or append the list. The size of the returned
 * page decides whether pull-up stays enabled, and onError restores page from oldPage.
 */
package com.selvabex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.SendBoxAdapter;
import com.selvabex.beans.SendNotice;
import com.selvabex.data.Variables;
import com.selvabex.jpush.PushMessage;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.LaunchIndexActivity;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class OutboxActivity extends WcfActivity implements View.OnClickListener {

    private static final String TAG = OutboxActivity.class.getSimpleName();

    private SendBoxAdapter adapter;
    private ImageView add_notice;
    private TextView head_title;
    private ParamsTask loadMoreTask;
    private NotificationManager manager;
    private ParamsTask refreshTask;
    private PullToRefreshListView refresh_lv;
    private List<SendNotice> sendNoticeList = new ArrayList<SendNotice>();
    /**
     * Read once in initAll from Variables.userInfo, which must already be non-null when this
     * activity is created.
     */
    private String session_key = "";

    /**
     * Number of notices asked for per page; a reply shorter than this is taken as the last page.
     */
    private final int size = 10;
    /**
     * Index of the last requested page; refresh sets it to 0 and each loadMore adds 1.
     */
    private int page = 0;

    private static final String REFRESH = "refresh";
    private static final String LOAD_MORE = "loadmore";
    private final String send_list = "send_notice_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outbox);
        initAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on return from the compose or detail screens, so
        // the list is reloaded each time it becomes visible, for example after a new notice is
        // sent.
        autoRefresh();
    }

    private void autoRefresh() {
        // Forcing the current mode to pull-from-start makes setRefreshing act as a pull-down, so
        // refresh runs rather than loadMore.
        refresh_lv.setCurMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refresh_lv.onRefreshComplete();
        refresh_lv.setRefreshing();
    }

    private void initAll() {
        session_key = Variables.userInfo.getSession_key();
        initViews();
        initAbsListView();
    }

    private void initViews() {
        head_title = (TextView) findViewById(R.id.head_title);
        add_notice = (ImageView) findViewById(R.id.right_image);

        head_title.setVisibility(View.VISIBLE);
        head_title.setText("发件箱");
        add_notice.setImageResource(R.drawable.add);
        setOnClickListener(this, new int[]{R.id.left_rela, R.id.right_rela});
    }

    private void initAbsListView() {
        refresh_lv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
        adapter = new SendBoxAdapter(this, sendNoticeList);
        refresh_lv.getRefreshableView().addFooterView(new View(this));
        refresh_lv.setAdapter(adapter);
        refresh_lv.setOnRefreshListener(onRefreshListener);
        refresh_lv.setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Row positions are offset by one header, so the adapter index is one less; for
            // example, tapping the third notice gives position 3 and factPos 2.
            int factPos = position - 1;
            Intent intent = new Intent(OutboxActivity.this, WebActivity.class);
            Bundle b = new Bundle();
            b.putString("url", sendNoticeList.get(factPos).getUrl());
            b.putString("title", "通知详情");
            intent.putExtras(b);
            startActivity(intent);
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMore();
        }
    };

    /**
     * Holds the page number of the last successful reply, taken from the task params in onSuccess.
     * onError copies it back into page, so a failed load is retried at the same page. For example,
     * after page 2 succeeds, loadMore sets page to 3; if that fails, page goes back to 2 and the
     * next pull-up asks for 3 again.
     */
    private int oldPage = page;

    private void refresh() {
        page = 0;
        Object[] params = new Object[]{session_key, page, size};
        // 在新建参数异步任务，注意刷新与加载名字要不一样(用来判断加载)
        refreshTask = new ParamsTask(params, send_list, REFRESH);
        execute(refreshTask);// 执行参数异步线程
    }

    private void loadMore() {
        page++;
        Object[] params = new Object[]{session_key, page, size};
        loadMoreTask = new ParamsTask(params, send_list, LOAD_MORE);
        execute(loadMoreTask);
    }

    @Override
    public boolean onSuccess(String result, WcfTask wcfTask) {
        Log.e(TAG, result);
        refresh_lv.onRefreshComplete();
        String taskName = wcfTask.getName();
        List<SendNotice> list = JsonParser.getSendNoticeList(result);
        // Index 1 of the params is the page, as built in refresh and loadMore.
        oldPage = (Integer) wcfTask.getParams()[1];

        // A refresh replaces the list by reference, and notifyDataSetChanged below hands the new
        // list to the adapter.
        if (taskName.equals(REFRESH)) {
            sendNoticeList = list;
            // With size 10, a refresh returning 7 notices turns pull-up off, while 10 notices turn
            // on BOTH because more pages may exist.
            if (list.size() < size) {
                refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
            }
            if (list.size() == 0)
                toastShow("暂无通知");
        } else {
            // When the total is an exact multiple of size, one extra empty load is needed before
            // the end is detected. For example, with 20 notices, page 1 returns 10 and keeps BOTH,
            // then page 2 returns 0 and shows the end toast.
            sendNoticeList.addAll(list);
            if (list.size() < size) {
                toastShow("全部加载完毕");
                refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
        adapter.notifyDataSetChanged(sendNoticeList);
        return false;
    }

    @Override
    public void onError(WcfTask wcfTask) {
        refresh_lv.onRefreshComplete();
        String taskName = wcfTask.getName();
        // The page counter goes back to the last page that loaded, for refresh and loadMore
        // failures alike.
        page = oldPage;
        if (taskName.equals(REFRESH)) {
            toastShow("网络异常,刷新失败");
        } else {
            toastShow("网络异常,加载更多失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_rela:
                finish();
                break;
            case R.id.right_rela:
                // After composing, returning here triggers onResume and its refresh.
                LaunchIndexActivity.toAddNoticeActivity(OutboxActivity.this);
                break;
        }
    }

    /**
     * Gets the NotificationManager on first use, then posts a notification with the push message's
     * title and description that opens toClass when tapped and is dismissed by FLAG_AUTO_CANCEL.
     * The push flag serves as the notification id, so a later message with the same flag replaces
     * the earlier one.
     */
    private void showNotification(Context context, PushMessage pushMessage,
                                  String messge, Class<?> toClass) {
        if (manager == null) {// 获得一个NotificationManager，用来管理状态栏通知
            manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Log.e("zxx", "showNotification构建通知");
        Intent intent = new Intent(context, toClass);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        // 创建一个Notification的实例
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("您有新消息，请注意查看！").setContentTitle(pushMessage.getTitle())
                .setContentText(pushMessage.getDescription())
                .setContentIntent(pendingIntent).getNotification();
        // 通知栏点击后，图标将自动消失
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(pushMessage.getFlag(), notification);
    }

}
