package com.selvabex.tieeryuan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvabex.beans.Photo;
import com.selvabex.cache.cache.DbManager;
import com.selvabex.cache.cache.LoginCache;
import com.selvabex.data.Variables;
import com.selvabex.jpush.JpushSaveService;
import com.selvabex.tools.InitUtils;
import com.selvabex.ui.activity.AdminNewsActivity;
import com.selvabex.ui.activity.AlbumOneActivity;
import com.selvabex.ui.activity.FavoriteNewsActivity;
import com.selvabex.ui.activity.HomeActivity;
import com.selvabex.ui.activity.LoginActivity;
import com.selvabex.ui.activity.ManageCommentActivity;
import com.selvabex.ui.activity.UploadNewsActivity;
import com.selvabex.ui.activity.UserCenterActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the stored login, Home's greeting and badge, the user centre, the head picture, log out. */
public class LoginTest extends AppCase {

    @Test
    public void logInSendsThePushIdAndGreetsTheUser() throws Exception {
        HomeActivity home = launch();
        // The push service started at launch runs before any login, so a registration id exists;
        // the login call checked below must carry it, and the id is asserted non-empty.
        runPushService();
        click(home, R.id.head_pic);
        final LoginActivity login = follow(home, LoginActivity.class);
        // The account is checked before the password: with both empty, only the account toast
        // shows.
        click(login, R.id.login_bt);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.account)).setText("teacher1");
        click(login, R.id.login_bt);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.passwor)).setText("654321");
        click(login, R.id.login_bt);
        // The user type is picked in a dialog after the login button is pressed; a wrong password
        // keeps the login screen open.
        clickInDialog(R.id.teacher_tv);
        awaitToast("密码错误");
        assertFalse(login.isFinishing());

        home = login(home, "teacher1", "2");
        assertTrue(ShadowToast.showedToast("登录成功"));
        String pushId = JPushInterface.getRegistrationID(home);
        assertFalse(pushId.isEmpty());
        // The login call carries the account, password, type, push id and the literal "and", in
        // that order.
        assertTrue(stub.calls().contains("login(teacher1,123456,2," + pushId + ",and)"));
        // the account and type are kept, the password is not
        assertArrayEquals(new String[]{"teacher1", "", "2"}, LoginCache.getLoginInfo(home));
        awaitStoredUser("teacher1");
        // 48 is the expected intrinsic width of the round head picture.
        awaitHome(home, "王老师,欢迎您!", 48);
        // his newest notice (m3) is unread
        awaitBadge(home, View.VISIBLE);
    }

    @Test
    public void aNewStartRestoresTheStoredUserAndShowsTheUnreadBadge() throws Exception {
        login(launch(), "teacher1", "2");
        awaitStoredUser("teacher1");
        // Counted after the first login so the check at the end can show that the restart and the
        // head-picture update never log in again.
        int logins = countCalls("login(");

        HomeActivity home = restart();
        awaitHome(home, "王老师,欢迎您!", 48);
        awaitBadge(home, View.VISIBLE);

        // his newest notice (m3) read: the next head-picture update hides the badge
        JSONArray receivers = stub.store().find("notices", "m3").getJSONArray("receivers");
        // Only u1's receiver entry on m3 is marked read; other receivers keep their state.
        for (int i = 0; i < receivers.length(); i++) {
            JSONObject r = receivers.getJSONObject(i);
            if (r.getString("id").equals("u1")) {
                r.put("state", "1");
            }
        }
        // Home came to the front again twice: one head-picture update still asks once
        backToHome();
        backToHome();
        // Background work from the two returns must finish before the baseline is taken, or it
        // would be counted as the update's ask.
        awaitBackgroundWork();
        int asks = countCalls("receive_notice_list(");
        InitUtils.homeHeadPic(home);
        awaitBadge(home, View.GONE);
        awaitBackgroundWork();
        // A single homeHeadPic call adds exactly one notice-list request.
        assertEquals(asks + 1, countCalls("receive_notice_list("));
        assertEquals(logins, countCalls("login("));
    }

    @Test
    public void userCentreShowsTheAccountAndOpensItsLinks() throws Exception {
        login(launch(), "student1", "1");
        awaitStoredUser("student1");
        HomeActivity home = restart();
        awaitHome(home, "陈小明,欢迎您!", 48);
        UserCenterActivity centre = userCentre(home);
        assertEquals("账户名：\tstudent1", text(centre, R.id.account_name));
        assertEquals("类    型：\t学生", text(centre, R.id.user_type));
        // links, screens and tips are parallel arrays: link i opens screens[i] or shows tips[i].
        int[] links = {R.id.upload_news, R.id.manage_news, R.id.my_collect, R.id.my_comments};
        Class<?>[] screens = {UploadNewsActivity.class, AdminNewsActivity.class,
                FavoriteNewsActivity.class, ManageCommentActivity.class};
        for (int i = 0; i < links.length; i++) {
            click(centre, links[i]);
            // getNextStartedActivity consumes the intent, so each loop step sees only the start
            // caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }

        // logged out, each link only tells why
        Variables.clearAll(home);
        // The centre is built anew after clearing the user; the one opened while logged in is not
        // reused.
        centre = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(home, UserCenterActivity.class)).setup().get();
        String[] tips = {"登录之后才能上传新闻", "登录之后才能管理新闻", "登录之后才能查看收藏", "登录之后才能查看评论"};
        for (int i = 0; i < links.length; i++) {
            click(centre, links[i]);
            assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
            // Null means the click started no screen.
            assertNull(shadowOf(centre).getNextStartedActivity());
        }
        // nor is a head picture taken that could not be sent
        click(centre, R.id.head_pic);
        assertEquals("登录之后才能更换头像", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoFromTheAlbumBecomesTheHeadPicture() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Passes whether DCIM was just created or already existed.
        assertTrue(dcim.mkdirs() || dcim.isDirectory());
        // Two 30x20 JPEGs, so the album grid waits for exactly 2 photos.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(dcim, "a.jpg"));
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(dcim, "b.jpg"));
        HomeActivity home = login(launch(), "teacher1", "2");
        final UserCenterActivity centre = userCentre(home);
        // the head picture, and behind it its blurred copy
        await("the head picture and its blur", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) centre.findViewById(R.id.head_pic)).getDrawable() != null
                        && ((ImageView) centre.findViewById(R.id.blur_head_pic)).getDrawable() != null;
            }
        });
        click(centre, R.id.head_pic);
        clickInDialog(R.id.alnum);
        final AlbumOneActivity album = follow(centre, AlbumOneActivity.class);
        final GridView grid = (GridView) album.findViewById(R.id.pic_gridview);
        await("the photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        // The path of the second photo is read before the click, to be compared with the stored
        // head picture and the uploaded bytes.
        String picked = ((Photo) grid.getAdapter().getItem(1)).getPath();
        grid.performItemClick(null, 1, 1);
        assertTrue(album.isFinishing());
        // The centre gets RESULT_OK with no data for the activity it started for a result.
        shadowOf(centre).receiveResult(shadowOf(centre).peekNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        awaitToast("头像上传成功");
        assertEquals(picked, Variables.userInfo.getHeadPic());
        // no photo left behind for the next screen that sends photos
        assertTrue(Variables.selectedPhotoList.isEmpty());

        home = backToHome();
        awaitHome(home, "王老师,欢迎您!", 20);
        // the stand-in keeps the picture for the next login
        String url = stub.store().find("users", "u1").getString("headPic");
        assertTrue(url, url.startsWith(stub.url() + "files/"));
        assertArrayEquals(Files.readAllBytes(new File(picked).toPath()),
                stub.store().file(url.substring(stub.url().length() + "files/".length())));
    }

    @Test
    public void logOutClosesTheSessionAndANetworkErrorKeepsTheUser() throws Exception {
        HomeActivity home = login(launch(), "teacher1", "2");
        awaitStoredUser("teacher1");
        // Read before logging out: after logout Variables.userInfo is null.
        String key = Variables.userInfo.getSession_key();
        UserCenterActivity centre = userCentre(home);
        click(centre, R.id.out_login_bt);
        awaitToast("注销成功");
        assertTrue(centre.isFinishing());
        assertTrue(stub.calls().contains("logouts(" + key + ")"));
        // The server no longer maps the closed session key to a user.
        assertNull(stub.store().sessionUser(key));
        assertNull(Variables.userInfo);
        assertEquals("", LoginCache.getLoginInfo(home)[0]);
        home = backToHome();
        assertEquals("", text(home, R.id.login_tv));
        home = restart();
        // After a restart no user is restored from the database.
        assertNull(DbManager.getInstance(home).getUserInfo());
        assertEquals("", text(home, R.id.login_tv));

        home = login(home, "teacher1", "2");
        UserCenterActivity again = userCentre(home);
        // With the service stopped the logout request fails; the screen must stay open and the
        // user be kept.
        stub.stop();
        stub = null;
        click(again, R.id.out_login_bt);
        awaitToast("网络异常,注销失败,请重试");
        assertFalse(again.isFinishing());
        assertNotNull(Variables.userInfo);
    }

    /** Runs the push service that the start asked for, as Android would: the manifest names it. */
    private void runPushService() {
        // Takes the service intent started at launch; resolveService checks that the manifest maps
        // it to JpushSaveService.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertEquals(JpushSaveService.class.getName(), info.serviceInfo.name);
        // Flags 0 and start id 1, as a first start of the service.
        Robolectric.buildService(JpushSaveService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the greeting and a head picture of the given size (the circle's diameter). */
    private void awaitHome(final HomeActivity home, final String greeting, final int size) throws Exception {
        await("the greeting and picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable d = ((ImageView) home.findViewById(R.id.head_pic)).getDrawable();
                // The picture counts only once its drawable has the expected intrinsic width.
                return greeting.equals(text(home, R.id.login_tv)) && d != null && d.getIntrinsicWidth() == size;
            }
        });
    }

    private void awaitBadge(final HomeActivity home, final int visibility) throws Exception {
        await("the badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.notice_frala_icon).getVisibility() == visibility;
            }
        });
    }

    /**
     * Counts recorded calls by prefix; "login(" does not match "logouts(".
     */
    private int countCalls(String prefix) {
        int n = 0;
        for (String call : stub.calls()) {
            if (call.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
