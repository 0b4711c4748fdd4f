/*
 * Drives the forgot-password screen. The first test follows the sign-in screen's link and expects
 * a toast and a closed screen. The second test uses one screen instance for three cases in turn:
 * the blank-address refusal, the server's refusal, and an HTTP error answer. submit types the
 * address and taps submit, and the toast count marks each answer, so each wait counts the toasts
 * of the cases before it.
 */
package com.pelneno.mobilereload.login_signup_section;

import static com.pelneno.mobilereload.login_signup_section.SignInTest.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4 (forgot password) and its refusals. */
public class ForgotPasswordTest extends AppTest {

    @Test
    public void forgotPasswordSendsTheLinkAndCloses() throws Exception {
        // The first seeded account's e-mail is one the server accepts, so this request ends in the
        // success toast.
        String email = seed()
                .getJSONArray("accounts").getJSONObject(0).getString("email");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pastClickInterval();
        login.findViewById(R.id.tv_forogt_password).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        submit(forgot, email);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("A link to reset your password has been sent to " + email, ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void emptyEmailRefusalAndHttpError() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Spaces only must count as empty: the field error shows, and no dialog appears, which is
        // taken to mean nothing was sent.
        submit(forgot, "   ");
        assertEquals(forgot.getString(R.string.err_email_empty), error(forgot.getWindow().getDecorView(), R.id.tv_err_email));
        assertNull("nothing was sent", ShadowDialog.getLatestDialog());

        // An unregistered address passes the field check, so the earlier error must be gone, and
        // the server's refusal arrives as a toast while the screen stays open.
        submit(forgot, "nobody@mail.example");
        assertNull(error(forgot.getWindow().getDecorView(), R.id.tv_err_email));
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("No account is registered with this e-mail", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());

        // The route is swapped for a 400 answer and put back in finally, so later tests get the
        // normal handler even if the wait fails.
        HttpHandler route = server.routes.get("forgotpwd");
        server.routes.put("forgotpwd", SignInTest.httpError("The request is invalid."));
        try {
            submit(forgot, "nobody@mail.example");
            // The count to reach is 2 because the refusal above already showed the first toast.
            waitFor(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            server.routes.put("forgotpwd", route);
        }
        assertEquals("The request is invalid.", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
    }

    private static void submit(ForgotPasswordActivity forgot, String email) throws InterruptedException {
        ((EditText) forgot.findViewById(R.id.et_email)).setText(email);
        // Runs between typing and every tap, so repeated submits on the same screen are each acted
        // on.
        pastClickInterval();
        forgot.findViewById(R.id.btn_submit).performClick();
    }
}
