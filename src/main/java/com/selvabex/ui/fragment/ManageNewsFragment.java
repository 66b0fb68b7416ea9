/*
 * Shows one news column to an administrator as a paged pull-to-refresh list and lets each row be
 * previewed, published, forbidden or deleted. A column id from the arguments goes through
 * setChange. That call resets paging, rebuilds the first-page request for the class or school
 * method chosen by ManageNewsActivity.isSchoolTab, shows the refreshing indicator and fetches page
 * 0. A pull-down reloads page 0 and a pull-up fetches the next page. List requests and status
 * changes are all gated by the shared isRefreshing flag and answered in onSuccess, which
 * dispatches on the task name and then redraws the adapter.
 */
package com.selvabex.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.interf.Dialog;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.adapter.impl.FramentManageNewsAdapter;
import com.selvabex.animation.ViewExpandAnimation;
import com.selvabex.beans.AdminNews;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.activity.ManageNewsActivity;
import com.selvabex.ui.activity.NewsDetailActivity;
import com.selvabex.ui.base.WcfFragment;

import java.util.ArrayList;
import java.util.List;

public class ManageNewsFragment extends WcfFragment {

    private final static String TAG = ManageNewsFragment.class.getSimpleName();

    private View view;

    // 管理
    private PullToRefreshListView refresh_lv;
    private FramentManageNewsAdapter adapter;
    /**
     * Holds the last tapped row's holder, so that row's menu can be animated when another row is
     * tapped.
     */
    private AbstractAdapter<AdminNews>.DataViewHolder holderTag;

    // 网络

    private WcfTask refreshTask, loadMoreTaskschool, loadMoreTaskclass;
    private WcfTask releaseTask, forbidTask, deleteTask;
    /**
     * These are the parameters for the school and class first-page requests; both are rebuilt in
     * reset.
     */
    private Object[] params;
    private Object[] paramsc;

    // 网络数据

    private List<AdminNews> adminNewsList = new ArrayList<>();
    /**
     * This is read once, when the fragment object is created, so later changes to
     * Variables.userInfo are not seen here.
     */
    private String session_key = Variables.userInfo.getSession_key();
    /**
     * The current column id; class requests send it prefixed with an asterisk.
     */
    private String no = "";

    /**
     * Index of the row whose status request is pending, used when that request's result arrives.
     */
    private int curPosition;
    /**
     * Set while a request is in flight and cleared in onSuccess or onError; while it is true,
     * refresh, load-more and the row actions do nothing.
     */
    private boolean isRefreshing;
    /**
     * Zero-based page index: refresh resets it to 0 and loadMore increments it before requesting.
     */
    private int pagesize = 0;
    /**
     * The page length; a reply with fewer rows than this marks the last page.
     */
    private final int pagecount =10;
    private final String search = "";

    // 类型

    private final String schoolMethod = "getAdmNews";
    private final String classMethod = "getclassNews";
    private final String manageMethod = "installNewsStatu";

    // 组件

    private Dialog dialog;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_manage_news, null);
        initAll();
        return view;

    }


    private void initAll() {
        initViews();
        getData();
    }

    private void getData() {

        // Arguments must be set; without a programa_id key nothing loads until setChange is called
        // from outside.
        if (getArguments().containsKey("programa_id")) {
              setChange(getArguments().getString("programa_id"), true);
        }
    }

    private void initViews() {
        // Status-change tasks show this dialog, which comes from the host activity, so the host
        // must be a ManageNewsActivity.
        dialog = ((ManageNewsActivity) getActivity()).getAsycnDialog();
        refresh_lv = (PullToRefreshListView) view.findViewById(R.id.refresh_lv);
        adapter = new FramentManageNewsAdapter(getActivity(), adminNewsList);
        refresh_lv.setAdapter(adapter);
        refresh_lv.setOnRefreshListener(onRefreshListener);
        adapter.setOnAdapterListenner(onAdapterListenner);
        refresh_lv.setOnItemClickListener(onItemClickListener);
    }

    /**
     * isSchool is ignored; class or school is chosen by ManageNewsActivity.isSchoolTab inside reset.
     */
    public void setChange(String no, boolean isSchool) {
        this.no = no;
        Log.e("zxx","noManageNewsFragment"+no);
        // reset has to come first, because refresh executes the refreshTask that reset rebuilds
        // for the new column. reset also clears isRefreshing, so the following refresh is not
        // skipped even if an earlier request was still pending.
        reset();
        autoRefresh();
        refresh();
    }

    private void refresh() {
        if (!isRefreshing) {
            pagesize = 0;
            isRefreshing = true;
            execute(refreshTask);
        }
    }

    private void loadMore() {
        if (!isRefreshing) {
            // The page is advanced before the request, and onError steps it back so a failed page
            // is requested again. For example, after page 0 the first pull-up sends pagesize 1
            // with pagecount 10.
            pagesize++;
            isRefreshing = true;
            // The class method gets the id with an asterisk prefix, while the school method gets
            // it unchanged.
            if (!ManageNewsActivity.isSchoolTab) {
                Object[] params = new Object[]{session_key, "*" + no, pagesize, pagecount, search};
                loadMoreTaskclass = new ParamsTask(params, classMethod, "loadMoreTask");
                Log.e("zxxMethod",loadMoreTaskclass.toString());
                execute(loadMoreTaskclass);
            } else {
                Object[] params = new Object[]{session_key, no, pagesize, pagecount, search};
                loadMoreTaskschool = new ParamsTask(params, schoolMethod, "loadMoreTask");
                Log.e("zxxMethod",loadMoreTaskschool.toString());
                execute(loadMoreTaskschool);
            }
        }
    }

    private void reset() {
        refresh_lv.getRefreshableView().setSelection(0);
        isRefreshing = false;
        pagesize = 0;
        // A new list is assigned while the adapter still holds the old one; the adapter receives
        // the new list only through notifyDataSetChanged in onSuccess.
        adminNewsList = new ArrayList<>();
        adapter.setPosition(-1);
        if (!ManageNewsActivity.isSchoolTab) {
            // pagesize is 0 at this point, so this request always asks for the first page.
            paramsc = new Object[]{session_key, "*" + no, pagesize, pagecount, search};
            refreshTask = new ParamsTask(paramsc, classMethod, "refreshTask");
        } else {
            params = new Object[]{session_key, no, pagesize, pagecount, search};
            refreshTask = new ParamsTask(params, schoolMethod, "refreshTask");
        }
    }

    private void autoRefresh() {
        // Any running indicator is completed first, so that setRefreshing can show it again for
        // the new column.
        refresh_lv.onRefreshComplete();
        refresh_lv.setRefreshing();
    }

    @Override
    public boolean onSuccess(String result, WcfTask wcfTask) {

        Log.e(TAG, result);
        refresh_lv.onRefreshComplete();

        String tag = wcfTask.getName();
        if (tag.equals("loadMoreTask") || tag.equals("refreshTask")) {
            // Both list replies share one parser, and the task's name decides whether the page
            // replaces the list or extends it.
            List<AdminNews> list = JsonParser.getAdminNewsList(result);

            if (tag.equals("refreshTask")) {
                adminNewsList = list;
                if (list.size() == 0) {
                    toastShow("此栏目暂无新闻");
                }
            } else if (tag.equals("loadMoreTask")) {
                adminNewsList.addAll(list);

                if (list.size() < pagecount) {
                    toastShow("全部新闻加载完成");
                }
            }

            // A short page disables pull-up. For example, 7 rows against a pagecount of 10 leaves
            // only PULL_FROM_START, while a full 10 rows keeps BOTH so the next page can be
            // pulled.
            if (list.size() < pagecount) {
                refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
            }

        } else if (tag.equals("releaseTask")) {
            Log.e(TAG, result);
            // Success is the literal text true; the row's local status is then updated without
            // reloading the list.
            if (result.equals("true")) {

                adminNewsList.get(curPosition).setStatus("1");
            } else {
                toastShow("发布新闻失败");
            }

        } else if (tag.equals("forbidTask")) {
            Log.e(TAG, result);
            if (result.equals("true")) {
                adminNewsList.get(curPosition).setStatus("0");
            } else {
                toastShow("禁止新闻失败");
            }

        } else if (tag.equals("deleteTask")) {
            if (result.equals("true")) {
                // curPosition was stored when the delete was requested, so the removed row is the
                // one whose delete button was tapped.
                adminNewsList.remove(curPosition);
                adapter.setPosition(-1);

            } else {
                toastShow("删除新闻失败");
            }
        }

        // The flag is cleared whatever the task name, so each reply releases the gate its request
        // set.
        isRefreshing = false;
        adapter.notifyDataSetChanged(adminNewsList);
        return false;
    }

    @Override
    public void onError(WcfTask wcfTask) {

        refresh_lv.onRefreshComplete();
        isRefreshing = false;
        toastShow("网络原因,获取新闻列表失败");
        if (wcfTask.getName().equals("loadMoreTask")) {
            // This undoes the increment made in loadMore, so the next pull-up asks for the same
            // page again.
            pagesize--;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position includes the pull-to-refresh header row, so one is subtracted before it
            // reaches the adapter.
            adapter.setPosition(position - 1);
            // If a row was tapped before, its action menu is animated again when it is not GONE.
            // Only then is the tapped row's holder stored and its menu animated.
            if (holderTag != null) {

                LinearLayout childrenView = holderTag.getView(LinearLayout.class, R.id.pull_menu_lila);
                if (childrenView != null && childrenView.getVisibility() != View.GONE) {
                    childrenView.startAnimation(new ViewExpandAnimation(childrenView));
                }
            }
            holderTag = (AbstractAdapter<AdminNews>.DataViewHolder) view.getTag();
            LinearLayout menuView = holderTag.getView(LinearLayout.class, R.id.pull_menu_lila);
            ViewExpandAnimation expandAnimation = new ViewExpandAnimation(menuView);
            menuView.startAnimation(expandAnimation);
        }
    };

    private AbstractAdapter.OnAdapterListenner<AdminNews> onAdapterListenner = new AbstractAdapter.OnAdapterListenner<AdminNews>() {

        @Override
        public void onAdapterClick(View v, int position, List<AdminNews> list, AbstractAdapter<AdminNews> adapter, AbstractAdapter<AdminNews>.DataViewHolder holder) {

            AdminNews adminNews = list.get(position);
            switch (v.getId()) {

                case R.id.preview_tv: {

                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("newsId", adminNews.getId());
                    b.putString("newsUrl", adminNews.getUrl());
                    intent.putExtras(b);
                    startActivity(intent);
                    break;
                }

                case R.id.forbid_tv: {
                    if (!isRefreshing) {

                        curPosition = position;
                        isRefreshing = true;

                        // A status of 0 sends 1 under the release name, and any other status sends
                        // 0 under the forbid name; onSuccess uses that name to set the matching
                        // local status.
                        if (adminNews.getStatus().equals("0")) {
                            Object[] params = new Object[]{session_key, adminNews.getId(), "1"};
                            releaseTask = new ParamsTask(params, manageMethod, "releaseTask", dialog);
                            Log.e("zxxMethod",releaseTask.toString());
                            execute(releaseTask);

                        } else {
                            Object[] params = new Object[]{session_key, adminNews.getId(), "0"};
                            forbidTask = new ParamsTask(params, manageMethod, "forbidTask", dialog);
                            execute(forbidTask);
                        }
                    }
                    break;
                }

                case R.id.delete_tv: {
                    if (!isRefreshing) {

                        curPosition = position;
                        isRefreshing = true;

                        // Deletion goes through the same manage method, with the value 2.
                        Object[] params = new Object[]{session_key, adminNews.getId(), "2"};
                        deleteTask = new ParamsTask(params, manageMethod, "deleteTask", dialog);
                        execute(deleteTask);
                    }
                    break;
                }

            }
        }
    };

    /**
     * Both directions are also guarded inside refresh and loadMore, so pulling while a request is
     * pending does nothing.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            if (!isRefreshing) {
                refresh();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            if (!isRefreshing) {
                loadMore();
            }
        }
    };

}
