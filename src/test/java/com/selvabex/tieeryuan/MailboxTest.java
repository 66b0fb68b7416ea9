/*
 * Drives the principal's mailbox screens through Robolectric against the service stub that AppCase
 * provides. The tests cover a guest reading the released letters, a parent leaving a letter that
 * stays out of the public list, the principal replying to, releasing, withholding and deleting
 * letters, and a non-principal account being kept out of management. Each test starts from a
 * HomeActivity and reaches the box through openBox. Asynchronous results are waited for with the
 * await helpers, and dialogs and toasts are read through Robolectric shadows after the main looper
 * is idled. The tests rely on the global Variables.isBoss, which they wait to become non-null
 * after the box is opened, and on the letters held in the stub's store.
 */
package com.selvabex.tieeryuan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvabex.data.Variables;
import com.selvabex.ui.activity.BossBoxActivity;
import com.selvabex.ui.activity.HomeActivity;
import com.selvabex.ui.activity.LetterEditActivity;
import com.selvabex.ui.activity.ManageBoxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The principal's mailbox: the public letters, leaving a letter and the principal's management. */
public class MailboxTest extends AppCase {

    @Test
    public void guestReadsTheReleasedLettersWithTheirReplies() throws Exception {
        // No login happens first, so the box is opened as a guest.
        BossBoxActivity box = openBox(launch());
        ListView list = list(box);
        // The list fills asynchronously, so the test waits for two rows before it counts them.
        awaitRows(list, 2);
        assertEquals(2, rows(list));
        // The recorded calls show that opening the box both asks whether the user is the principal
        // and fetches the first page of letters.
        assertTrue(stub.calls().contains("isBoss(gus0)"));
        assertTrue(stub.calls().contains("getpagewords(gus0,0,10)"));
        // A guest gets no manage button.
        assertEquals(View.GONE, box.findViewById(R.id.right_tv).getVisibility());
        View row = rowView(list, 0);
        assertEquals("留言内容:希望图书馆周末也能开放。", text(row, R.id.words_content));
        assertEquals("校长回复:图书馆将于下月起周六上午开放。", text(row, R.id.reply_content));

        // the box's own header row opens no letter
        list.performItemClick(null, list.getHeaderViewsCount() - 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Position getHeaderViewsCount() is the first letter, the same row that was checked above.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        // The detail dialog shows the bare letter and reply texts, without the label prefixes that
        // the row adds.
        assertEquals("希望图书馆周末也能开放。", text(detail.getWindow().getDecorView(), R.id.letter_tv));
        assertEquals("图书馆将于下月起周六上午开放。", text(detail.getWindow().getDecorView(), R.id.reply_tv));
        detail.findViewById(R.id.ok).performClick();
        // The ok button dismisses the dialog.
        assertFalse(detail.isShowing());

        click(box, R.id.tip_lila);
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing against detail makes sure the tip opens a new dialog and that the check is not
        // passing on the one just dismissed.
        assertTrue(ShadowDialog.getLatestDialog() != detail && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLetterWaitsForThePrincipal() throws Exception {
        HomeActivity home = launch();
        BossBoxActivity box = openBox(home);
        // letter_edit_tv leads from the box to the letter editor.
        click(box, R.id.letter_edit_tv);
        LetterEditActivity edit = follow(box, LetterEditActivity.class);
        // With both fields empty, the name is checked first, then the content; each check shows a
        // toast and stops the submission.
        click(edit, R.id.right_tv);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.name_et)).setText("钱家长");
        click(edit, R.id.right_tv);
        assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.content_et)).setText("希望增加课后托管。");
        click(edit, R.id.right_tv);
        // Only a complete form reaches the service, and its answer comes back asynchronously as a
        // toast.
        awaitToast("留言成功,请等待审核");
        assertTrue(edit.isFinishing());
        // The recorded call keeps two empty arguments between the name and the content.
        assertTrue(stub.calls().contains("words(gus0,钱家长,,,希望增加课后托管。)"));
        // The new letter is stored as w5 with status 0, so the reopened box below still lists only
        // the two letters from before.
        assertEquals("0", stub.store().find("letters", "w5").optString("status"));

        ListView list = list(openBox(home));
        awaitRows(list, 2);
        assertEquals(2, rows(list));
    }

    @Test
    public void principalRepliesReleasesWithholdsAndDeletes() throws Exception {
        // the box was opened as a guest first: the login asks again who the principal is
        HomeActivity home = launch();
        // The guest visit sets Variables.isBoss; waiting for it makes sure the check has finished
        // before the login.
        openBox(home);
        awaitPrincipalCheck();
        home = login(home, "principal", "2");
        final BossBoxActivity box = openBox(home);
        // The manage button becomes visible only after the principal check for the new session
        // comes back.
        await("the manage button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box.findViewById(R.id.right_tv).getVisibility() == View.VISIBLE;
            }
        });
        click(box, R.id.right_tv);
        ManageBoxActivity manage = follow(box, ManageBoxActivity.class);
        ListView list = list(manage);
        // The manage list shows all four letters, withheld ones included, unlike the public box.
        awaitRows(list, 4);
        // newest first: w4 withheld, w3 withheld, w2 and w1 released
        assertEquals("当前状态:禁止", text(rowView(list, 0), R.id.status_tv));
        assertEquals("当前状态:发布", text(rowView(list, 3), R.id.status_tv));

        View w4 = rowView(list, 0);
        // The row is tapped first, then its reply button opens the reply dialog.
        list.performItemClick(w4, 1, 0);
        w4.findViewById(R.id.reply_tv).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.popu_edit)).setText("请到音乐教室报名。");
        edit.findViewById(R.id.popu_ok).performClick();
        awaitToast("回复成功");
        assertEquals("校长回复:请到音乐教室报名。", text(rowView(list, 0), R.id.reply_content));

        // release_tv toggles the status: this first click turns the withheld w4 into a released
        // letter.
        rowView(list, 0).findViewById(R.id.release_tv).performClick();
        awaitRowText(list, 0, R.id.status_tv, "当前状态:发布");
        ListView released = list(openBox(home));
        // Once released, w4 joins the public box, which now lists three letters, w4 first with its
        // new reply.
        awaitRows(released, 3);
        assertEquals(3, rows(released));
        assertEquals("校长回复:请到音乐教室报名。", text(rowView(released, 0), R.id.reply_content));

        // A second click on the same button withholds w4 again.
        rowView(list, 0).findViewById(R.id.release_tv).performClick();
        awaitRowText(list, 0, R.id.status_tv, "当前状态:禁止");
        rowView(list, 0).findViewById(R.id.delete_tv).performClick();
        // After the delete, w3 moves up to row 0, so row 0's content changes, the list drops from
        // four to three and the store no longer holds w4.
        awaitRowText(list, 0, R.id.words_content, "留言内容:放学时校门口交通拥堵，能否错峰放学？");
        assertEquals(3, rows(list));
        assertNull(stub.store().find("letters", "w4"));
    }

    @Test
    public void anotherUsersSessionCannotManage() throws Exception {
        // teacher1 is logged in but is not the principal.
        BossBoxActivity box = openBox(login(launch(), "teacher1", "2"));
        awaitPrincipalCheck();
        // isBoss holds the string "false", not a Boolean.
        assertEquals("false", Variables.isBoss);
        assertEquals(View.GONE, box.findViewById(R.id.right_tv).getVisibility());
        // Starting ManageBoxActivity straight from an Intent gets past the hidden button, and the
        // screen lists nothing for this account, only the empty toast.
        Robolectric.buildActivity(ManageBoxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManageBoxActivity.class)).setup();
        awaitToast("暂无留言");
    }

    /**
     * Waits only on the global Variables.isBoss becoming non-null, which is why it can be static.
     */
    private static void awaitPrincipalCheck() throws Exception {
        await("the principal check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Variables.isBoss != null;
            }
        });
    }

    /**
     * Taps the home tile and returns the BossBoxActivity it starts.
     */
    private BossBoxActivity openBox(HomeActivity home) {
        click(home, R.id.boss_box_frala);
        return follow(home, BossBoxActivity.class);
    }
}
