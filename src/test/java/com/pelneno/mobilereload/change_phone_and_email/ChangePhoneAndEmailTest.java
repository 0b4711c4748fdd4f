/*
 * Tests the phone and e-mail change screen reached from My Account. A valid change must update
 * both the server and the "user_model" entry in Paper storage. Invalid input must show both error
 * lines and send no request. The helpers fill both fields, wait the click interval and tap
 * confirm. Unlike the password test, error lines are read as plain text whatever their visibility.
 */
package com.pelneno.mobilereload.change_phone_and_email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.UserModel;
import com.pelneno.mobilereload.my_account.MyAccountActivity;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: My Account → change phone and e-mail → changephonenumemail, then the stored user. */
public class ChangePhoneAndEmailTest extends AppTest {

    @Test
    public void newPhoneAndEmailAreSavedAndStored() throws Exception {
        Activity screen = open(CUSTOMER, CUSTOMER_PWD);
        UserModel before = Paper.book().read("user_model");
        // Both fields are read before any typing, which checks that the screen prefilled them from
        // the stored user.
        assertEquals(before.getPhone_no(), text(screen, R.id.et_ph));
        assertEquals(before.getEmail(), text(screen, R.id.et_email));
        submit(screen, "0112223333", "new.mail@mail.example");
        // The screen closes after the success answer; waiting for that comes before the toast and
        // the storage are read.
        waitFor(screen::isFinishing);
        assertEquals("Phone number and e-mail updated", ShadowToast.getTextOfLatestToast());
        UserModel stored = Paper.book().read("user_model");
        assertEquals("0112223333", stored.getPhone_no());
        assertEquals("new.mail@mail.example", stored.getEmail());

        signIn(CUSTOMER, CUSTOMER_PWD); // the server answers the new values at the next sign-in
        // This read follows a fresh sign-in, so the values checked are the ones that sign-in left
        // in storage, not only the local save read above.
        stored = Paper.book().read("user_model");
        assertEquals("0112223333", stored.getPhone_no());
        assertEquals("new.mail@mail.example", stored.getEmail());
    }

    @Test
    public void fieldChecksShowBothErrorsAndSendNothing() throws Exception {
        Activity screen = open(AGENT, AGENT_PWD);
        Dialog loader = ShadowDialog.getLatestDialog();
        submit(screen, "", "");
        assertErrors(screen, R.string.err_ph_empty, R.string.err_email_empty);
        // Seven digits is too short and "agent@mail" is refused. Both lines must show their errors
        // at the same time, not one after the other.
        submit(screen, "1234567", "agent@mail");
        assertErrors(screen, R.string.err_ph_length, R.string.err_email_invalid);
        // Seventeen digits is too long, so the accepted phone length lies between these two cases.
        // The e-mail here has no @ at all.
        submit(screen, "12345678901234567", "agent.mail.example");
        assertErrors(screen, R.string.err_ph_length, R.string.err_email_invalid);
        assertSame(loader, ShadowDialog.getLatestDialog()); // no request: no loader shown
    }

    /** Signs in, opens My Account from the drawer and taps its phone/e-mail edit button. */
    private static Activity open(String login, String pwd) throws Exception {
        Activity account = drawer(signIn(login, pwd), "My Account", MyAccountActivity.class);
        // Waits the click interval before the edit tap, as before every tap in these tests that
        // must register.
        pastClickInterval();
        account.findViewById(R.id.edit_ph_btn).performClick();
        return next(account, ChangePhoneAndEmailActivity.class);
    }

    private static void submit(Activity screen, String phone, String email) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_ph)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_email)).setText(email);
        pastClickInterval();
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    private static void assertErrors(Activity screen, int phone, int email) {
        // getString needs a real id here. There is no 0-for-none as in the password test, so this
        // helper suits only cases where both lines show an error.
        assertEquals(screen.getString(phone), text(screen, R.id.tv_err_ph));
        assertEquals(screen.getString(email), text(screen, R.id.tv_err_email));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
