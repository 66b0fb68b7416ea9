/*
 * Checks the first screen and one round trip to the service. launch() opens Home logged out. In
 * that state, three tiles only warn by toast and start nothing, while the head picture still opens
 * the login screen. The announcement list loads through the service, and its recorded call text is
 * checked. Once the service is stopped, a refresh ends in a failure toast.
 */
package com.selvabex.tieeryuan;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvabex.data.Variables;
import com.selvabex.ui.activity.AfficheActivity;
import com.selvabex.ui.activity.HomeActivity;
import com.selvabex.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, Home's login guard and the SOAP round trip that every screen rests on. */
public class StartTest extends AppCase {

    @Test
    public void launcherInitialisesAndOpensHomeLoggedOut() throws Exception {
        final HomeActivity home = launch();
        // Launch must have filled wcfInfo by the time Home is shown.
        assertFalse(Variables.wcfInfo.isEmpty());
        int[] tiles = {R.id.school_news_frala, R.id.class_news_frala, R.id.homework_frala,
                R.id.boss_box_frala, R.id.affiche_frala, R.id.notice_frala};
        for (int tile : tiles) {
            assertEquals(View.VISIBLE, home.findViewById(tile).getVisibility());
        }
        // Logged out, the login label is empty.
        assertEquals("", text(home, R.id.login_tv));
        // The default head picture loads asynchronously, so its drawable is awaited.
        await("the default picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) home.findViewById(R.id.head_pic)).getDrawable() != null;
            }
        });
    }

    @Test
    public void homeAsksToLogInFirst() throws Exception {
        HomeActivity home = launch();
        click(home, R.id.homework_frala);
        assertEquals("登录之后才能查看作业", ShadowToast.getTextOfLatestToast());
        // No activity was started: the guard stops at the toast.
        assertNull(shadowOf(home).getNextStartedActivity());
        click(home, R.id.notice_frala);
        assertEquals("登录之后才能查看通知", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        click(home, R.id.class_news_frala);
        assertEquals("登录之后才能查看班级动态", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The head picture is not guarded and leads to the login screen.
        click(home, R.id.head_pic);
        follow(home, LoginActivity.class);
    }

    @Test
    public void taskArgumentsReachTheServiceAndItsAnswerComesBack() throws Exception {
        HomeActivity home = launch();
        click(home, R.id.affiche_frala);
        final AfficheActivity affiche = follow(home, AfficheActivity.class);
        PullToRefreshListView refresh = (PullToRefreshListView) affiche.findViewById(R.id.refresh_lv);
        final ListView list = refresh.getRefreshableView();
        await("the announcements", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows beyond the header and footer mean the announcements have arrived.
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // The call text fixes the method name and its arguments in order.
        assertTrue(stub.calls().contains("getnewslist(021701,0,10,)"));

        // With the service stopped, the next pull-to-refresh fails and shows the network-error
        // toast.
        stub.stop();
        stub = null;
        refresh.setRefreshing();
        awaitToast("网络异常,刷新失败");
    }
}
