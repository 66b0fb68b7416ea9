/*
 * Tests the school and class news screens: a failed first load recovered by restarting the stub,
 * the column tabs, the cover carousel, paging on pull-up and the detail WebView. It also covers
 * switching classes, with a failed class-list fetch retried by a refresh, and comments, which are
 * listed, refused to a guest and submitted for approval by a logged-in teacher. openComments goes
 * from home through school news and the first item's detail page to the comments. row builds a
 * fresh view from the adapter, title reads its news_title, and find searches a view tree depth
 * first for a TextView with exactly the given text.
 */
package com.selvabex.tieeryuan;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvabex.adapter.impl.NewsPagerAdapter;
import com.selvabex.data.Variables;
import com.selvabex.stub.WcfStub;
import com.selvabex.ui.activity.ClassNewsActivity;
import com.selvabex.ui.activity.CommentsActivity;
import com.selvabex.ui.activity.HomeActivity;
import com.selvabex.ui.activity.NewsClassSelectActivity;
import com.selvabex.ui.activity.NewsDetailActivity;
import com.selvabex.ui.activity.SchoolNesActicity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** School news and class news by column, the news detail page and a news item's comments. */
public class NewsTest extends AppCase {

    @Test
    public void schoolNewsByColumnPagedWithCarouselAndDetail() throws Exception {
        HomeActivity home = launch();
        // The stub is stopped before the screen opens, so the first column fetch fails and the
        // retry text appears.
        stub.stop();
        click(home, R.id.school_news_frala);
        final SchoolNesActicity news = follow(home, SchoolNesActicity.class);
        await("the failure text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(news, R.id.indicate_tv).equals("加载失败,点击重试");
            }
        });
        stub = WcfStub.start();
        // the service is back at a new address, which the app reads when it starts
        launch();
        // After the restart, tapping the loading area retries the fetch.
        click(news, R.id.loading_frala);
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) news.findViewById(R.id.horizontalTabView)).getChildAt(0);
        await("the columns", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getChildCount() == 4;
            }
        });
        assertEquals("通知公告", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(View.GONE, news.findViewById(R.id.loading_frala).getVisibility());

        // The first page's list is reached through the fragment that NewsPagerAdapter holds for
        // index 0.
        NewsPagerAdapter pages = (NewsPagerAdapter) ((ViewPager) news.findViewById(R.id.viewPager)).getAdapter();
        View page = pages.getFragment(0).getView();
        PullToRefreshListView refresh = (PullToRefreshListView) page.findViewById(R.id.refresh_lv);
        ListView list = refresh.getRefreshableView();
        awaitRows(list, 10);
        assertEquals("我校举行春季开学典礼", title(list, 2));
        assertEquals("我校举行春季开学典礼", text(page, R.id.news_cover_title));
        // Position 2 is the first news item; its title also appears as the cover title, and the
        // carousel has ten dots.
        assertEquals(10, ((ViewGroup) page.findViewById(R.id.dotPointerLayout)).getChildCount());
        // the cover's own row is no news item of the list
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(news).getNextStartedActivity());

        pullUp(refresh);
        // The pull-up adds a second page of two items, twelve in all, followed by the all-loaded
        // toast.
        awaitRows(list, 12);
        awaitToast("全部加载完毕");
        assertTrue(stub.calls().contains("getnewslist(0201,1,10,)"));

        tabs.getChildAt(2).performClick();
        // The third tab's column is empty, which shows a toast.
        awaitToast("本栏目暂无新闻");

        // Position 3 on the first column's list opens n2, whose URL the WebView loads from the
        // stub's base URL.
        list.performItemClick(null, 3, 0);
        NewsDetailActivity detail = follow(news, NewsDetailActivity.class);
        assertEquals(stub.url() + "news/n2.html",
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void classNewsOfTheFirstClassThenAnotherClass() throws Exception {
        HomeActivity home = launch();
        click(home, R.id.school_news_frala);
        SchoolNesActicity school = follow(home, SchoolNesActicity.class);
        // The right button of the school news screen leads to class news.
        assertEquals("班级新闻", text(school, R.id.right_tv));
        click(school, R.id.right_tv);
        final ClassNewsActivity news = follow(school, ClassNewsActivity.class);
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) news.findViewById(R.id.horizontalTabView)).getChildAt(0);
        await("the columns", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first class has two column tabs.
                return tabs.getChildCount() == 2;
            }
        });
        assertEquals("一年级一(1)班", text(news, R.id.class_select));
        assertEquals(View.GONE, news.findViewById(R.id.loading_frala).getVisibility());
        ListView list = list(news);
        awaitRows(list, 3);
        assertEquals("一(1)班班级公约", title(list, 2));

        click(news, R.id.class_select);
        NewsClassSelectActivity select = follow(news, NewsClassSelectActivity.class);
        assertTrue(find(select.getWindow().getDecorView(), "二年级") != null);
        find(select.getWindow().getDecorView(), "一(2)班").performClick();
        returnTo(news, select);
        shadowOf(Looper.getMainLooper()).idle();
        // After the class changes, the tabs and pager are rebuilt with one column each.
        assertEquals(1, tabs.getChildCount());
        assertEquals("一年级一(2)班", text(news, R.id.class_select));
        ViewPager pager = (ViewPager) news.findViewById(R.id.viewPager);
        assertEquals(1, pager.getChildCount());
        // The list is taken again from the pager's only child, because the earlier list belonged
        // to the replaced page.
        list = ((PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.refresh_lv)).getRefreshableView();
        awaitRows(list, 1);
        assertEquals("一(2)班家长会通知", title(list, 2));

        // no class list kept and the service gone: the failed fetch can be pulled again
        Variables.userSchoolGradeList = null;
        stub.stop();
        click(news, R.id.class_select);
        final NewsClassSelectActivity retry = follow(news, NewsClassSelectActivity.class);
        awaitToast("获取班级列表失败,请刷新重试");
        stub = WcfStub.start();
        launch();
        ((PullToRefreshListView) retry.findViewById(R.id.refresh_lv)).setRefreshing();
        await("the classes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(retry.getWindow().getDecorView(), "二年级") != null;
            }
        });
    }

    @Test
    public void commentsListedThenWrittenForApproval() throws Exception {
        // An approved comment (status 1) with an empty name is added before launch, and its row
        // shows the guest label.
        stub.store().table("comments").add(new JSONObject().put("id", "c90").put("newsId", "n1")
                .put("name", "").put("content", "游客留言").put("date", stub.store().today() + " 12:00:00").put("status", "1"));
        HomeActivity home = launch();
        final CommentsActivity comments = openComments(home);
        ListView list = list(comments);
        awaitRows(list, 3);
        View first = row(list, 1);
        assertEquals("游客", text(first, R.id.comment_title));
        assertEquals("游客留言", text(first, R.id.comment_content));
        assertEquals("李老师", text(row(list, 2), R.id.comment_title));
        click(comments, R.id.write_comment_iv);
        // A guest's tap on write gives a login toast and opens no dialog.
        assertEquals("登录后才能发表评论", ShadowToast.getTextOfLatestToast());

        comments.finish();
        home = login(backToHome(), "teacher1", "2");
        CommentsActivity again = openComments(home);
        click(again, R.id.write_comment_iv);
        clickInDialog(R.id.popu_ok);
        // An empty comment is refused with a toast before anything is sent.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.popu_edit)).setText("写得很好");
        clickInDialog(R.id.popu_ok);
        awaitToast("评论成功,正在审核中...");
        // The recorded call carries the news id, the text, the user id and the name, and the new
        // comment is stored as c91 with status 0.
        assertTrue(stub.calls().contains("sendrep(n1,写得很好,u1,2,王老师)"));
        assertEquals("0", stub.store().find("comments", "c91").getString("status"));
    }

    /** School news, the first item of the first column, its detail page, its comments. */
    private CommentsActivity openComments(HomeActivity home) throws Exception {
        click(home, R.id.school_news_frala);
        final SchoolNesActicity news = follow(home, SchoolNesActicity.class);
        // The first column's page is inflated asynchronously, so the wait is for its refresh_lv to
        // exist.
        await("the first column", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return news.findViewById(R.id.refresh_lv) != null;
            }
        });
        ListView list = list(news);
        awaitRows(list, 10);
        assertEquals(View.GONE, news.findViewById(R.id.loading_frala).getVisibility());
        // Position 2 is the first news item, as in the school news test.
        list.performItemClick(null, 2, 0);
        NewsDetailActivity detail = follow(news, NewsDetailActivity.class);
        click(detail, R.id.write_comment_iv);
        return follow(detail, CommentsActivity.class);
    }

    /** The view of a list position, as the list's adapter makes it. */
    private static View row(ListView list, int position) {
        // Builds a new view with no recycled view, so it reflects the adapter's data rather than
        // what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(ListView list, int position) {
        return text(row(list, position), R.id.news_title);
    }

    private static TextView find(View view, String text) {
        // Only an exact match of the full text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order, depth first, and the first match is returned; null
            // means none was found.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
