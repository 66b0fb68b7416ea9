/*
 * Shows a paged news list for one column, with a swipeable cover carousel added as a list header.
 * Pull-down calls refresh(), which resets page to 0 and hands a "refreshTask" to execute().
 * Pull-up calls loadMore(), which advances page and hands over a "loadMoreTask". Both come back in
 * onSuccess or onError, which tell them apart by task name. A refresh replaces schoolNewsList and
 * pushes the new list to both adapters, while a load-more appends to it. Only the fragment at
 * position 0 starts its own first refresh; the others wait for outSideRefresh().
 */
package com.selvabex.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.FlipPagerAdapter;
import com.selvabex.adapter.impl.NewsListAdapter;
import com.selvabex.beans.SchoolNews;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.activity.NewsDetailActivity;
import com.selvabex.ui.base.PullToRefreshFragment;
import com.selvabex.ui.exafunction.PullToRefreshFunction;
import com.selvabex.ui.view.DotPointerLayout;

import java.util.ArrayList;
import java.util.List;

public class NewsPagerFragment extends PullToRefreshFragment {
    private static final String TAG = NewsPagerFragment.class.getSimpleName();

    /**
     * Service method name used by every ParamsTask; refresh and load-more call the same method and
     * differ only in page and task name.
     */
    private final String getnewslist = "getnewslist";

    private View view;
    private View headerView;

    private ViewPager news_cover_viewpager;
    private DotPointerLayout dotPointerLayout;
    private TextView news_cover_title;

    private PullToRefreshListView refresh_lv;
    private ListView listView;
    private NewsListAdapter listAdapter;

    private FlipPagerAdapter pagerAdapter;


    private ParamsTask refreshTask;
    private ParamsTask loadMoreTask;
    private List<SchoolNews> schoolNewsList = new ArrayList<>();

    /**
     * Guards outSideRefresh so the automatic first refresh runs at most once per fragment
     * instance.
     */
    private boolean outRefreshed;

    //data
    private String programa_id;
    private int position;
    /**
     * page is the page last requested; oldPage is the page of the last successful response, so
     * onError can roll page back.
     */
    private int page = 0,
                oldPage;
    /**
     * Page size; a response with fewer items than this is treated as the last page.
     */
    private final int size = 10;
    private String search = "";

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_column_news,null);
        initAll();
        return view;
    }


    /**
     * Order matters: getData sets position before initViews reads it, and initListView creates
     * listView before addHeader adds the header to it. initViews runs last because it may start a
     * refresh on refresh_lv.
     */
    private void initAll(){
        getData();
        initListView();
        initCover();
        initViews();
    }

    private void getData(){
        // getArguments() must be non-null, or this line throws a NullPointerException.
        programa_id = getArguments().getString("programa_id");
        position = getArguments().getInt("position");
    }

    private void initCover(){
        addHeader();
        // The adapter gets the current list reference here; later updates pass the new list
        // through notifyDataSetChanged(list), because refresh swaps schoolNewsList for a new
        // object.
        pagerAdapter= new FlipPagerAdapter(getActivity(),
                schoolNewsList,news_cover_viewpager);
        news_cover_viewpager.setAdapter(pagerAdapter);
        pagerAdapter.setOnExtraPageChangeListener(onExtraPageChangeListener);
        //防止父视图拦截ViewPager的横向滑动事件。
        news_cover_viewpager.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the parent ListView from stealing horizontal swipes; returning false still
                // lets the ViewPager handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @SuppressLint("InflateParams")
    private void addHeader(){
        headerView = LayoutInflater.from(getActivity()).
                inflate(R.layout.layout_newslist_header,null);

        ListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);
        listView.addHeaderView(headerView);

        news_cover_viewpager = (ViewPager) headerView.findViewById(R.id.news_cover_viewpager);
        dotPointerLayout = (DotPointerLayout) headerView.findViewById(R.id.dotPointerLayout);
        news_cover_title = (TextView) headerView.findViewById(R.id.news_cover_title);
        // Hidden until a refresh returns at least one item.
        headerView.setVisibility(View.GONE);
    }


    private void initListView(){
        refresh_lv = (PullToRefreshListView) view.findViewById(R.id.refresh_lv);
        listAdapter = new NewsListAdapter(getActivity(),schoolNewsList);
        refresh_lv.setAdapter(listAdapter);
        refresh_lv.setOnRefreshListener(onRefreshListener);
        refresh_lv.setOnItemClickListener(onItemClickListener);
        listView = refresh_lv.getRefreshableView();
    }

    private void initViews(){
        // Only the first page loads on creation; the others load when the host calls
        // outSideRefresh.
        if (position == 0) outSideRefresh();
    }

    public void outSideRefresh(){
        if (!outRefreshed){
            outRefreshed = true;
            // Ends any refresh in progress, then starts a new pull-down refresh, which reaches
            // refresh() through onRefreshListener.
            refresh_lv.onRefreshComplete();
            refresh_lv.setRefreshing();
        }
    }

    private void refresh(){
        page = 0;
        Object[] params = {programa_id, page, size, search};
        refreshTask = new ParamsTask(params, getnewslist, "refreshTask");
        execute(refreshTask);
    }


    private void loadMore(){
        // page is advanced before the request; if the request fails, onError puts it back. For
        // example, with pages 0 and 1 loaded, page goes to 2, and after a failure it returns to 1,
        // so the next pull asks for 2 again.
        page++;
        Object[] params = {programa_id, page, size, search};
        loadMoreTask = new ParamsTask(params, getnewslist, "loadMoreTask");
        execute(loadMoreTask);
    }


    @Override
    public boolean onSuccess(String result, WcfTask wcfTask) {
        Log.e(TAG, result);
        refresh_lv.onRefreshComplete();
        // Index 1 of the task params is the page value captured when the request was built.
        oldPage = (Integer) wcfTask.getParams()[1];
        List<SchoolNews> list = JsonParser.getSchoolNewsList(result);
        // A short page turns off pull-up. For example, 7 items against a size of 10 leaves only
        // PULL_FROM_START, and a full page of 10 turns BOTH back on.
        if(list.size() < size){
            refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        else{
            refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
        }
        if(wcfTask.getName().equals("refreshTask")){
            schoolNewsList = list;

            if(list.size() == 0){
                toastShow("本栏目暂无新闻");
                headerView.setVisibility(View.GONE);
            }
            else{
                headerView.setVisibility(View.VISIBLE);
                pagerAdapter.notifyDataSetChanged(schoolNewsList);
                // The carousel starts on pager item 1, and its title is read for that same item,
                // so title and page start in step. The dot count equals every item in the list.
                news_cover_viewpager.setCurrentItem(1);
                news_cover_title.setText(pagerAdapter.getCurrentTitle(1));
                dotPointerLayout.setDotNum(schoolNewsList.size());
            }

            updateRefreshTime();
        }
        else{
            // Appends to whatever list the last refresh installed.
            schoolNewsList.addAll(list);
            if(list.size() < size){
                toastShow("全部加载完毕");
            }
        }
        // Both branches pass the list in, because a refresh may have replaced the object the
        // adapter held.
        listAdapter.notifyDataSetChanged(schoolNewsList);
        return false;
    }


    @Override
    public void onError(WcfTask wcfTask) {
        refresh_lv.onRefreshComplete();
        String taskName = wcfTask.getName();
        // For a failed refresh, page was 0 and now returns to the last loaded page. For example,
        // after page 2 loaded, page goes from 0 back to 2, so the next pull-up asks for page 3.
        page = oldPage;
        if(taskName.equals("refreshTask")){
            toastShow("网络异常,刷新失败");
        }
        else{
            toastShow("网络异常,加载更多失败");
        }
    }

    @Override
    protected PullToRefreshFunction.PullToRefreshInfo getPullToRefreshInfo() {
        PullToRefreshFunction.PullToRefreshInfo pullToRefreshInfo = new PullToRefreshFunction.PullToRefreshInfo();
        // The fragment's class name keys the stored last-refresh time.
        pullToRefreshInfo.timePrefName = TAG;
        pullToRefreshInfo.refresh_lv = refresh_lv;
        return pullToRefreshInfo;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Skips the two leading rows and the trailing item past the end of the data; list
            // position p maps to schoolNewsList index p - 2.
            if(position - 2 >= 0 && position -2 != schoolNewsList.size()){   //偏移两个头部视图，并排除底部加载更多项


                // With 10 items, list positions 2 to 11 open a detail page, and position 12 is
                // ignored.
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                Bundle bundle = new Bundle();

                bundle.putString("newsId",schoolNewsList.get(position - 2).getNews_id());
                bundle.putString("newsUrl",schoolNewsList.get(position - 2).getNews_info_detailed());

                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener =
            new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
     * Keeps the cover title and highlighted dot in line with the selected pager page; getFactPos
     * converts the pager page into the dot index.
     */
    private FlipPagerAdapter.OnExtraPageChangeListener onExtraPageChangeListener =
            new FlipPagerAdapter.OnExtraPageChangeListener() {
        @Override
        public void onExtraPageSelected(int page) {
            news_cover_title.setText(pagerAdapter.getCurrentTitle(page));
            dotPointerLayout.setSelectedItem(pagerAdapter.getFactPos(page));
        }

        @Override
        public void onExtraPageScrolled(int page, float pageOffset, int pageOffsetPixels) {
            // Repeats the no-intercept request while the carousel scrolls, as the touch listener
            // does on each touch.
            news_cover_viewpager.getParent().requestDisallowInterceptTouchEvent(true);
        }
    };
}
