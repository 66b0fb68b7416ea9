/*
 * Tests the news-admin screens: publishing a news item with an album photo and a camera photo, the
 * refusal for a teacher without the publishing right, and managing column and class news both in
 * AdminNewsActivity with AdminNewsListActivity and in ManageNewsActivity. openFromUserCentre logs
 * in through loggedIn, which waits for the global admin menu lists, then opens the user centre and
 * follows a link. editText makes a round trip through EditTextActivity, and openColumn waits for
 * the current tab's column list and follows a column found by indexOf. The selected photos live in
 * the global Variables.selectedPhotoList. The results are checked against the stub store's news
 * rows and its recorded calls.
 */
package com.selvabex.tieeryuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selvabex.beans.NewsMenu;
import com.selvabex.c.swipe.SwipeLayout;
import com.selvabex.c.view.XListView;
import com.selvabex.data.Variables;
import com.selvabex.ui.activity.AdminNewsActivity;
import com.selvabex.ui.activity.AdminNewsListActivity;
import com.selvabex.ui.activity.EditTextActivity;
import com.selvabex.ui.activity.HomeActivity;
import com.selvabex.ui.activity.ManageNewsActivity;
import com.selvabex.ui.activity.NewsDetailActivity;
import com.selvabex.ui.activity.UploadNewsActivity;
import com.selvabex.ui.activity.UserCenterActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News administration: publishing school news with photos, managing the admin's columns. */
public class NewsAdminTest extends AppCase {

    @Test
    public void publishNewsWithPhotos() throws Exception {
        // teacher1 is allowed to publish; teacher2 in the next test gets the same form but not the
        // right.
        UploadNewsActivity upload = openFromUserCentre("teacher1", R.id.upload_news, UploadNewsActivity.class);
        // The title is validated before the body: an empty form fails on the title, and a titled
        // one fails on the missing text or picture.
        click(upload, R.id.upload_news);
        awaitToast("请添加标题");

        editText(upload, R.id.title_edit_bt, "运动会开幕");
        assertEquals("运动会开幕", text(upload, R.id.title_edit_bt));
        click(upload, R.id.upload_news);
        awaitToast("请添加正文或图片");

        // a picture from the album
        picture("DCIM/track.png");
        // add_pic is tapped once for each source; after the album pick and the camera shot, the
        // global list holds two photos.
        click(upload, R.id.add_pic);
        pickFromAlbum(upload, 1);

        // a picture from the camera
        click(upload, R.id.add_pic);
        // The file of the shot is kept so the test can check that deleting the picture also
        // removes the file.
        File shot = takePhoto(upload);
        assertEquals(2, Variables.selectedPhotoList.size());

        // the album picture gets a description
        ListView photos = (ListView) upload.findViewById(R.id.pic_listview);
        // Tapping row 0 opens the description editor with position extra 0, so the caption goes to
        // the first selected photo, the album one.
        photos.performItemClick(null, 0, 0);
        EditTextActivity desp = follow(upload, EditTextActivity.class);
        assertEquals(0, desp.getIntent().getIntExtra("position", -1));
        ((EditText) desp.findViewById(R.id.edittext)).setText("百米赛跑");
        click(desp, R.id.right_tv);
        returnTo(upload, desp);
        // The caption comes back through returnTo and is stored on the photo in the global list.
        assertEquals("百米赛跑", Variables.selectedPhotoList.get(0).getDescription());

        // in edit mode the camera picture is slid open and deleted, its file with it
        click(upload, R.id.right_tv);
        View row = photos.getAdapter().getView(1, null, photos);
        row.findViewById(R.id.reduce_iv).performClick();
        row.findViewById(R.id.delete_pic).performClick();
        assertEquals(1, Variables.selectedPhotoList.size());
        assertFalse(shot.exists());

        editText(upload, R.id.content_edit_bt, "今天上午运动会开幕。");
        click(upload, R.id.upload_news);
        // Publishing opens a dialog of columns: the first tap chooses a column, the second one of
        // its sub-columns, and the stored item carries that sub-column's code.
        ListView columns = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        columns.performItemClick(null, indexOf(columns, "教学科研"), 0);
        columns.performItemClick(null, indexOf(columns, "教研动态"), 0);
        awaitToast("发布成功");
        JSONObject news = titled("news", "运动会开幕");
        assertEquals("020401", news.optString("column"));
        assertEquals("0", news.optString("status"));
        assertEquals("今天上午运动会开幕。", news.optString("content"));
        // Only one picture and its caption are saved, because the camera picture was deleted
        // before publishing.
        assertEquals(1, news.getJSONArray("pictures").length());
        assertEquals("百米赛跑", news.getJSONArray("captions").getString(0));
    }

    @Test
    public void publishingNeedsTheRight() throws Exception {
        UploadNewsActivity upload = openFromUserCentre("teacher2", R.id.upload_news, UploadNewsActivity.class);
        editText(upload, R.id.title_edit_bt, "标题");
        editText(upload, R.id.content_edit_bt, "正文");
        click(upload, R.id.upload_news);
        // Both fields pass validation, so the refusal comes from the publishing right.
        awaitToast("您没有上传新闻的权限");
    }

    @Test
    public void manageTheNewsOfTheColumns() throws Exception {
        AdminNewsActivity admin = openFromUserCentre("teacher1", R.id.manage_news, AdminNewsActivity.class);
        AdminNewsListActivity news = openColumn(admin, "学校新闻");
        final XListView list = (XListView) news.findViewById(R.id.refresh_lv);
        // The first page holds ten rows.
        awaitRows(list, 10);
        // The footer is the adapter's last position, and its first child loads the next page;
        // thirteen rows means the second page added three.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.getChildAt(0).performClick();
        awaitRows(list, 13);
        awaitToast("全部新闻加载完成");
        long time = System.currentTimeMillis();
        // A down, a 600-pixel move and an up with one shared timestamp make a pull-down gesture
        // that starts a refresh.
        list.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 0, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 600, 0));
        // while the refresh runs, the list shows the rows that a tap looks up: none yet
        assertEquals(0, rows(list));
        // After the refresh the list is back to the first page of ten.
        awaitRows(list, 10);

        // a tap opens the news; the first row's status button withdraws it, the second row's delete removes it
        list.performItemClick(null, 1, 0);
        // The tap starts NewsDetailActivity with the news id n1 and a detail URL built from the
        // stub's base URL.
        Intent detail = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("n1", detail.getStringExtra("newsId"));
        assertEquals(stub.url() + "news/n1.html", detail.getStringExtra("newsUrl"));
        // the tapped row's swipe closes, whichever row the list made last
        View first = rowView(list, 0);
        assertEquals("禁止", text(first, R.id.no));
        SwipeLayout swipe = (SwipeLayout) first.findViewById(R.id.swipe);
        swipe.open(false);
        assertTrue(swipe.isOpen());
        // Building row 1 after row 0 makes row 1 the view the list created last; row 0's button
        // must still close row 0's own swipe.
        rowView(list, 1);
        // On a released item the no button reads as withdraw; clicking it flips the label and
        // stores status 0.
        first.findViewById(R.id.no).performClick();
        assertFalse(swipe.isOpen());
        awaitRowText(list, 0, R.id.no, "发布");
        assertEquals("0", stub.store().find("news", "n1").optString("status"));
        // The yes button deletes n2, so row 1 shows the item that came after it.
        rowButton(list, 1, R.id.yes, null).performClick();
        awaitRowText(list, 1, R.id.item_title, "我校学生在市数学竞赛中获奖");
        assertNull(stub.store().find("news", "n2"));
        footer.getChildAt(0).performClick();
        // Loading more after the delete gives twelve rows, one fewer than the thirteen before.
        awaitRows(list, 12);
        // Row 11 is n13, whose label shows it is withdrawn; clicking releases it (status 1), and
        // the list then shows ten rows again.
        rowButton(list, 11, R.id.no, "发布").performClick();
        awaitRows(list, 10);
        assertEquals("1", stub.store().find("news", "n13").optString("status"));

        // the class tab lists the admin's classes; a class opens its columns' news
        ((ViewGroup) admin.findViewById(R.id.menuLayout)).getChildAt(1).performClick();
        AdminNewsListActivity classNews = openColumn(admin, "一年级一(1)班");
        awaitRows((XListView) classNews.findViewById(R.id.refresh_lv), 5);
        assertTrue(stub.calls().toString(), stub.calls().contains("getclassNews(" + Variables.userInfo.getSession_key() + ",*1,0,10,)"));
    }

    @Test
    public void theSecondManageScreenWorksWhenStarted() throws Exception {
        HomeActivity home = loggedIn("teacher1");
        // buildActivity(...).setup() takes the screen straight to resumed from an Intent, without
        // going through the user centre.
        ManageNewsActivity manage = Robolectric.buildActivity(ManageNewsActivity.class,
                new Intent(home, ManageNewsActivity.class)).setup().get();
        ListView menus = (ListView) manage.findViewById(R.id.menu_list);
        ListView list = list(manage);
        awaitRows(list, 10);
        assertEquals(Variables.adminSchoolMenuList.size(), menus.getAdapter().getCount());
        // On start the screen lists the menus from the global admin list and fetches the first
        // column, 0201.
        assertTrue(stub.calls().contains("getAdmNews(" + Variables.userInfo.getSession_key() + ",0201,0,10,)"));

        menus.performItemClick(null, indexOf(menus, "校园活动"), 0);
        awaitRows(list, 3);
        // forbid_tv toggles between the two labels, and each click waits until the row shows the
        // new one.
        rowButton(list, 0, R.id.forbid_tv, "禁止").performClick();
        awaitRowText(list, 0, R.id.forbid_tv, "发布");
        rowButton(list, 0, R.id.forbid_tv, "发布").performClick();
        awaitRowText(list, 0, R.id.forbid_tv, "禁止");
        // Deleting row 0 leaves two rows and removes n14 from the store.
        rowButton(list, 0, R.id.delete_tv, null).performClick();
        awaitRows(list, 2);
        assertNull(stub.store().find("news", "n14"));

        ViewGroup tabs = (ViewGroup) manage.findViewById(R.id.menuLayout);
        tabs.getChildAt(1).performClick();
        awaitRows(list, 5);
        assertEquals(2, menus.getAdapter().getCount());
        assertTrue(stub.calls().contains("getclassNews(" + Variables.userInfo.getSession_key() + ",*1,0,10,)"));
        tabs.getChildAt(0).performClick();
        awaitRows(list, 10);
        // Going back to the school tab fetches column 0201 again rather than reusing the first
        // result, so the same call is recorded twice.
        assertEquals(2, Collections.frequency(stub.calls(), "getAdmNews(" + Variables.userInfo.getSession_key() + ",0201,0,10,)"));
    }

    @Test
    public void classNewsShowWithoutSchoolColumns() throws Exception {
        // teacher3's school column has gone: no school columns are left, his class's still are
        stub.store().find("users", "u14").put("newsAdmin", new JSONArray().put("99"));
        HomeActivity home = loggedIn("teacher3");
        ManageNewsActivity manage = Robolectric.buildActivity(ManageNewsActivity.class,
                new Intent(home, ManageNewsActivity.class)).setup().get();
        assertEquals("您没有管理此栏目的权限", text(manage, R.id.loading_tv));
        ((ViewGroup) manage.findViewById(R.id.menuLayout)).getChildAt(1).performClick();
        // Idling runs the work that the tab click posted before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        awaitRows(list(manage), 2);
    }

    /** Taps the column of that name in the admin screen's current tab and opens its news. */
    private AdminNewsListActivity openColumn(final Activity admin, String name) throws Exception {
        // The one-element array lets the anonymous Callable hand the found list back, since it can
        // only capture final locals.
        final ListView[] menus = new ListView[1];
        await("the columns", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                menus[0] = list(admin);
                // The wait goes on until the adapter exists and holds more than one item.
                return menus[0].getAdapter() != null && menus[0].getAdapter().getCount() > 1;
            }
        });
        ListView list = menus[0];
        // indexOf fails the test with an AssertionError when no column has that name.
        int position = indexOf(list, name);
        list.performItemClick(null, position, 0);
        return follow(admin, AdminNewsListActivity.class);
    }

    /** A button of the row of the admin news list, after checking the row's button text. */
    private static View rowButton(ListView list, int row, int button, String text) {
        View view = rowView(list, row);
        // A null text skips the label check and returns the button as it is.
        if (text != null) {
            assertEquals(text, text(view, button));
        }
        return view.findViewById(button);
    }

    /**
     * Scans the adapter in order and returns the first NewsMenu whose getPrograma_name matches;
     * any item that is not a NewsMenu is skipped.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NewsMenu && name.equals(((NewsMenu) item).getPrograma_name())) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Logs the teacher in and waits for the admin menus that the login fetches. */
    private HomeActivity loggedIn(String account) throws Exception {
        HomeActivity home = login(launch(), account, "2");
        await("the admin menus", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both global lists must be non-null, because the school columns and the class
                // columns are read from them.
                return Variables.adminSchoolMenuList != null && Variables.adminGradeList != null;
            }
        });
        return home;
    }

    /** Opens the user centre of the account (a teacher) and follows the link given. */
    private <T extends Activity> T openFromUserCentre(String account, int link, Class<T> expected) throws Exception {
        UserCenterActivity centre = userCentre(loggedIn(account));
        click(centre, link);
        return follow(centre, expected);
    }

    /** Edits a text row through EditTextActivity and hands its answer back. */
    private void editText(Activity from, int row, String text) {
        // Tapping the row opens EditTextActivity; right_tv confirms, and returnTo delivers the
        // result to the calling screen.
        click(from, row);
        EditTextActivity edit = follow(from, EditTextActivity.class);
        ((EditText) edit.findViewById(R.id.edittext)).setText(text);
        click(edit, R.id.right_tv);
        returnTo(from, edit);
    }
}
