/*
 * Tests the announcements list, the inbox of a logged-in student and the outbox of a teacher who
 * sends notices. Each list is filled asynchronously from the stub, checked row by row, and
 * followed from a row to WebActivity, whose loaded URL is compared with the item's detail URL. The
 * announcements test also pages on pull-up, empties the store and refreshes, and the outbox test
 * ends by opening AddNoticeActivity.
 */
package com.selvabex.tieeryuan;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvabex.beans.ReceiveNotice;
import com.selvabex.beans.SchoolNews;
import com.selvabex.ui.activity.AddNoticeActivity;
import com.selvabex.ui.activity.AfficheActivity;
import com.selvabex.ui.activity.HomeActivity;
import com.selvabex.ui.activity.InboxActivity;
import com.selvabex.ui.activity.OutboxActivity;
import com.selvabex.ui.activity.WebActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Announcements, the inbox and the outbox, each opening its items' detail pages. */
public class NoticeListTest extends AppCase {

    @Test
    public void announcementsPageOnPullUpAndOpenTheirDetailPage() throws Exception {
        List<JSONObject> news = stub.store().table("news");
        // Ten announcements, n910 to n919, are added to column 021701 with status 1; together with
        // those the stub already holds, the list reaches thirteen.
        for (int i = 10; i < 20; i++) {
            news.add(new JSONObject().put("id", "n9" + i).put("column", "021701").put("title", "公告" + i)
                    .put("summary", "摘要" + i).put("time", "2020-01-" + i + " 08:00:00").put("status", "1"));
        }
        HomeActivity home = launch();
        click(home, R.id.affiche_frala);
        AfficheActivity affiche = follow(home, AfficheActivity.class);
        PullToRefreshListView refresh = (PullToRefreshListView) affiche.findViewById(R.id.refresh_lv);
        final ListView list = refresh.getRefreshableView();
        awaitRows(list, 10);
        pullUp(refresh);
        awaitToast("全部加载完毕");
        // The first page has ten rows, and the pull-up loads the last three.
        assertEquals(13, rows(list));
        assertTrue(stub.calls().contains("getnewslist(021701,1,10,)"));

        // Row 12, the last one, is n910, the lowest of the added numbers; its date is shown
        // without the time part.
        View last = rowView(list, 12);
        assertEquals("公告10", text(last, R.id.affiche_title));
        assertEquals("摘要10", text(last, R.id.affiche_content));
        assertEquals("2020-01-10", text(last, R.id.affiche_date));
        // Position 13 is passed for the row that rowView(list, 12) built, and its item is the
        // SchoolNews behind that row.
        SchoolNews item = (SchoolNews) list.getItemAtPosition(13);
        list.performItemClick(last, 13, 0);
        WebActivity web = follow(affiche, WebActivity.class);
        assertEquals("公告详情", text(web, R.id.head_title));
        assertEquals(stub.url() + "news/n910.html", item.getNews_info_detailed());
        assertEquals(item.getNews_info_detailed(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        web.finish();

        news.clear();
        // With the table emptied, a refresh returns nothing and shows the empty toast.
        refresh.setRefreshing();
        awaitToast("暂无公告");
        // left_rela goes back by starting HomeActivity.
        click(affiche, R.id.left_rela);
        assertEquals(HomeActivity.class.getName(), shadowOf(affiche).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inboxShowsTheUsersNoticesAndOpensTheirDetailPage() throws Exception {
        HomeActivity home = login(launch(), "student1", "1");
        click(home, R.id.notice_frala);
        InboxActivity inbox = follow(home, InboxActivity.class);
        // A student gets no outbox button.
        assertEquals(View.GONE, inbox.findViewById(R.id.right_tv).getVisibility());
        ListView list = list(inbox);
        awaitRows(list, 2);
        assertEquals(2, rows(list));
        View row = rowView(list, 0);
        assertEquals("家长会通知", text(row, R.id.title));
        assertEquals("本周五下午三点在一(1)班教室召开家长会。", text(row, R.id.context));
        // The date is shown as two-digit groups in the pattern ##-## ##:##.
        assertTrue(text(row, R.id.date).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        ReceiveNotice notice = (ReceiveNotice) list.getItemAtPosition(1);
        // The two notices have different states, 0 for the first and 1 for the second.
        assertEquals("0", notice.getState());
        assertEquals("1", ((ReceiveNotice) list.getItemAtPosition(2)).getState());

        list.performItemClick(row, 1, 0);
        WebActivity web = follow(inbox, WebActivity.class);
        assertEquals("通知详情", text(web, R.id.head_title));
        assertEquals(notice.getUrl(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The detail URL is checked only by its start, so it may carry more after the stub's base
        // URL and path.
        assertTrue(notice.getUrl().startsWith(stub.url() + "notice/m2.html"));
    }

    @Test
    public void outboxListsTheSentNoticesOfANoticeAdmin() throws Exception {
        HomeActivity home = login(launch(), "teacher1", "2");
        click(home, R.id.notice_frala);
        InboxActivity inbox = follow(home, InboxActivity.class);
        // teacher1 gets the outbox button, labelled as the outbox.
        assertEquals("发件箱", text(inbox, R.id.right_tv));
        click(inbox, R.id.right_tv);
        OutboxActivity outbox = follow(inbox, OutboxActivity.class);
        ListView list = list(outbox);
        awaitRows(list, 3);
        View first = rowView(list, 0);
        assertEquals("家长会通知", text(first, R.id.title));
        assertTrue(text(first, R.id.date).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("运动会报名", text(rowView(list, 2), R.id.title));

        list.performItemClick(first, 1, 0);
        WebActivity web = follow(outbox, WebActivity.class);
        assertEquals("通知详情", text(web, R.id.head_title));
        assertEquals(stub.url() + "notice/m2.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // right_rela on the outbox leads to the screen for writing a notice.
        click(outbox, R.id.right_rela);
        follow(outbox, AddNoticeActivity.class);
    }
}
