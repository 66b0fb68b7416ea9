package com.selvabex.tieeryuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvabex.cache.cache.DbManager;
import com.selvabex.data.Variables;
import com.selvabex.stub.WcfStub;
import com.selvabex.ui.activity.HomeActivity;
import com.selvabex.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh service stand-in for each test, the app started from its
 * launcher as Android would, and waits that idle the main looper until a screen shows its result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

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
        stub = WcfStub.start();
    }

    @After
    public void stopStub() {
        if (stub != null) {
            stub.stop();
        }
    }

    /** Starts the manifest's launcher activity and follows the intent it starts to Home. */
    protected HomeActivity launch() throws Exception {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity in the manifest", main);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
        Activity launch = Robolectric.buildActivity(launcher, main).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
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
        ShadowDialog.getLatestDialog().findViewById("1".equals(userType) ? R.id.student_tv : R.id.teacher_tv).performClick();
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
        return homeController.pause().stop().restart().start().resume().get();
    }

    /** The activity that {@code from} started last, created and shown; it must be of the given class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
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
        shadowOf(Looper.getMainLooper()).idle();
    }
}
