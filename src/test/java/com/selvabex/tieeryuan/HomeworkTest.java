/*
 * Robolectric tests for the homework screens. They cover a student's daily list and its calendar,
 * the detail page with pictures and a recording, and a teacher adding homework for a class. They
 * also cover a class master reviewing, withdrawing and deleting homework, and a user restored
 * after a restart. Screens are reached by tapping and following the started intents. Rows load
 * asynchronously and are awaited by their course title, and both the views and the stub server's
 * calls and stored records are checked. Private helpers restart the app either with the stored
 * user or with a new login.
 */
package com.selvabex.tieeryuan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvabex.cache.cache.DbManager;
import com.selvabex.calendar.CustomDate;
import com.selvabex.data.Variables;
import com.selvabex.ui.activity.AddHomeworkActivity;
import com.selvabex.ui.activity.CalendarActivity;
import com.selvabex.ui.activity.ClassSelectActivity;
import com.selvabex.ui.activity.HomeActivity;
import com.selvabex.ui.activity.HomeworkAdminActivity;
import com.selvabex.ui.activity.HomeworkDetailActivity;
import com.selvabex.ui.activity.HomeworkListActivity;
import com.selvabex.ui.activity.RecordActivity;
import com.selvabex.ui.activity.ShowPicActivity3;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day's homework, its detail, adding homework for classes and its review. */
public class HomeworkTest extends AppCase {

    @Test
    public void aStudentsDayMovesByDayAndByCalendar() throws Exception {
        HomeActivity home = login(launch(), "student1", "1");
        click(home, R.id.homework_frala);
        HomeworkListActivity list = follow(home, HomeworkListActivity.class);
        String sk = Variables.userInfo.getSession_key();
        // A new CustomDate holds today, and its toString is both the header text and the date
        // argument of the recorded request.
        CustomDate day = new CustomDate();
        assertEquals(day.toString(), text(list, R.id.tvCurrentMonth));
        // For a student both the add and the review buttons are gone.
        assertEquals(View.GONE, list.findViewById(R.id.right_rela).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.right_tv).getVisibility());
        View released = row(list, "语文：背诵古诗《春晓》");
        assertEquals("一(1)班", text(released, R.id.admin_name));
        // Released homework shows the permit icon. Homework still awaiting release has a grey
        // title and an invisible icon instead.
        assertEquals(View.VISIBLE, released.findViewById(R.id.permit_iv).getVisibility());
        View waiting = row(list, "数学：练习册第12页");
        assertEquals(Color.parseColor("#a3a3a3"), ((TextView) waiting.findViewById(R.id.course_name)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, waiting.findViewById(R.id.permit_iv).getVisibility());
        assertTrue(stub.calls().contains("homework_stu_info(" + sk + "," + day + ")"));

        // Moving forward from today must neither change the date nor make a request, so the call
        // count is compared before and after.
        int calls = stub.calls().size();
        click(list, R.id.btnNextMonth);
        assertEquals(day.toString(), text(list, R.id.tvCurrentMonth));
        assertEquals(calls, stub.calls().size());

        click(list, R.id.btnPreMonth);
        // Going back one day moves the header a day earlier and loads that day's homework.
        day.decreaseDay();
        assertEquals(day.toString(), text(list, R.id.tvCurrentMonth));
        row(list, "英语：单词听写");

        click(list, R.id.tvCurrentMonth);
        Intent pick = shadowOf(list).getNextStartedActivity();
        // Tapping the date opens the calendar with the current day as its date extra.
        assertEquals(day, pick.getSerializableExtra("date"));
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, pick).setup().get();
        // The day before is picked. If it lies in the previous month, the calendar is paged back
        // once.
        day.decreaseDay();
        if (!text(calendar, R.id.tvCurrentMonth).equals(day.getYear() + "年" + day.getMonth() + "月")) {
            click(calendar, R.id.btnPreMonth);
        }
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(day.getYear(), day.getMonth() - 1, 1);
        // The grid position is the weekday offset of the month's first day, with Sunday as 0, plus
        // the day minus one. For a month starting on a Wednesday the offset is 3, so day 10 is
        // position 12.
        int position = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.getDay() - 1;
        GridView days = (GridView) calendar.findViewById(R.id.gridview);
        days.performItemClick(null, position, position);
        // returnTo hands the calendar's pick back to the list, which then loads that day and
        // records the matching request.
        returnTo(list, calendar);
        assertEquals(day.toString(), text(list, R.id.tvCurrentMonth));
        row(list, "科学：观察日记");
        assertTrue(stub.calls().contains("homework_stu_info(" + sk + "," + day + ")"));
    }

    @Test
    public void detailShowsPicturesAndPlaysTheRecording() throws Exception {
        final String voice = stub.url() + "files/voice.aac";
        // h1 gets a voice URL in the stub's store before the detail screen loads it.
        stub.store().find("homework", "h1").put("voice", voice);
        // Registering media info with a 60000 ms duration lets the shadow player prepare this
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // The create listener captures the player the detail screen builds, so its state can be
        // checked later.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = mediaPlayer;
            }
        });
        HomeActivity home = login(launch(), "student1", "1");
        click(home, R.id.homework_frala);
        HomeworkListActivity list = follow(home, HomeworkListActivity.class);
        View item = row(list, "语文：背诵古诗《春晓》");
        ListView lv = list(list);
        // The position comes from the list view itself, so any header rows are counted.
        int position = lv.getPositionForView(item);
        lv.performItemClick(item, position, position);
        Intent open = shadowOf(list).getNextStartedActivity();
        ActivityController<HomeworkDetailActivity> controller = Robolectric.buildActivity(HomeworkDetailActivity.class, open).setup();
        HomeworkDetailActivity detail = controller.get();
        assertEquals("王老师", text(detail, R.id.resource));
        assertEquals("语文：背诵古诗《春晓》", text(detail, R.id.title));
        assertEquals("一(1)班", text(detail, R.id.classes));
        assertEquals("背诵并默写古诗《春晓》。", text(detail, R.id.content));
        // The date text begins with today's date, followed by whatever time the screen appends.
        assertTrue(text(detail, R.id.date).startsWith(new CustomDate().toString()));

        GridView pictures = (GridView) detail.findViewById(R.id.gridView);
        assertEquals(2, pictures.getAdapter().getCount());
        // Tapping the second of the two pictures opens the viewer at "2/2", with the full list of
        // picture URLs passed along.
        pictures.performItemClick(null, 1, 1);
        ShowPicActivity3 show = follow(detail, ShowPicActivity3.class);
        assertEquals("2/2", text(show, R.id.head_title));
        assertEquals(stub.url() + "img/hw_h1b.png", show.getIntent().getStringArrayListExtra("pathList").get(1));

        assertEquals(View.VISIBLE, detail.findViewById(R.id.record).getVisibility());
        click(detail, R.id.record);
        await("the recording to play", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player[0] != null && shadowOf(player[0]).getState() == ShadowMediaPlayer.State.STARTED;
            }
        });
        click(detail, R.id.left_rela);
        // Leaving the screen and destroying it must end the player, which the shadow reports as
        // END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void aTeacherAddsHomeworkWithAPhotoAndARecording() throws Exception {
        // A picture is placed in the album beforehand so the later album pick has something to
        // choose.
        picture("DCIM/board.png");
        HomeActivity home = login(launch(), "teacher1", "2");
        click(home, R.id.homework_frala);
        ActivityController<HomeworkListActivity> lists = Robolectric.buildActivity(HomeworkListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        HomeworkListActivity list = lists.get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.right_rela).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.right_tv).getVisibility());
        click(list, R.id.right_rela);
        AddHomeworkActivity add = follow(list, AddHomeworkActivity.class);
        // Sending is refused first for a missing title and then for a missing class, each with its
        // own toast.
        click(add, R.id.right_tv);
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.title_et)).setText("语文：朗读课文");
        click(add, R.id.right_tv);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());

        click(add, R.id.receiver_lila);
        final ClassSelectActivity classes = follow(add, ClassSelectActivity.class);
        final ListView grades = (ListView) classes.findViewById(R.id.listView);
        await("the grades", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowWith(grades, R.id.grade_tv, "一年级") != null;
            }
        });
        // The class cell sits inside the grid of the grade's row, so the grade row is found first
        // and then 一(1)班 within it.
        rowWith((GridView) rowWith(grades, R.id.grade_tv, "一年级").findViewById(R.id.gridView), R.id.class_tv, "一(1)班").performClick();
        click(classes, R.id.right_tv);
        // The selection result is delivered by hand, using the select screen's own intent to match
        // the request.
        shadowOf(add).receiveResult(classes.getIntent(), Activity.RESULT_OK, null);
        assertEquals("已选1个", text(add, R.id.selected_num));

        GridView photos = (GridView) add.findViewById(R.id.gridView);
        // The last cell of the photo grid is the add-photo cell.
        photos.performItemClick(null, photos.getAdapter().getCount() - 1, 0);
        pickFromAlbum(add, 1);

        click(add, R.id.record_tvs);
        RecordActivity record = follow(add, RecordActivity.class);
        click(record, R.id.record_tv);
        click(record, R.id.start_pause_tv);
        // A real pause gives the recording a non-zero length before it is completed.
        Thread.sleep(300);
        click(record, R.id.complete_tv);
        await("the naming dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null;
            }
        });
        clickInDialog(R.id.ok);
        ((ListView) record.findViewById(R.id.slidelistView)).performItemClick(null, 1, 1);
        clickInDialog(R.id.select);
        returnTo(add, record);

        ((EditText) add.findViewById(R.id.content_et)).setText("朗读第六课三遍。");
        click(add, R.id.right_tv);
        awaitToast("发送成功");
        assertTrue(add.isFinishing());
        // The stored record must have class "1", the flag 否, one picture, and a voice file
        // uploaded under the stub's files/ path.
        JSONObject sent = titled("homework", "语文：朗读课文");
        assertEquals("1", sent.getString("classId"));
        assertEquals("否", sent.getString("issumbit"));
        assertEquals(1, sent.getJSONArray("pictures").length());
        assertTrue(sent.getString("voice").startsWith(stub.url() + "files/"));

        // Pausing and resuming reloads the list, where the new homework shows the grey pending
        // title.
        lists.pause().resume();
        assertEquals(Color.parseColor("#a3a3a3"),
                ((TextView) row(list, "语文：朗读课文").findViewById(R.id.course_name)).getCurrentTextColor());

        // The record is marked released directly in the store, so the student who logs in next
        // sees it with the permit icon.
        sent.put("issumbit", "是");
        home = restartAs("student1", "1");
        click(home, R.id.homework_frala);
        list = follow(home, HomeworkListActivity.class);
        assertEquals(View.VISIBLE, row(list, "语文：朗读课文").findViewById(R.id.permit_iv).getVisibility());
    }

    @Test
    public void aClassMasterReleasesWithdrawsAndDeletes() throws Exception {
        // Seven copies of h1 dated today at 00:00:00 to 00:00:06 push the master's list past one
        // page of ten, so 科学：观察日记 only arrives on the second page.
        for (int i = 0; i < 7; i++) {
            stub.store().table("homework").add(new JSONObject(stub.store().find("homework", "h1").toString())
                    .put("id", "h" + (10 + i)).put("title", "练习" + i).put("time", stub.store().today() + " 00:00:0" + i));
        }
        HomeActivity home = login(launch(), "master1", "2");
        click(home, R.id.homework_frala);
        HomeworkListActivity list = follow(home, HomeworkListActivity.class);
        assertEquals("审核", text(list, R.id.right_tv));
        assertEquals(View.VISIBLE, list.findViewById(R.id.right_rela).getVisibility());
        click(list, R.id.right_tv);
        HomeworkAdminActivity admin = follow(list, HomeworkAdminActivity.class);
        assertEquals("待审核", stateOf(admin, "数学：练习册第12页"));
        assertEquals("已发布", stateOf(admin, "语文：背诵古诗《春晓》"));
        // The first page request carries an empty second argument, page 0 and size 10.
        assertTrue(stub.calls().contains("homework_my_list(" + Variables.userInfo.getSession_key() + ",,0,10)"));

        AuditorWorkActivity work = open(admin, "数学：练习册第12页");
        assertEquals("审核", text(work, R.id.right_tv));
        assertEquals("一(1)班", text(work, R.id.work_class));
        assertEquals("完成练习册第12页全部习题。", text(work, R.id.work_details));
        // The review button toggles: first it approves, then the same button reads 已通过 and
        // withdraws. After each action the work screen starts a fresh admin list.
        click(work, R.id.right_tv);
        awaitToast("已通过");
        admin = follow(work, HomeworkAdminActivity.class);
        assertEquals("已发布", stateOf(admin, "数学：练习册第12页"));

        work = open(admin, "数学：练习册第12页");
        assertEquals("已通过", text(work, R.id.right_tv));
        click(work, R.id.right_tv);
        awaitToast("成功却换");
        admin = follow(work, HomeworkAdminActivity.class);
        assertEquals("待审核", stateOf(admin, "数学：练习册第12页"));

        assertNull(rowWith(list(admin), R.id.course_name, "科学：观察日记"));
        pullUp((PullToRefreshListView) admin.findViewById(R.id.refresh_lv));
        work = open(admin, "科学：观察日记");
        // The second page is requested as page 1, not as an item offset.
        assertTrue(stub.calls().contains("homework_my_list(" + Variables.userInfo.getSession_key() + ",,1,10)"));
        click(work, R.id.delete_btn);
        awaitToast("已删除");
        // Deleting removes h6 from the store, and the admin list that opens afterwards still
        // loads.
        assertNull(stub.store().find("homework", "h6"));
        stateOf(follow(work, HomeworkAdminActivity.class), "数学：练习册第12页");
    }

    @Test
    public void aRestoredUserKeepsWhatTheLoginGaveIt() throws Exception {
        login(launch(), "master1", "2");
        // After the restart the master keeps the teacher type and the review button that the login
        // gave it.
        HomeActivity home = restart("master1");
        click(home, R.id.homework_frala);
        HomeworkListActivity list = follow(home, HomeworkListActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.right_tv).getVisibility());
        assertEquals("审核", text(list, R.id.right_tv));
        assertEquals("类    型：\t教师", text(userCentre(home), R.id.user_type));

        // Switching to student1 stores that user, so the next restart restores a student without
        // the add button.
        restartAs("student1", "1");
        home = restart("student1");
        click(home, R.id.homework_frala);
        list = follow(home, HomeworkListActivity.class);
        assertEquals(View.GONE, list.findViewById(R.id.right_rela).getVisibility());
        assertEquals("类    型：\t学生", text(userCentre(home), R.id.user_type));
    }

    /** A new start of the app once the user is stored: Home restores it from the database. */
    private HomeActivity restart(String account) throws Exception {
        // The database must already hold the user before the restart, or there is nothing to
        // restore.
        awaitStoredUser(account);
        HomeActivity home = restart();
        await("the restored user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Variables.userInfo != null;
            }
        });
        return home;
    }

    /** Another user logs in on a fresh start. */
    private HomeActivity restartAs(String account, String userType) throws Exception {
        // Home is torn down and both the in-memory and the stored user are cleared, so the next
        // launch has to log in.
        homeController.pause().stop().destroy();
        Variables.userInfo = null;
        DbManager.getInstance(RuntimeEnvironment.getApplication()).clearUserInfo();
        return login(launch(), account, userType);
    }

    private static String stateOf(HomeworkAdminActivity admin, String title) throws Exception {
        return text(row(admin, title), R.id.state_tv);
    }

    private static AuditorWorkActivity open(HomeworkAdminActivity admin, String title) throws Exception {
        View item = row(admin, title);
        ListView lv = list(admin);
        int position = lv.getPositionForView(item);
        lv.performItemClick(item, position, position);
        return follow(admin, AuditorWorkActivity.class);
    }

    /** The laid-out row of the screen's homework list whose title reads {@code title}, once loaded. */
    private static View row(Activity screen, final String title) throws Exception {
        final ListView lv = list(screen);
        final View[] found = new View[1];
        // Rows arrive asynchronously. The one-element array lets the callable hand the found row
        // back to the caller.
        await("the homework " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = rowWith(lv, R.id.course_name, title);
                return found[0] != null;
            }
        });
        return found[0];
    }
}
