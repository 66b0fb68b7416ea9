/*
 * Robolectric tests that drive the favourites list, a user's own comments and comment moderation
 * through their activities against a stub server, checking both the screens and the calls and
 * records the stub keeps. Each test logs in with inherited helpers, follows the started activity,
 * then waits for rows, toasts or flags, because the lists load asynchronously. The private helpers
 * at the end do the low-level work. They reach a row by scrolling to it, fake a left swipe with
 * touch events and open a row's menu. They also force a refresh and wait for its saved time, and
 * open screens directly through intents.
 */
package com.selvabex.tieeryuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selvabex.beans.NewsComment;
import com.selvabex.data.Variables;
import com.selvabex.ui.activity.CommentsActivity;
import com.selvabex.ui.activity.FavoriteNewsActivity;
import com.selvabex.ui.activity.HomeActivity;
import com.selvabex.ui.activity.ManageCommentActivity;
import com.selvabex.ui.activity.NewsDetailActivity;
import com.selvabex.ui.activity.UserCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, my comments and the moderation of news comments. */
public class FavoriteCommentTest extends AppCase {

    @Test
    public void favouritesOpenTheirNewsAndDeleteBySliding() throws Exception {
        // teacher1 with type "2" reaches the favourites screen through the user centre. The
        // session key read next belongs to this login and appears inside every recorded stub call
        // checked below.
        FavoriteNewsActivity fav = userCenterItem("teacher1", "2", R.id.my_collect, FavoriteNewsActivity.class);
        String sk = Variables.userInfo.getSession_key();
        final ListView list = (ListView) fav.findViewById(R.id.slide_lv);
        // The first page request asks for offset 0 and size 10, and the stub's data yields three
        // favourites.
        awaitRows(list, 3);
        assertTrue(stub.calls().contains("getfav(" + sk + ",0,10)"));
        assertEquals("我的收藏", text(fav, R.id.head_title));
        assertEquals("我校举行春季开学典礼", rowText(list, 0, R.id.news_title));

        // The tap passes position 0 and the started intent must carry the news id n1 and a URL
        // built from the stub's base URL plus news/n1.html.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(fav).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("n1", detail.getStringExtra("newsId"));
        assertEquals(stub.url() + "news/n1.html", detail.getStringExtra("newsUrl"));

        // Swiping row 1 reveals its delete button. Deleting the favourite for news n3 checks it
        // with isfav first and then removes record f2, so row index, news id and favourite id must
        // all agree with the stub data.
        View delete = swipeLeft(list, 1).findViewById(R.id.delete_news);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        awaitToast("删除成功");
        assertTrue(stub.calls().contains("isfav(" + sk + ",n3)"));
        assertTrue(stub.calls().contains("delfav(" + sk + ",f2)"));
        awaitRows(list, 2);
        // The stub's table must no longer hold f2. After a forced refresh the list still has two
        // rows, so the removal is seen in freshly loaded data, not only in the adapter.
        assertNull(stub.store().find("favorites", "f2"));
        refreshed("FavoriteNewsActivity", (PullToRefreshScrollView) fav.findViewById(R.id.fav_news_scroll));
        awaitRows(list, 2);
        assertEquals("一年级亲子运动会", rowText(list, 1, R.id.news_title));

        // the favourite went away on another device meanwhile
        stub.store().table("favorites").remove(stub.store().find("favorites", "f3"));
        // Row 1 is now the favourite f3 that was just taken out of the store, so the delete
        // request fails and the failure toast shows.
        swipeLeft(list, 1).findViewById(R.id.delete_news).performClick();
        awaitToast("删除失败");
        // and the list reloads again afterwards
        refreshed("FavoriteNewsActivity", (PullToRefreshScrollView) fav.findViewById(R.id.fav_news_scroll));
        // Only one row remains after the reload, since f3 is missing from the store too.
        awaitRows(list, 1);
    }

    @Test
    public void myCommentsShowColumnStateAndOpenTheirNews() throws Exception {
        // c99 has an old date so it sorts after the seeded comments. It points at the news id
        // "gone", which exercises the unknown-column label.
        stub.store().table("comments").add(new JSONObject().put("id", "c99").put("newsId", "gone")
                .put("userId", "u5").put("content", "旧新闻的评论").put("date", "2000-01-01 08:00:00")
                .put("status", "1"));
        // eight older ones: a full first page, two on the next
        for (int i = 0; i < 8; i++) {
            // Dates run from 1999-01-01 to 1999-01-08, keeping these below c99. With the four
            // older comments they make twelve rows: ten on the first page and two on the next.
            stub.store().table("comments").add(new JSONObject().put("id", "c8" + i).put("newsId", "gone")
                    .put("userId", "u5").put("content", "更早的评论" + i).put("date", "1999-01-0" + (i + 1) + " 08:00:00")
                    .put("status", "1"));
        }
        // student1 with type "1" opens the same screen as its own comments, titled 我的评论, not as
        // moderation.
        ManageCommentActivity my = userCenterItem("student1", "1", R.id.my_comments, ManageCommentActivity.class);
        ListView list = list(my);
        awaitRows(list, 10);
        assertTrue(stub.calls().contains("getMyComment(" + Variables.userInfo.getSession_key() + ",0,10)"));
        assertEquals("我的评论", text(my, R.id.head_title));
        // newest first: c6 (班级公告), c3 (pending), c1, then the one whose news is gone
        assertEquals("班级公告", rowText(list, 0, R.id.news_menu_name));
        assertEquals("我会遵守班级公约。", rowText(list, 0, R.id.comment_content));
        assertEquals("评论状态:已通过", rowText(list, 0, R.id.comment_state));
        assertEquals("评论状态:等待审核...", rowText(list, 1, R.id.comment_state));
        // The time column shows the stored date string unchanged.
        assertEquals(stub.store().find("comments", "c3").optString("date"), rowText(list, 1, R.id.comment_time));
        // Row 3 is c99, whose news id matches no news, so the column name falls back to 未知栏目.
        assertEquals("未知栏目", rowText(list, 3, R.id.news_menu_name));
        // In the own-comments mode the row's menu layout stays hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.pull_menu_lila).getVisibility());

        // Position 1 is passed for row 0, allowing for one header row ahead of the data, and the
        // intent must name news n24.
        list.performItemClick(row(list, 0), 1, 0);
        Intent detail = shadowOf(my).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("n24", detail.getStringExtra("newsId"));
        assertEquals(stub.url() + "news/n24.html", detail.getStringExtra("newsUrl"));

        // the short last page ends the list: a further pull up asks for no page again
        PullToRefreshListView refresh = (PullToRefreshListView) my.findViewById(R.id.refresh_lv);
        // Pulling up loads the second page with the last two comments. Because fewer than ten
        // arrive, the screen shows its no-more toast and the count reaches 12.
        pullUp(refresh);
        awaitToast("没有更多了");
        assertEquals(12, rows(list));
        // A second pull-up must not add rows. Waiting for background work and idling the main
        // looper gives any late result time to land before the count is checked again.
        pullUp(refresh);
        awaitBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, rows(list));
    }

    @Test
    public void moderationReleasesWithholdsAndDeletes() throws Exception {
        // teacher1 is a news admin: the user centre's my comments moderates
        UserCenterActivity centre = userCentre(login(launch(), "teacher1", "2"));
        // The admin menus are waited for before the tap, so that my comments reaches the
        // moderation screen titled 管理评论.
        await("the admin menus", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Variables.adminSchoolMenuList != null;
            }
        });
        click(centre, R.id.my_comments);
        ManageCommentActivity adm = follow(centre, ManageCommentActivity.class);
        assertEquals("管理评论", text(adm, R.id.head_title));
        ListView list = list(adm);
        awaitRows(list, 6);
        String sk = Variables.userInfo.getSession_key();
        assertTrue(stub.calls().contains("getAdmComment(" + sk + ",0,10)"));
        // Before moderation the news page shows two comments on n1, while the pending c3 is
        // absent.
        assertComments("n1", "同学们新学期加油。|开学典礼很精彩！");

        // newest first: c6, c3 (pending, on n1), c2, c1 (released, on n1), c4, c5
        menu(list, 1, R.id.release_tv);
        awaitRowText(list, 1, R.id.comment_state, "评论状态:已通过");
        menu(list, 3, R.id.release_tv);
        awaitRowText(list, 3, R.id.comment_state, "评论状态:等待审核...");
        menu(list, 2, R.id.delete_tv);
        // Only the deletion shrinks the list, from six rows to five.
        awaitRows(list, 5);
        assertTrue(stub.calls().contains("installCommentStatus(" + sk + ",c3,1)"));
        assertTrue(stub.calls().contains("installCommentStatus(" + sk + ",c1,0)"));
        assertTrue(stub.calls().contains("installCommentStatus(" + sk + ",c2,2)"));
        // After these changes n1 lists only the text of c3, since c1 has been withdrawn.
        assertComments("n1", "我也想上台发言。");
        // A freshly opened moderation screen still sees five comments, so the deletion stuck in
        // the stub.
        ListView again = list(moderation());
        awaitRows(again, 5);
    }

    @Test
    public void moderationGivesOthersNothing() throws Exception {
        login(launch(), "teacher2", "2");
        PullToRefreshListView refresh = (PullToRefreshListView) moderation().findViewById(R.id.refresh_lv);
        // The refresh is forced and awaited so the empty answer has surely arrived before zero
        // rows are asserted.
        refreshed("ManageCommentActivity", refresh);
        ListView list = refresh.getRefreshableView();
        assertTrue(stub.calls().contains("getAdmComment(" + Variables.userInfo.getSession_key() + ",0,10)"));
        assertEquals(0, rows(list));
    }

    @Test
    public void aLogoutTakesTheModerationAlongForTheNextUser() throws Exception {
        HomeActivity home = login(launch(), "teacher1", "2");
        // The admin class data is waited for, so the logout below has loaded admin state to clear.
        await("the admin class menus", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Variables.adminGradeList != null;
            }
        });
        UserCenterActivity centre = userCentre(home);
        click(centre, R.id.out_login_bt);
        awaitToast("注销成功");
        // The logout must have dropped the admin grade list along with the session.
        assertNull(Variables.adminGradeList);

        // teacher2 logs in from Home on the same run. With the admin data gone, the same item
        // opens its own comments, of which there are two.
        UserCenterActivity next = userCentre(login(backToHome(), "teacher2", "2"));
        click(next, R.id.my_comments);
        ManageCommentActivity my = follow(next, ManageCommentActivity.class);
        assertEquals("我的评论", text(my, R.id.head_title));
        awaitRows(list(my), 2);
    }

    /** Refreshes the list again and waits until the refresh has succeeded, which writes its time. */
    private static void refreshed(final String screen, PullToRefreshBase<?> view) throws Exception {
        // Removing the screen's key first makes the wait meaningful: contains(screen) turns true
        // only once this refresh writes its time again.
        final SharedPreferences times = RuntimeEnvironment.getApplication().getSharedPreferences("refresh_time", Context.MODE_PRIVATE);
        times.edit().remove(screen).commit();
        // Ending any refresh still marked as running lets setRefreshing start a new one.
        view.onRefreshComplete();
        view.setRefreshing();
        await(screen + " refreshed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return times.contains(screen);
            }
        });
    }

    /** Logs in, opens the user centre from Home's head picture and taps one of its items. */
    private <T extends Activity> T userCenterItem(String account, String type, int item, Class<T> expected)
            throws Exception {
        // A type string of "1" or "2" is passed through unchanged to the login helper.
        UserCenterActivity center = userCentre(login(launch(), account, type));
        click(center, item);
        return follow(center, expected);
    }

    private static ManageCommentActivity moderation() {
        // The screen is opened directly with isMy set to false, and setup runs its lifecycle so
        // the first load starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageCommentActivity.class);
        intent.putExtra("isMy", false);
        return Robolectric.buildActivity(ManageCommentActivity.class, intent).setup().get();
    }

    /** Waits until CommentsActivity lists these comments (joined by "|") under the news item. */
    private static void assertComments(String newsId, final String expected) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
        intent.putExtra("newsId", newsId);
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        final ListView list = list(comments);
        await(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StringBuilder shown = new StringBuilder();
                // Header and footer views are skipped so that only NewsComment items are cast.
                // Contents are joined with "|" and no leading separator, for example "a|b".
                for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
                    shown.append(shown.length() > 0 ? "|" : "").append(((NewsComment) list.getItemAtPosition(i)).getContent());
                }
                return expected.equals(shown.toString());
            }
        });
    }

    /** Taps a moderation row, which opens its menu, then one of the menu's items. */
    private static void menu(ListView list, int index, int item) throws Exception {
        // The item position adds the header count, so index 0 maps to the first data row.
        list.performItemClick(row(list, index), index + list.getHeaderViewsCount(), 0);
        // Half a second of looper time lets the menu open before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View menu = row(list, index).findViewById(R.id.pull_menu_lila);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.findViewById(item).performClick();
    }

    /** Swipes a row of the slide list to the left, which opens its back view; returns the row. */
    private static View swipeLeft(ListView list, int index) {
        View row = row(list, index);
        // The gesture runs along the vertical middle of the row, starting 10 px in from the list's
        // right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // The x values step 40, 200 and then 400 px left of the start, with events 20 ms apart.
        // For a width of 480 the path is 470, 430, 270, 70.
        float[] xs = {x, x - 40, x - 200, x - 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(e);
            // Each obtained event is recycled once it has been dispatched.
            e.recycle();
        }
        // Idling lets the row finish opening before the caller looks for its delete button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return row;
    }

    /** The row on screen that shows this item, scrolled to when off screen. */
    private static View row(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        // A position outside the visible range has no child view, so setSelection scrolls there
        // and 100 ms of idling lets layout run.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // getChildAt counts from the first visible position, so the absolute position is turned
        // into a child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String rowText(ListView list, int index, int id) {
        return text(row(list, index), id);
    }
}
