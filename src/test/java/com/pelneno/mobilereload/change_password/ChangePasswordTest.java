/*
 * Exercises the change-password screen reached from My Account: a valid change, then the field
 * checks and a server refusal. submit fills all three fields, waits the click interval and taps
 * confirm. assertErrors reads each error line and counts a hidden one as empty. Whether a request
 * went out is judged by the latest dialog: the loader seen on opening must still be the latest one
 * after invalid submits.
 */
package com.pelneno.mobilereload.change_password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.my_account.MyAccountActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: My Account → change password → changepwd; the field checks and the server's refusal. */
public class ChangePasswordTest extends AppTest {

    @Test
    public void changedPasswordSignsIn() throws Exception {
        Activity screen = open(CUSTOMER, CUSTOMER_PWD);
        submit(screen, CUSTOMER_PWD, "newpass1", "newpass1");
        // The screen finishes only after a successful answer, so waiting on isFinishing covers the
        // round trip before the toast is read.
        waitFor(screen::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // Signing in again with the new password shows that the server kept it, not only that the
        // screen accepted it.
        signIn(CUSTOMER, "newpass1"); // reaches the dashboard with the new password
    }

    @Test
    public void fieldChecksShowAllErrorsAndServerRefusalShowsMsg() throws Exception {
        Activity screen = open(AGENT, AGENT_PWD);
        Dialog loader = ShadowDialog.getLatestDialog();
        submit(screen, "", "", "");
        assertErrors(screen, R.string.err_current_pass_empty, R.string.err_new_pass_empty, R.string.err_pin_empty);
        // "abc12" has five characters and "abcdefghijklm" has thirteen, so both fail the length
        // check. "abcdef" differs from the new value, so the confirm line shows the mismatch.
        submit(screen, "abc12", "abcdefghijklm", "abcdef");
        assertErrors(screen, R.string.err_password_length, R.string.err_password_length, R.string.err_pass_con_pass_mismatch);
        submit(screen, AGENT_PWD, "newpass1", "newpass2");
        // Current and new pass here, so both of their lines must now be empty or hidden. Lines
        // left over from the previous submit would fail this check.
        assertErrors(screen, 0, 0, R.string.err_pass_con_pass_mismatch);
        assertSame(loader, ShadowDialog.getLatestDialog()); // nothing was sent: no loader shown

        // The count is taken before the submit so the wait below notices a new toast even if an
        // older one had the same text.
        int toasts = ShadowToast.shownToastCount();
        submit(screen, "wrongpwd", "newpass1", "newpass1");
        assertErrors(screen, 0, 0, 0);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Current password is incorrect", ShadowToast.getTextOfLatestToast());
        // A refused change keeps the screen open, so the user can try again.
        assertFalse(screen.isFinishing());
    }

    /** Signs in, opens My Account from the drawer and taps its change-password button. */
    private static Activity open(String login, String pwd) throws Exception {
        Activity account = drawer(signIn(login, pwd), "My Account", MyAccountActivity.class);
        account.findViewById(R.id.edit_pass_btn).performClick();
        return next(account, ChangePasswordActivity.class);
    }

    private static void submit(Activity screen, String current, String fresh, String confirm) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_password)).setText(current);
        ((EditText) screen.findViewById(R.id.et_new_pass)).setText(fresh);
        ((EditText) screen.findViewById(R.id.et_confirm_pass)).setText(confirm);
        // Every submit in a test waits out the click interval first, so each confirm tap is taken
        // as a fresh tap.
        pastClickInterval();
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    /** The error line under each field (0: none shown). */
    private static void assertErrors(Activity screen, int current, int fresh, int confirm) {
        int[] views = {R.id.tv_err_current_password, R.id.tv_err_new_pass, R.id.tv_err_confirm_pass};
        int[] errors = {current, fresh, confirm};
        // The three views and the three expected ids are walked in pairs. An expected 0 passes
        // when the line is hidden or shows no text. A visible line must show exactly the string
        // for its id.
        for (int i = 0; i < 3; i++) {
            TextView tv = screen.findViewById(views[i]);
            assertEquals(errors[i] == 0 ? "" : screen.getString(errors[i]), tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "");
        }
    }
}
