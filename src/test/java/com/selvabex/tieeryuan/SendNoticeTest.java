/*
 * Drives the notice-composing screens end to end under Robolectric, logged in as teacher1: picking
 * receivers, attaching photos and a recording, and sending. Each test reaches the compose screen
 * through openAddNotice. That method builds the outbox and compose activities by hand from the
 * intents started before them, and keeps their controllers in fields so a test can later pause,
 * restart or destroy them. Moves between screens go through the AppCase helpers follow and
 * returnTo. Asynchronous loads are waited for with await rather than asserted at once, and some
 * state is read back from static Variables fields rather than from views.
 */
package com.selvabex.tieeryuan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.selvabex.beans.ReceiveNotice;
import com.selvabex.beans.SendNotice;
import com.selvabex.data.Variables;
import com.selvabex.ui.activity.AddNoticeActivity;
import com.selvabex.ui.activity.AlbumAllActivity;
import com.selvabex.ui.activity.AlbumOneActivity;
import com.selvabex.ui.activity.ContactsActivity;
import com.selvabex.ui.activity.ContactsGroupActivity;
import com.selvabex.ui.activity.ContactsSearchActivity;
import com.selvabex.ui.activity.HomeActivity;
import com.selvabex.ui.activity.InboxActivity;
import com.selvabex.ui.activity.OutboxActivity;
import com.selvabex.ui.activity.RecordActivity;
import com.selvabex.ui.activity.ShowPicActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a notice with receivers from the contacts, photos and a recording. */
public class SendNoticeTest extends AppCase {

    /**
     * Controllers of the outbox and compose screens, set by openAddNotice. JUnit makes a new test
     * instance for each test, so they hold only the current test's screens.
     */
    private ActivityController<OutboxActivity> outbox;
    private ActivityController<AddNoticeActivity> addNotice;

    @Test
    public void receiversArePickedFromTheContacts() throws Exception {
        AddNoticeActivity add = openAddNotice();
        ContactsActivity contacts = contacts(add);
        assertEquals("已选0人", text(contacts, R.id.teaNum));

        click(contacts, R.id.search_tv);
        ContactsSearchActivity search = follow(contacts, ContactsSearchActivity.class);
        ListView found = (ListView) search.findViewById(R.id.listView);
        ((EditText) search.findViewById(R.id.clear_et)).setText("小");
        // The search list filters as the text changes; two contacts match 小.
        assertEquals(2, found.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.clear_et)).setText("zhouj");
        // A lowercase Latin query still finds 周杰, so the search compares more than the displayed
        // characters.
        assertNotNull(rowWith(found, R.id.child_name, "周杰"));
        assertEquals(1, found.getAdapter().getCount());
        // 周杰 is counted as a student, which the student counter shows once the search screen is
        // closed.
        rowWith(found, R.id.child_name, "周杰").findViewById(R.id.select_child_frame).performClick();
        search.finish();
        returnTo(contacts, search);
        assertEquals("已选1人", text(contacts, R.id.stuNum));

        // teachers: a group's check selects all its members
        click(contacts, R.id.first_item);
        ContactsGroupActivity teachers = follow(contacts, ContactsGroupActivity.class);
        ExpandableListView groups = ((PullToRefreshExpandableListView) teachers.findViewById(R.id.ex_refresh_lv)).getRefreshableView();
        // The group's check box ticks every member of 语文组, hence 2/2.
        rowWith(groups, R.id.group_name, "语文组").findViewById(R.id.select_group_frame).performClick();
        assertEquals("2/2", text(rowWith(groups, R.id.group_name, "语文组"), R.id.selected_num));
        click(teachers, R.id.right_tv);
        returnTo(contacts, teachers);
        assertEquals("已选2人", text(contacts, R.id.teaNum));

        // students: a member's check selects one
        click(contacts, R.id.second_item);
        ContactsGroupActivity students = follow(contacts, ContactsGroupActivity.class);
        groups = ((PullToRefreshExpandableListView) students.findViewById(R.id.ex_refresh_lv)).getRefreshableView();
        // Group 0 is expanded first so that its member rows exist in the list and rowWith can find
        // 刘洋.
        groups.expandGroup(0);
        rowWith(groups, R.id.child_name, "刘洋").findViewById(R.id.select_child_frame).performClick();
        // 一(1)班 now shows 2 of its 4 members picked: 刘洋 here and 周杰 from the search. A pick made
        // in the search counts in the group list too.
        assertEquals("2/4", text(rowWith(groups, R.id.group_name, "一(1)班"), R.id.selected_num));
        click(students, R.id.right_tv);
        returnTo(contacts, students);
        assertEquals("已选2人", text(contacts, R.id.stuNum));

        click(contacts, R.id.right_tv);
        returnTo(add, contacts);
        // The compose screen sums both sides: 2 teachers from 语文组 plus 2 students gives 4.
        assertEquals("4", text(add, R.id.selected_num));
    }

    @Test
    public void photosComeFromTheAlbumAndTheCamera() throws Exception {
        // Three pictures in two folders, DCIM holding two and Pictures one; the album screens
        // group them by folder.
        picture("DCIM/a.jpg");
        picture("DCIM/b.jpg");
        picture("Pictures/c.png");
        AddNoticeActivity add = openAddNotice();
        GridView grid = (GridView) add.findViewById(R.id.gridView);
        // With no photo chosen, the grid holds a single cell, the one that adds photos.
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        // Tapping that cell opens a dialog whose album option leads to the one-album screen.
        clickInDialog(R.id.alnum);
        final AlbumOneActivity album = follow(add, AlbumOneActivity.class);
        final GridView pictures = (GridView) album.findViewById(R.id.pic_gridview);
        // The pictures are scanned asynchronously, so the test waits for the count of 3, every
        // picture made above.
        await("the photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictures.getAdapter().getCount() == 3;
            }
        });
        click(album, R.id.head_title);
        AlbumAllActivity albums = follow(album, AlbumAllActivity.class);
        ListView albumList = (ListView) albums.findViewById(R.id.album_listview);
        assertEquals(3, albumList.getAdapter().getCount());
        // Album rows carry the folder name and its picture count, here 2 for a.jpg and b.jpg.
        View dcimRow = rowWith(albumList, R.id.album_name, "DCIM(2)");
        final ImageView cover = (ImageView) dcimRow.findViewById(R.id.album_photo);
        // The cover loads asynchronously; the test waits for it before tapping the row.
        await("the album's cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cover.getDrawable() != null;
            }
        });
        albumList.performItemClick(dcimRow, albumList.getPositionForView(dcimRow), 0);
        returnTo(album, albums);
        // Choosing an album returns to the picture screen with that folder as its title.
        assertEquals("DCIM", text(album, R.id.head_title));
        // Two taps tick the first two pictures of DCIM.
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 0);
        click(album, R.id.right_tv);
        returnTo(add, album);
        // Two photos plus the add cell make 3.
        assertEquals(3, grid.getAdapter().getCount());

        // Position 2 is now the add cell; taking a photo adds one, so the grid reaches 4.
        grid.performItemClick(null, 2, 0);
        takePhoto(add);
        assertEquals(4, grid.getAdapter().getCount());

        // the camera's photo, unticked in the preview, leaves the notice
        grid.performItemClick(null, 2, 0);
        // Position 2 now holds the camera's photo, the third of three, so the preview opens at
        // 3/3.
        ShowPicActivity2 show = follow(add, ShowPicActivity2.class);
        assertEquals("3/3", text(show, R.id.head_title));
        // right_rela unticks the shown photo and left_rela leaves the preview.
        click(show, R.id.right_rela);
        click(show, R.id.left_rela);
        returnTo(add, show);
        assertEquals(3, grid.getAdapter().getCount());
        // The static selectedPhotoList keeps only the two album photos.
        assertEquals(2, Variables.selectedPhotoList.size());
    }

    @Test
    public void aRecordingIsMadeNamedListedDeletedAndChosen() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Record");
        folder.mkdirs();
        // An empty file named 旧录音 gives the recorder list one entry and also takes that name for
        // the naming check below.
        new FileOutputStream(new File(folder, "旧录音.aac")).close();
        AddNoticeActivity add = openAddNotice();
        RecordActivity recorder = recorder(add);
        ListView list = (ListView) recorder.findViewById(R.id.slidelistView);

        // record_tv shows the recording controls. start_pause_tv then starts, pauses and resumes
        // one take, its label reading 继续 while paused and 暂停 while recording.
        click(recorder, R.id.record_tv);
        click(recorder, R.id.start_pause_tv);
        // Idling the main looper advances SystemClock, which the recorder times against: 1000 ms
        // are recorded before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        click(recorder, R.id.start_pause_tv);
        assertEquals("继续", text(recorder, R.id.start_pause_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        click(recorder, R.id.start_pause_tv);
        assertEquals("暂停", text(recorder, R.id.start_pause_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // complete_tv ends the take at 1000 + 500 = 1500 ms and opens the naming dialog.
        click(recorder, R.id.complete_tv);
        Dialog naming = ShadowDialog.getLatestDialog();
        EditText name = (EditText) naming.findViewById(R.id.naming_et);
        // Names are checked in order: an empty one is refused, then one whose file exists, and
        // only a new name saves the take.
        name.setText("");
        naming.findViewById(R.id.ok).performClick();
        assertEquals("录音名字不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("旧录音");
        naming.findViewById(R.id.ok).performClick();
        assertEquals("录音已存在", ShadowToast.getTextOfLatestToast());
        name.setText("春游");
        // Saving as 春游 should leave 44 + 1.5 × 32000 = 48044 bytes; the delta of 0.1 s allows 3200
        // bytes either way.
        naming.findViewById(R.id.ok).performClick();
        // 1.5 s recorded (the pause not counted): a 44-byte header and 16-bit samples at 16 kHz
        assertEquals(1.5, (new File(folder, "春游.aac").length() - 44) / 32000.0, 0.1);

        // Edit mode gives each row a remove control; reduce_iv reveals that row's delete button.
        click(recorder, R.id.edit_tv);
        View old = rowWith(list, R.id.record_name, "旧录音");
        old.findViewById(R.id.reduce_iv).performClick();
        old.findViewById(R.id.delete_record).performClick();
        // Deleting removes both the row and its file, leaving only 春游 below the header.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertFalse(new File(folder, "旧录音.aac").exists());
        click(recorder, R.id.edit_tv);
        // the header above the recordings plays none
        Dialog shown = ShadowDialog.getLatestDialog();
        // Comparing the latest dialog before and after the tap by identity shows that no new
        // dialog opened.
        list.performItemClick(null, 0, 0);
        assertTrue(shown == ShadowDialog.getLatestDialog());

        // what the device's player reads from the file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, "春游.aac").getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        View take = rowWith(list, R.id.record_name, "春游");
        // The row is tapped through its adapter position, which counts the header.
        list.performItemClick(take, list.getPositionForView(take), 0);
        Dialog player = ShadowDialog.getLatestDialog();
        // The player shows whole seconds, so 1500 ms reads as 00:01.
        assertEquals("00:01", text(player.getWindow().getDecorView(), R.id.total_time));
        // select attaches the recording and closes the recorder; its name then shows on the
        // compose screen.
        player.findViewById(R.id.select).performClick();
        returnTo(add, recorder);
        assertEquals("春游", text(add, R.id.record_tvs));
    }

    @Test
    public void aFullNoticeReachesTheReceiversAndTheOutbox() throws Exception {
        picture("DCIM/a.jpg");
        File folder = new File(Environment.getExternalStorageDirectory(), "Record");
        folder.mkdirs();
        FileOutputStream voice = new FileOutputStream(new File(folder, "集合.aac"));
        voice.write(new byte[64]);
        voice.close();
        AddNoticeActivity add = openAddNotice();
        // Sending is validated in order: title, then receivers, then at least one of text, photo
        // or recording. Each step below fixes only the previous complaint.
        click(add, R.id.right_tv);
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.title_et)).setText("春游");
        click(add, R.id.right_tv);
        assertEquals("接收人不能为空", ShadowToast.getTextOfLatestToast());

        ContactsActivity contacts = contacts(add);
        click(contacts, R.id.second_item);
        ContactsGroupActivity students = follow(contacts, ContactsGroupActivity.class);
        ExpandableListView groups = ((PullToRefreshExpandableListView) students.findViewById(R.id.ex_refresh_lv)).getRefreshableView();
        // Ticking 一(1)班's group box picks all four of its students.
        rowWith(groups, R.id.group_name, "一(1)班").findViewById(R.id.select_group_frame).performClick();
        click(students, R.id.right_tv);
        returnTo(contacts, students);
        click(contacts, R.id.right_tv);
        returnTo(add, contacts);
        click(add, R.id.right_tv);
        assertEquals("正文、图片、录音需至少选择一项", ShadowToast.getTextOfLatestToast());

        ((GridView) add.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        pickFromAlbum(add, 1);
        RecordActivity recorder = recorder(add);
        ((ListView) recorder.findViewById(R.id.slidelistView)).performItemClick(null, 1, 0);
        // Position 1, the first row below the header, is 集合, the only recording; its dialog's
        // select attaches it.
        clickInDialog(R.id.select);
        returnTo(add, recorder);
        click(add, R.id.right_tv);
        // The send runs asynchronously: the success toast is awaited, then the compose screen must
        // be finishing.
        awaitToast("发送成功");
        assertTrue(add.isFinishing());
        // stub.calls() holds each service call as text. The expected fragment fixes the session
        // key, the receivers and the title in this order.
        assertTrue(stub.calls().toString(), stub.calls().toString().contains("send_notice(" + Variables.userInfo.getSession_key()
                + ",王老师,u5,u7,u8,u9,陈小明,刘洋,孙丽,周杰,春游,,UEs"));
        // Destroying the compose screen must empty the static photo and student selections.
        addNotice.pause().stop().destroy();
        assertTrue(Variables.selectedPhotoList.isEmpty() && Variables.stuSelectedList.isEmpty());

        // The outbox comes back to the front through restart, as after the user returns to it.
        outbox.pause().stop().restart().start().resume();
        final ListView sent = list(outbox.get());
        // The new notice must appear at position 1 once the list reloads.
        await("the outbox", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.getAdapter().getCount() > 1 && "春游".equals(((SendNotice) sent.getAdapter().getItem(1)).getTitle());
            }
        });

        // a receiver's inbox lists it, its page shows the photo and the recording
        click(userCentre(backToHome()), R.id.out_login_bt);
        // The logout toast is awaited before logging in as student4, whose inbox must list the
        // notice.
        awaitToast("注销成功");
        HomeActivity home = login(backToHome(), "student4", "1");
        click(home, R.id.notice_frala);
        InboxActivity inbox = follow(home, InboxActivity.class);
        final ListView received = list(inbox);
        await("the inbox", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.getAdapter().getCount() > 1 && "春游".equals(((ReceiveNotice) received.getAdapter().getItem(1)).getTitle());
            }
        });
        // Opening the notice starts an activity with a url extra. The test fetches that page
        // itself, and the \\A delimiter makes Scanner return the whole body as one token.
        received.performItemClick(null, 1, 0);
        Intent page = shadowOf(inbox).getNextStartedActivity();
        Scanner in = new Scanner(new URL(page.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A");
        String html = in.next();
        in.close();
        // The page must embed the photo and the recording, both served from stub.url().
        assertTrue(html, html.contains("<img src=\"" + stub.url()) && html.contains("<audio controls src=\"" + stub.url()));
    }

    /** Opens the contacts from the receivers row and waits for both lists of contacts. */
    private static ContactsActivity contacts(AddNoticeActivity add) throws Exception {
        click(add, R.id.receiver_lila);
        ContactsActivity contacts = follow(add, ContactsActivity.class);
        // Both static contact lists fill asynchronously; the screen is ready only once neither is
        // null.
        await("the contacts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Variables.teaContactList != null && Variables.stuContactList != null;
            }
        });
        return contacts;
    }

    /** Opens the recordings from the record row and waits for the two on the device. */
    private static RecordActivity recorder(AddNoticeActivity add) throws Exception {
        click(add, R.id.record_tvs);
        RecordActivity recorder = follow(add, RecordActivity.class);
        final ListView list = (ListView) recorder.findViewById(R.id.slidelistView);
        await("the recordings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count includes the list header, so 2 means one recording on the device,
                // which holds in both tests that call this.
                return list.getAdapter().getCount() == 2;
            }
        });
        return recorder;
    }

    /** Home -> notice tile -> inbox -> "发件箱" -> outbox -> "+" (teacher1 is a notice admin). */
    private AddNoticeActivity openAddNotice() throws Exception {
        // Each test logs in anew as teacher1; the inbox's right_tv opens the outbox.
        HomeActivity home = login(launch(), "teacher1", "2");
        click(home, R.id.notice_frala);
        InboxActivity inbox = follow(home, InboxActivity.class);
        click(inbox, R.id.right_tv);
        // Robolectric only records a started intent. Each next screen is built from that intent
        // and set up here, and its controller is kept for later lifecycle calls.
        outbox = Robolectric.buildActivity(OutboxActivity.class, shadowOf(inbox).getNextStartedActivity()).setup();
        click(outbox.get(), R.id.right_rela);
        addNotice = Robolectric.buildActivity(AddNoticeActivity.class, shadowOf(outbox.get()).getNextStartedActivity()).setup();
        return addNotice.get();
    }
}
