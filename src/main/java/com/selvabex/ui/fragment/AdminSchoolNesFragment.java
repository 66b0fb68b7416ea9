/*
 * Fetches the admin's school news menus when the view is built and shows them in a pull-to-refresh
 * list, opening AdminNewsListActivity for a tapped menu. initWcf creates the adapter and one
 * ParamsTask holding the session key, and loadSchool then executes it. On success the reply is
 * parsed straight into NewsMenu items, kept in Variables.adminSchoolMenuList and given to the
 * adapter. A failure only shows a toast.
 */
package com.selvabex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.ManageNewsAdapter;
import com.selvabex.beans.NewsMenu;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.activity.AdminNewsListActivity;
import com.selvabex.ui.base.WcfFragment;

import java.util.ArrayList;
import java.util.List;

public class AdminSchoolNesFragment extends WcfFragment {
    private ListView menu_list;
    private TextView loading_tv;
    PullToRefreshListView listview;

    private final String schoolMethod = "getadminmenu";
    private static final String SCHOOL = "school";
    private WcfTask schoolTask;

    List<NewsMenu> newsMenuList = new ArrayList<>();
    private ManageNewsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_news, null);
        Log.e("zxx", "AdminSchoolNesFragment");
        listview = (PullToRefreshListView) view.findViewById(R.id.refresh_lv);
        listview.setOnItemClickListener(onItemClickListener);
        initWcf(view);
        loadSchool();
        return view;
    }

    private void loadSchool() {
        execute(schoolTask);
    }

    private void initWcf(View view) {
        // The adapter starts with the empty field list; the real data reaches it later through
        // setNews in onSuccess.
        adapter = new ManageNewsAdapter(getActivity(), newsMenuList);
        Object[] params = new Object[]{Variables.userInfo.getSession_key()};
        // This must run before loadSchool, which executes the task; the task's name is SCHOOL.
        schoolTask = new ParamsTask(params, schoolMethod, SCHOOL);
    }

    @Override
    public boolean onSuccess(String result, WcfTask wcfTask) {
        Log.e("schoolnewsdata", result);
        wcfTask.getName();
//on handler the result
        newsMenuList = Variables.adminSchoolMenuList = JsonParser.getAdminNewsMenuList(result);
        listview.setAdapter(adapter);
        adapter.setNews(newsMenuList);
        return true;
    }

    @Override
    public void onError(WcfTask wcfTask) {
        toastShow("网络异常,加载失败,请点击重试");
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), AdminNewsListActivity.class);
            Bundle b = new Bundle();
            // Subtracting one skips the pull-to-refresh header row, which occupies list position
            // 0.
            b.putString("title", newsMenuList.get(position - 1).getPrograma_name());
            // The request is sent as school type, with the selected menu's name as the title and
            // its id.
            b.putString("type", SCHOOL);
            b.putString("id", newsMenuList.get(position - 1).getPrograma_id());
            Log.e("zxxname", newsMenuList.get(position - 1).getPrograma_name());
            intent.putExtras(b);
            startActivity(intent);
        }
    };
}
