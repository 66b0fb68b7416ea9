/*
 * Drives the class moments screens end to end against the stub: logging in as teacher1 or
 * student1, then the feed, praise, comments, deletes, posting, the ranking, timelines and rewards.
 * Each test checks three things: what the adapters hold, the calls recorded by stub.calls(), and
 * the records in stub.store(). Helpers open a screen and then wait on a condition through await.
 * They rely on the order of screens: a click, then follow to the started activity, then returnTo
 * to bring the caller back. Variables.userInfo supplies the session key that appears in the
 * recorded feed calls.
 */
package com.selvabex.tieeryuan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordevex.loading.impl.DynamicExpandAdapter;
import com.selvabex.data.Variables;
import com.selvabex.stub.WcfStub;
import com.selvabex.ui.activity.HomeActivity;
import com.selvabex.ui.activity.ShowPicActivity3;
import com.selvabex.ui.activity.classes.ClassMomentsActivity;
import com.selvabex.ui.activity.classes.Dynamic;
import com.selvabex.ui.activity.classes.Rank;
import com.selvabex.ui.activity.classes.RewardActivity;
import com.selvabex.ui.activity.classes.RewardDetailActivity;
import com.selvabex.ui.activity.classes.SendDynamicActivity;
import com.selvabex.ui.activity.classes.SendRewardActivity;
import com.selvabex.ui.activity.classes.Star;
import com.selvabex.ui.activity.classes.Student;
import com.selvabex.ui.activity.classes.StudentsActivity;
import com.selvabex.ui.view.MomentsExPullToRefreshLv;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Class moments and rewards: the feed, its praise, comments and deletes, posting, the ranking and rewards. */
public class ClassMomentsTest extends AppCase {

    @Test
    public void feedOpensOnTheFirstClassSwitchesClassAndReloadsOnAPull() throws Exception {
        // openMoments returns only after the feed holds five moments, its first page.
        final ClassMomentsActivity moments = openMoments("teacher1");
        DynamicExpandAdapter adapter = adapter(moments);
        assertEquals("一年级一(1)班", text(moments, R.id.classes));
        // The ranking loads apart from the feed, so the test waits for the third place to show
        // before it reads all three places.
        await("the class 1 ranking", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(moments, R.id.three_tv).length() > 0;
            }
        });
        assertEquals("NO.1\t陈小明", text(moments, R.id.first_tv));
        assertEquals("NO.2\t刘洋", text(moments, R.id.second_tv));
        assertEquals("NO.3\t孙丽", text(moments, R.id.three_tv));
        Dynamic first = (Dynamic) adapter.getGroup(0);
        assertEquals("今天的升旗仪式，同学们站得笔直！", first.getDynamic_content());
        assertEquals(2, first.getPictureList().size());
        // Praise is kept as the praisers' account names joined by commas.
        assertEquals("student1,master1", first.getPraise());
        assertEquals(3, adapter.getChildrenCount(0));

        // class 1 has six moments: a pull up brings the sixth under the first five
        String page = "get_class_dynamic_list(" + Variables.userInfo.getSession_key() + ",1,";
        pullUp((MomentsExPullToRefreshLv) moments.findViewById(R.id.refresh_lv));
        // The toast tells that the sixth moment was the last; the feed is checked after the
        // background work ends.
        awaitToast(moments.getString(R.string.tips_all_loaded));
        awaitBackgroundWork();
        awaitFeed(moments, 6);
        // The first page must be asked for exactly once, so the pull up asks only for page 1 and
        // does not repeat page 0.
        assertEquals(1, Collections.frequency(stub.calls(), page + "0,5)"));
        assertTrue(stub.calls().contains(page + "1,5)"));
        assertEquals("今天学会了跳绳。", ((Dynamic) adapter.getGroup(5)).getDynamic_content());

        moments.findViewById(R.id.classes).performClick();
        ListView classes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Position 1 in the class dialog is the second class, whose feed holds a single moment.
        classes.performItemClick(null, 1, 1);
        awaitFeed(moments, 1);
        assertEquals("一年级一(2)班", text(moments, R.id.classes));
        await("the class 2 ranking", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(moments, R.id.first_tv).equals("NO.1\t吴敏");
            }
        });

        final String load = "get_class_dynamic_list(" + Variables.userInfo.getSession_key() + ",2,0,5)";
        // The count is taken before the pull, so the reload shows up as exactly one more call for
        // class 2's first page.
        final int loads = Collections.frequency(stub.calls(), load);
        // scrolled back up from the end of class 1's feed
        feed(moments).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(moments, 400);
        await("the reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(stub.calls(), load) == loads + 1;
            }
        });
    }

    @Test
    public void praisePictureCommentReplyAndDeletes() throws Exception {
        final ClassMomentsActivity moments = openMoments("teacher1");
        final DynamicExpandAdapter adapter = adapter(moments);
        // The second moment is already praised by teacher1, so its praise button starts selected.
        assertTrue(group(moments, 1).findViewById(R.id.praise).isSelected());
        // the second moment praised by him: off, on again; the third, praised by nobody yet: on
        final int[] groups = {1, 1, 2};
        final String[] praisers = {"", "teacher1", "teacher1"};
        for (int i = 0; i < groups.length; i++) {
            final int g = groups[i];
            final String expected = praisers[i];
            group(moments, g).findViewById(R.id.praise).performClick();
            await("the praisers " + expected, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ((Dynamic) adapter.getGroup(g)).getPraise().equals(expected);
                }
            });
        }
        // The store keeps d2's praise as a JSON array, the form of the comma-joined string the
        // adapter shows.
        assertEquals("[\"teacher1\"]", stub.store().find("dynamics", "d2").optJSONArray("praise").toString());

        ((GridView) group(moments, 0).findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        ShowPicActivity3 pictures = follow(moments, ShowPicActivity3.class);
        assertEquals("2/2", text(pictures, R.id.head_title));

        // The comment button opens the comment dialog that send fills in; the first moment grows
        // from three comments to four.
        group(moments, 0).findViewById(R.id.comment).performClick();
        send("写得真好");
        awaitReplies(adapter, 4);
        assertEquals("写得真好", ((Dynamic) adapter.getGroup(0)).getChild(3).reply_content);
        // Tapping the commenter's name in comment row 2 writes a reply to master1, and the reply
        // is read back at index 3.
        child(moments, 2).findViewById(R.id.from_name).performClick();
        send("谢谢张老师");
        awaitReplies(adapter, 5);
        Dynamic.Replya reply = ((Dynamic) adapter.getGroup(0)).getChild(3);
        assertEquals("谢谢张老师", reply.reply_content);
        assertEquals("master1", reply.toName);

        // Tapping a comment's text opens a dialog with a delete button, which takes the count back
        // to four.
        child(moments, 3).findViewById(R.id.reply_content).performClick();
        clickInDialog(R.id.delete);
        awaitReplies(adapter, 4);
        // Deleting the whole first moment leaves four moments and removes d1 from the store. The
        // former second moment moves up to group 0, and it has one comment.
        group(moments, 0).findViewById(R.id.delete_dynamic).performClick();
        clickInDialog(R.id.delete);
        awaitFeed(moments, 4);
        assertEquals(null, stub.store().find("dynamics", "d1"));
        assertEquals(1, adapter.getChildrenCount(0));
    }

    @Test
    public void postAMomentWithAPhoto() throws Exception {
        final ClassMomentsActivity moments = openMoments("teacher1");
        ActivityController<SendDynamicActivity> sending = sendScreen(moments);
        SendDynamicActivity send = sending.get();
        // Publishing with no text only raises the content tip and sends nothing.
        click(send, R.id.right_tv);
        assertEquals(send.getString(R.string.tips_export_dynamic_content), ShadowToast.getTextOfLatestToast());

        picture("DCIM/sports.png");
        ((GridView) send.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        pickFromAlbum(send, 1);
        // a photo's cell fills its column of the padded grid
        GridView grid = (GridView) send.findViewById(R.id.gridView);
        shadowOf(Looper.getMainLooper()).idle();
        // The first cell is made by the grid's adapter and compared with the grid's measured
        // column width after the looper runs layout.
        assertEquals(grid.getColumnWidth(), grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture).getLayoutParams().width);
        publish(moments, send, "运动会开始啦", 1);

        // Android destroys the finished screen; the next moment, text only, carries no photo
        sending.pause().stop().destroy();
        publish(moments, sendScreen(moments).get(), "下午大扫除", 0);
    }

    /**
     * The send screen is built from the intent the feed started, and the controller is returned so
     * the caller can later drive its lifecycle.
     */
    private static ActivityController<SendDynamicActivity> sendScreen(ClassMomentsActivity moments) {
        click(moments, R.id.right_rela);
        Intent intent = shadowOf(moments).getNextStartedActivity();
        assertEquals(SendDynamicActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SendDynamicActivity.class, intent).setup();
    }

    /** Writes the text, publishes, and waits for the moment at the top of the feed with that many pictures. */
    private static void publish(final ClassMomentsActivity moments, final SendDynamicActivity send,
                                final String content, int pictures) throws Exception {
        ((EditText) send.findViewById(R.id.sendContent)).setText(content);
        click(send, R.id.right_tv);
        // The screen finishes only after a publish succeeds, so the success toast is read once it
        // is finishing.
        await("the publishing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return send.isFinishing();
            }
        });
        assertEquals(send.getString(R.string.tips_publish_success), ShadowToast.getTextOfLatestToast());
        // Returning to the feed lets it reload, and the new moment must then come first.
        returnTo(moments, send);
        await("the new moment first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Dynamic) adapter(moments).getGroup(0)).getDynamic_content().equals(content);
            }
        });
        assertEquals(pictures, ((Dynamic) adapter(moments).getGroup(0)).getPictureList().size());
    }

    @Test
    public void rankingOpensAStudentsTimeline() throws Exception {
        RewardActivity reward = openRanking();
        ListView ranks = list(reward);
        // The first two list positions are not ranking rows, so the four students sit at positions
        // 2 to 5.
        assertEquals("陈小明", ((Rank) ranks.getItemAtPosition(2)).getName());
        assertEquals("4", ((Rank) ranks.getItemAtPosition(3)).getStar());
        assertEquals("周杰", ((Rank) ranks.getItemAtPosition(5)).getName());
        Star star = timeline(reward, 3, "刘洋").get(0);
        assertEquals("帮助同学", star.getReason());
        assertEquals("4", star.getStar());
        // Only the shape of the date and the hour of the star are checked.
        assertTrue(star.getTime().matches("\\d{4}-\\d{2}-\\d{2} 11:00:00"));

        // the service gone, the ranking and a timeline that failed to load can be pulled again
        stub.stop();
        PullToRefreshListView ranking = (PullToRefreshListView) reward.findViewById(R.id.refresh_lv);
        ranking.setRefreshing();
        ranks.performItemClick(null, 3, 0);
        RewardDetailActivity detail = follow(reward, RewardDetailActivity.class);
        awaitBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        stub = WcfStub.start();
        launch();
        ranking.setRefreshing();
        ((PullToRefreshListView) detail.findViewById(R.id.refresh_lv)).setRefreshing();
        await("the reloads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stub.calls().toString().contains("cc_get_reward_rank(")
                        && stub.calls().toString().contains("cc_reward_timeline(");
            }
        });
    }

    @Test
    public void theServiceRefusesAStudentsReward() throws Exception {
        // The student reaches the reward form like a teacher does; the refusal comes from the
        // service as a toast, and the form stays open.
        HomeActivity home = login(launch(), "student1", "1");
        click(home, R.id.class_news_frala);
        ClassMomentsActivity moments = follow(home, ClassMomentsActivity.class);
        click(moments, R.id.rank_lila);
        RewardActivity reward = follow(moments, RewardActivity.class);
        click(reward, R.id.right_rela);
        SendRewardActivity send = follow(reward, SendRewardActivity.class);
        ListView students = pickStudents(send);
        students.performItemClick(null, 2, 0);
        returnStudents(send, students);
        ((ViewGroup) send.findViewById(R.id.starView)).getChildAt(0).performClick();
        ((EditText) send.findViewById(R.id.content_et)).setText("帮我补习功课");
        click(send, R.id.right_tv);
        awaitToast("只有老师可以奖励学生");
        assertFalse(send.isFinishing());
    }

    @Test
    public void rewardTwoStudentsWithThreeStars() throws Exception {
        RewardActivity reward = openRanking();
        click(reward, R.id.right_rela);
        // The intent is peeked before follow takes it, because receiveResult later needs the same
        // intent.
        Intent toSend = shadowOf(reward).peekNextStartedActivityForResult().intent;
        SendRewardActivity send = follow(reward, SendRewardActivity.class);
        click(send, R.id.right_tv);
        // The checks come in a fixed order: first at least one student, then a star level, then a
        // reason.
        assertEquals("请至少选择一名学生", ShadowToast.getTextOfLatestToast());

        ListView students = pickStudents(send);
        // Positions 1 and 2 are 陈小明 and 刘洋; opening the picker again shows both still selected.
        students.performItemClick(null, 1, 0);
        students.performItemClick(null, 2, 0);
        returnStudents(send, students);
        assertEquals("陈小明,刘洋", text(send, R.id.students));
        students = pickStudents(send);
        assertTrue(((Student) students.getItemAtPosition(1)).isSelect());
        assertTrue(((Student) students.getItemAtPosition(2)).isSelect());
        returnStudents(send, students);
        assertEquals("陈小明,刘洋", text(send, R.id.students));

        click(send, R.id.right_tv);
        assertEquals("请选择奖励星级", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) send.findViewById(R.id.starView)).getChildAt(2).performClick();
        click(send, R.id.right_tv);
        assertEquals("请输入奖励理由", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.content_et)).setText("运动会接力第一");
        click(send, R.id.right_tv);
        awaitToast("发送成功");

        // The reward screen's result code goes back to the ranking, which reloads it. 刘洋 had 4
        // stars and gets 3 more, which makes 7.
        shadowOf(reward).receiveResult(toSend, shadowOf(send).getResultCode(), null);
        final ListView ranks = list(reward);
        await("the new ranking", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Rank) ranks.getItemAtPosition(2)).getStar().equals("8");
            }
        });
        assertEquals("7", ((Rank) ranks.getItemAtPosition(3)).getStar());
        assertEquals("运动会接力第一", timeline(reward, 2, "陈小明").get(0).getReason());
        assertEquals("3", timeline(reward, 3, "刘洋").get(0).getStar());
    }

    private ClassMomentsActivity openMoments(String account) throws Exception {
        HomeActivity home = login(launch(), account, "2");
        click(home, R.id.class_news_frala);
        ClassMomentsActivity moments = follow(home, ClassMomentsActivity.class);
        awaitFeed(moments, 5);
        return moments;
    }

    /**
     * The feed's rows live in the ExpandableListView inside the pull-to-refresh view.
     */
    private static ExpandableListView feed(ClassMomentsActivity moments) {
        return ((MomentsExPullToRefreshLv) moments.findViewById(R.id.refresh_lv)).getRefreshableView();
    }

    private static DynamicExpandAdapter adapter(ClassMomentsActivity moments) {
        return (DynamicExpandAdapter) feed(moments).getExpandableListAdapter();
    }

    private static void awaitFeed(final ClassMomentsActivity moments, final int count) throws Exception {
        await(count + " moments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(moments).getGroupCount() == count;
            }
        });
    }

    /** Class 1's ranking, opened from the feed's ranking row. */
    private RewardActivity openRanking() throws Exception {
        ClassMomentsActivity moments = openMoments("teacher1");
        click(moments, R.id.rank_lila);
        RewardActivity reward = follow(moments, RewardActivity.class);
        final ListView ranks = list(reward);
        await("the ranking", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows that are not ranks, plus class 1's four students.
                return ranks.getCount() == 2 + 4;
            }
        });
        return reward;
    }

    /** Taps the ranking row at the list position and returns the timeline it opens. */
    private static List<Star> timeline(RewardActivity reward, int position, String name) throws Exception {
        list(reward).performItemClick(null, position, 0);
        RewardDetailActivity detail = follow(reward, RewardDetailActivity.class);
        assertEquals(name, text(detail, R.id.head_title));
        final ListView stars = list(detail);
        await("the timeline", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Position 0 is not a star, so the wait needs more than one row and the copy
                // starts at 1.
                return stars.getCount() > 1;
            }
        });
        List<Star> list = new ArrayList<Star>();
        for (int i = 1; i < stars.getCount(); i++) {
            list.add((Star) stars.getItemAtPosition(i));
        }
        return list;
    }

    /** Opens the student list from the reward screen and waits for class 1's four students. */
    private static ListView pickStudents(SendRewardActivity send) throws Exception {
        click(send, R.id.select_stu);
        StudentsActivity picker = follow(send, StudentsActivity.class);
        final ListView students = list(picker);
        await("the students", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One row that is not a student, plus the four students.
                return students.getCount() == 1 + 4;
            }
        });
        return students;
    }

    /** Confirms the student list and hands its result back to the reward screen. */
    private static void returnStudents(SendRewardActivity send, ListView students) {
        // The list's context is the picker activity that holds it.
        StudentsActivity picker = (StudentsActivity) students.getContext();
        click(picker, R.id.right_tv);
        returnTo(send, picker);
    }

    /** A group row of the feed, made by its adapter as the list makes it. */
    private static View group(ClassMomentsActivity moments, int group) {
        // The row is built anew with no view to reuse, so clicks on it reach the adapter's
        // listeners whatever the list has laid out.
        return adapter(moments).getGroupView(group, true, null, feed(moments));
    }

    /** A comment row under the first moment. */
    private static View child(ClassMomentsActivity moments, int child) {
        return adapter(moments).getChildView(0, child, false, null, feed(moments));
    }

    /** Writes in the comment dialog just opened and sends. */
    private static void send(String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment)).setText(content);
        dialog.findViewById(R.id.send).performClick();
    }

    private static void awaitReplies(final DynamicExpandAdapter adapter, final int count) throws Exception {
        await(count + " comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getChildrenCount(0) == count;
            }
        });
    }

    /** Drags the feed down by the given finger distance and lets go, as a user pulls to refresh. */
    private static void pull(ClassMomentsActivity moments, int distance) {
        View lv = moments.findViewById(R.id.refresh_lv);
        long t = SystemClock.uptimeMillis();
        // For a distance of 400 the finger goes 100, 130, 300, 500 and lifts at 500.
        int[] ys = {100, 130, 100 + distance / 2, 100 + distance};
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
        // Idling the main looper runs whatever the release posted, such as starting the refresh.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
