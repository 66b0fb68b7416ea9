/*
 * Shows news for one school class as tabs over a ViewPager, with one tab and page per news menu of
 * the selected class. The grade and class tree is cached in Variables.userSchoolGradeList and the
 * chosen class in Variables.selctedSchoolClass. The getbj request runs only when the tree is not
 * cached yet. When no class is selected, the first class with any news menus is picked. Choosing
 * another class in NewsClassSelectActivity returns it through onActivityResult, which rebuilds the
 * tabs and pages from its menu list.
 */
package com.selvabex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordevex.loading.impl.TipsLoadingView;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.NewsPagerAdapter;
import com.selvabex.beans.NewsMenu;
import com.selvabex.beans.SchoolClass;
import com.selvabex.beans.SchoolGrade;
import com.selvabex.data.Variables;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.WcfFragmentActivity;
import com.selvabex.ui.view.HorizontalTabView;
import com.selvabex.ui.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class ClassNewsActivity extends WcfFragmentActivity implements View.OnClickListener {
    private static final String TAG = SchoolNesActicity.class.getSimpleName();
    /**
     * True while the getbj request is running, so tapping the loading area cannot start a second
     * request at the same time.
     */
    private boolean isRefreshing;
    private HorizontalTabView horizontalTabView;
    private ViewPager viewPager;
    private NewsPagerAdapter adapter;
    private ParamsTask newsTask;
    private List<NewsMenu> newsMenuList;
    private LoadingView loadingView;
    private FrameLayout loading_frala;
    private TextView indicate_tv, headTitle;
    private Button class_select;
    private final String getbj;
    private TipsLoadingView tipsLoadingView;
    private List<String> textList;

    private HorizontalTabView.OnItemSelectedListener onItemSelectedListener;
    private NewsPagerAdapter.OnExtraPageChangeListener onExtraPageChangeListener;

    public ClassNewsActivity() {
        newsMenuList = new ArrayList<>();
        getbj = "getbj";
        onItemSelectedListener = new HorizontalTabView.OnItemSelectedListener() {
            @Override
            public void OnSelected(int position) {
                viewPager.setCurrentItem(position, true);
            }
        };
        // Keeps tabs and pages in step. A swipe checks the matching tab and asks that page's
        // fragment to reload, and a tab tap moves the pager to the same index.
        onExtraPageChangeListener = new NewsPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageSelected(int position) {
                adapter.getFragment(position).outSideRefresh();
                horizontalTabView.setItemChecked(position);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_news);
        initAll();
    }

    private void initAll() {
        initViews();
        initLoadingProg();
        initTask();
        initPager();
    }

    private void initViews() {
        headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setVisibility(View.VISIBLE);
        headTitle.setText("班级新闻");
        horizontalTabView = (HorizontalTabView) findViewById(R.id.horizontalTabView);
        loading_frala = (FrameLayout) findViewById(R.id.loading_frala);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        indicate_tv = (TextView) findViewById(R.id.indicate_tv);
        class_select = (Button) findViewById(R.id.class_select);
        horizontalTabView.setOnItemSelectedListener(onItemSelectedListener);
        loading_frala.setOnClickListener(this);
        setOnClickListener(this, new View[]{class_select});
        setOnClickListener(this, new int[]{R.id.left_rela});
    }

    private void initLoadingProg() {
        tipsLoadingView = new TipsLoadingView(loadingView, indicate_tv, loading_frala);
        tipsLoadingView.buildTipText().loadingText("正在加载中,请稍后...")
                .emptyText("暂无校园新闻,可点击重试")
                .falseText("加载失败,点击重试");
    }

    private void initTask() {
        // The request takes a single empty-string parameter. The same task object is reused for
        // every retry.
        Object[] params = {""};
        newsTask = new ParamsTask(params, getbj, "classTask");
    }

    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new NewsPagerAdapter(getSupportFragmentManager(), newsMenuList, viewPager);
        adapter.setOnExtraPageChangeListener(onExtraPageChangeListener);
        viewPager.setAdapter(adapter);

        // Picks one of three paths: with no cached tree, fetch it; with a tree but no selection,
        // auto-select a class; with both, show the stored selection.
        if (Variables.userSchoolGradeList == null) {
            isRefreshing = true;
            execute(newsTask);
        } else if (Variables.selctedSchoolClass == null) {
            initContent();
        } else {
            newsMenuList = Variables.selctedSchoolClass.getNewsMenuList();
            class_select.setText(Variables.selctedSchoolClass.getGradename()
                    + Variables.selctedSchoolClass.getClassname());
            initHorizontal();
        }
    }

    private void initContent() {
        // select the first class that has any news menus
        gradeLoop:
        for (SchoolGrade schoolGrade : Variables.userSchoolGradeList) {
            // The labeled break stops both loops at the first class with at least one menu. If no
            // class has menus, selctedSchoolClass stays null and newsMenuList keeps its previous
            // value, which at first is the empty list.
            for (SchoolClass schoolClass : schoolGrade.getSchoolClassList()) {
                if (schoolClass.getNewsMenuList().size() > 0) {
                    Variables.selctedSchoolClass = schoolClass;
                    newsMenuList = schoolClass.getNewsMenuList();
                    class_select.setText(Variables.selctedSchoolClass.getGradename()
                            + Variables.selctedSchoolClass.getClassname());
                    break gradeLoop;
                }
            }
        }
        initHorizontal();
    }

    private void initHorizontal() {
        // Pages and tab labels are built from the same list in the same order, so tab index i and
        // page index i stand for the same menu.
        adapter.notifyDataSetChanged(newsMenuList);
        textList = new ArrayList<>();
        for (NewsMenu newsMenu : newsMenuList)
            textList.add(newsMenu.getPrograma_name());
        horizontalTabView.addItems(textList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The cached class data is cleared before the returned class is stored as the new
                // selection.
                Variables.clearClassCache();
                Variables.selctedSchoolClass = (SchoolClass) bundle.getSerializable("schoolClass");
                Log.e(TAG, "11111111111111111111111111111111111111111111111");
                newsMenuList = Variables.selctedSchoolClass.getNewsMenuList();
                class_select.setText(Variables.selctedSchoolClass.getGradename()
                        + Variables.selctedSchoolClass.getClassname());
                initHorizontal();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSuccess(String result, WcfTask wcfTask) {
        Log.e(TAG, result);
        isRefreshing = false;
        Variables.userSchoolGradeList = JsonParser.getSchoolGradeList(result);
        initContent();
        // Returns true exactly when the selected class has no news menus, which is the empty case
        // reported back to the base class.
        return newsMenuList.size() == 0;
    }

    @Override
    public void onError(WcfTask wcfTask) {
        isRefreshing = false;
        toastShow("网络异常,加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_rela:
                finish();
                break;
            case R.id.class_select:
                startActivityForResult(new Intent(this, NewsClassSelectActivity.class), 0);
                break;
            case R.id.loading_frala:
                // Tapping the loading area retries the fetch only when no request is in flight.
                if (!isRefreshing)
                    execute(newsTask);
                break;
            default:
                break;
        }
    }
}
