package com.selvabex.tieeryuan;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvabex.beans.UserInfo;
import com.selvabex.cache.cache.DbManager;
import com.selvabex.data.Variables;
import com.selvabex.stub.WcfStub;
import com.selvabex.ui.activity.AlbumOneActivity;
import com.selvabex.ui.activity.HomeActivity;
import com.selvabex.ui.activity.LoginActivity;
import com.selvabex.ui.activity.UserCenterActivity;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh service stand-in for each test, the app started from its
 * launcher as Android would, and waits that idle the main looper until a screen shows its result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    /**
     * A new stub is started for every test.
     */
    protected WcfStub stub;
    /** Home as launched, so a test can bring it back to the front when a screen on top finishes. */
    protected ActivityController<HomeActivity> homeController;

    @Before
    public void startStub() throws Exception {
        // Variables is process-wide state; each test starts from a freshly started process.
        Variables.userInfo = null;
        Variables.isBoss = null;
        Variables.userSchoolGradeList = null;
        Variables.selctedSchoolClass = null;
        Variables.adminSchoolMenuList = null;
        Variables.adminClassMenuList = null;
        Variables.adminGradeList = null;
        Variables.schoolMenuList = null;
        Variables.teaContactList = null;
        Variables.stuContactList = null;
        Variables.allPhotoAlbumList = null;
        Variables.selectedPhotoList = new ArrayList<>();
        Variables.selectedClassList = new ArrayList<>();
        Variables.teaSelectedList = new ArrayList<>();
        Variables.stuSelectedList = new ArrayList<>();
        // DbManager is a process-wide singleton too, still on the last test's (closed) database.
        Field db = DbManager.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // a phone's screen is worked by a finger: its windows are in touch mode, no row selected
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Started only after the process state above is reset.
        stub = WcfStub.start();
    }

    @After
    public void stopStub() throws Exception {
        // the app's threads would otherwise go on into the next test (its database, its state)
        awaitBackgroundWork();
        // stub is null when startStub failed before starting it.
        if (stub != null) {
            stub.stop();
        }
    }

    /** Starts the manifest's launcher activity and follows the intent it starts to Home. */
    protected HomeActivity launch() throws Exception {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity in the manifest", main);
        // Loaded by name because the launcher is whatever the manifest declares, not assumed to be
        // Home.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
        Activity launch = Robolectric.buildActivity(launcher, main).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        // The launcher must hand straight over to Home; any other next screen fails the test here.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Kept so that backToHome and restart can drive Home's lifecycle.
        homeController = Robolectric.buildActivity(HomeActivity.class, next).setup();
        return homeController.get();
    }

    /**
     * Logs in through the app as a user would: Home's head picture, the login form, the type
     * dialog ("2" teacher, "1" student); returns Home again once the login screen has finished.
     */
    protected HomeActivity login(HomeActivity home, String account, String userType) throws Exception {
        click(home, R.id.head_pic);
        final LoginActivity login = follow(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.passwor)).setText("123456");
        click(login, R.id.login_bt);
        // The type dialog follows the login tap: "1" picks student, any other value picks teacher.
        clickInDialog("1".equals(userType) ? R.id.student_tv : R.id.teacher_tv);
        await("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return backToHome();
    }

    /** Brings the launched Home back to the front, as Android does when the screens above it finish. */
    protected HomeActivity backToHome() {
        // Home was never paused when a screen started above it, so the whole cover-and-return
        // sequence runs here, ending in restart and resume.
        return homeController.pause().stop().restart().start().resume().get();
    }

    /** The activity that {@code from} started last, created and shown; it must be of the given class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue; a second call gives the next one
        // or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline, because the app's threads and the stub run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so work the background threads posted to the main thread
            // has run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Leaves background threads time between checks: at most about 500 polls in 10 s.
            Thread.sleep(20);
        }
    }

    /** Waits until the given toast text has been shown. */
    protected static void awaitToast(final String text) throws Exception {
        await("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        // Runs whatever the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView of that id inside the view (a row, a dialog's decor). */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the view of that id in the dialog shown last. */
    protected static void clickInDialog(int id) {
        // Unlike click, this does not idle the looper afterwards.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Hands the result of the finished {@code child} to the screen that started it. */
    protected static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Passes the child's intent so the result is matched to the request that started it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Opens the user centre from Home's head picture. */
    protected static UserCenterActivity userCentre(HomeActivity home) {
        click(home, R.id.head_pic);
        return follow(home, UserCenterActivity.class);
    }

    /** A new start of the app: Home goes away, the process state with it, and the launcher runs again. */
    protected HomeActivity restart() throws Exception {
        // Only userInfo is cleared; the database and the other Variables stay as the test left
        // them.
        homeController.pause().stop().destroy();
        Variables.userInfo = null;
        return launch();
    }

    /**
     * Waits until the app's database keeps the account as its logged-in user, its saving thread done:
     * that thread closes the database it shares with a reader.
     */
    protected static void awaitStoredUser(final String account) throws Exception {
        await("the stored user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads only after background work ends, since the saving thread closes the
                // database this reader also uses.
                if (!backgroundDone()) {
                    return false;
                }
                UserInfo u = DbManager.getInstance(RuntimeEnvironment.getApplication()).getUserInfo();
                return u != null && account.equals(u.getUsername());
            }
        });
    }

    /** Waits until no other thread runs the app's code. */
    protected static void awaitBackgroundWork() throws Exception {
        await("the app's background threads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backgroundDone();
            }
        });
    }

    /** No thread but this one runs the app's code (the stand-in's aside) or is just starting. */
    private static boolean backgroundDone() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            ThreadGroup group = thread.getKey().getThreadGroup();
            // A thread with no frames outside the system group is taken to be just starting, so it
            // counts as busy.
            if (thread.getValue().length == 0 && group != null && !"system".equals(group.getName())) {
                return false;
            }
            for (StackTraceElement frame : thread.getValue()) {
                // Frames under com.selvabex.stub. are ignored, so the stub's threads never hold up
                // the wait.
                if (frame.getClassName().startsWith("com.selvabex.") && !frame.getClassName().startsWith("com.selvabex.stub.")) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The last record of the stand-in's table with that title. */
    protected JSONObject titled(String table, String title) {
        JSONObject found = null;
        for (JSONObject record : stub.store().table(table)) {
            // Later matches replace earlier ones, so the last record wins; the result is null when
            // none matches.
            if (record.optString("title").equals(title)) {
                found = record;
            }
        }
        return found;
    }

    /** The list of the screen's pull-to-refresh list (R.id.refresh_lv). */
    protected static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.refresh_lv)).getRefreshableView();
    }

    /** Rows of data: the list's items without its headers and footers. */
    protected static int rows(ListView list) {
        // The adapter's count includes the list's headers and footers, hence the subtraction.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits until the list shows exactly that many rows of data. */
    protected static void awaitRows(final ListView list, final int rows) throws Exception {
        await(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == rows;
            }
        });
    }

    /** The view of data row i (headers not counted), as the list's adapter makes it. */
    protected static View rowView(ListView list, int i) {
        // Builds a new view without a convertView; it is not the view shown on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Waits until the view {@code id} of data row i shows the text. */
    protected static void awaitRowText(final ListView list, final int row, final int id, final String text) throws Exception {
        await("row " + row + " " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks the row count first, so getView is never asked for a row beyond the data.
                return rows(list) > row && text.equals(text(rowView(list, row), id));
            }
        });
    }

    /** The row whose view {@code id} shows {@code text}, the list laid out tall enough for all its rows; null if none. */
    protected static View rowWith(AbsListView list, int id, String text) {
        // A list has child views only for rows that fit in its layout, so it is laid out 480 by
        // 4000 px to give every row one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View label = list.getChildAt(i).findViewById(id);
            if (label instanceof TextView && text.equals(((TextView) label).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Scrolls the list to its end and drags it up past the edge, as a user pulls up to load more. */
    protected static void pullUp(PullToRefreshBase<? extends ListView> refresh) {
        ListView list = refresh.getRefreshableView();
        // first back to its own size, should the test have laid it out by hand (rowWith): a change
        // of size brings the list back to its first row at the next layout
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // The last item brings the list to its end, where a pull up can start.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // All events share one timestamp.
        long t = SystemClock.uptimeMillis();
        // Down at y 400, then moves up in 20 px steps to 0: a 400 px upward drag.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 0; y -= 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a small PNG at the path (a relative one under the external storage), as a photo on the device. */
    protected static File picture(String path) throws Exception {
        // Absolute paths are used as given, e.g. a camera's output Uri path.
        File file = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A 4x4 bitmap is enough to be a valid PNG.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Chooses the album in the photo dialog shown last, waits for its photos, picks the first and hands it back. */
    protected static void pickFromAlbum(Activity from, final int photos) throws Exception {
        clickInDialog(R.id.alnum);
        AlbumOneActivity album = follow(from, AlbumOneActivity.class);
        final GridView grid = (GridView) album.findViewById(R.id.pic_gridview);
        await(photos + " photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == photos;
            }
        });
        // Picks position 0 with a null view, as the grid's own click would.
        grid.performItemClick(null, 0, 0);
        click(album, R.id.right_tv);
        returnTo(from, album);
    }

    /** Chooses the camera in the photo dialog shown last; the photo it takes is handed back. Returns its file. */
    protected static File takePhoto(Activity from) throws Exception {
        // Registered before the camera is chosen, so the platform's call to the media provider
        // finds it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        clickInDialog(R.id.take_photo);
        Intent camera = shadowOf(from).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera runs: the photo is written at the output Uri the app asked for, then RESULT_OK
        // comes back with no data intent.
        File shot = picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(from).receiveResult(camera, Activity.RESULT_OK, null);
        return shot;
    }

    /**
     * The device's media provider, as far as the platform uses it here: for an app targeting API 22
     * it scans a camera intent's file output and answers its Uri.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers with a file Uri for the path passed as arg.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
