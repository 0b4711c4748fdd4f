/*
 * Tests the sign-in screen against the test server. A successful agent sign-in stores the user and
 * the login flag with Paper and opens the dashboard. A table of field inputs checks the username
 * and password errors and that bad input sends nothing. A wrong password and a route swapped for
 * an HTTP 400 each end in a toast with no navigation. The static error and httpError helpers are
 * also used by the sign-up and forgot-password tests.
 */
package com.pelneno.mobilereload.login_signup_section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.dashboard.UserModel;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.paperdb.Paper;

/** Job 1 (sign in) and the rules it rests on: the field checks, refusals and HTTP errors. */
public class SignInTest extends AppTest {

    @Test
    public void signInStoresTheUserAndOpensTheDashboard() throws Exception {
        LoginActivity login = signInWith(AGENT, AGENT_PWD);
        next(login, DashBoardActivity.class);
        // Paper's default book holds the signed-in user under "user_model" and the flag under
        // "IsLoggedIn".
        UserModel user = Paper.book().read("user_model");
        assertEquals(AGENT, user.getUsername());
        // the screen sends user_type "customer" (btn_agent has no listener); the account's own type is stored
        assertEquals("agent", user.getUser_type());
        assertEquals(true, Paper.book().read("IsLoggedIn"));
        assertTrue(login.isFinishing());
        assertEquals("Login success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fieldChecksShowBothErrorsAndHoldBackTheRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pastClickInterval();
        String empty = login.getString(R.string.err_username_empty), emptyPwd = login.getString(R.string.err_password_empty);
        String length = login.getString(R.string.err_username_length), lengthPwd = login.getString(R.string.err_password_length);
        // Each row reads {username, password, expected username error, expected password error},
        // with null meaning that error view is not visible.
        String[][] cases = {                                                  // each error both with the other and alone
                {"", "", empty, emptyPwd},
                {"   ", "123456", empty, null},                               // spaces only count as empty
                {"abcdef", "  ", null, emptyPwd},
                {"abcde", "12345", length, lengthPwd},                        // one below the bounds (6, 6)
                {"abcdefghijklmnop", "123456", length, null},                 // one above them (15, 12)
                {" abcdef ", "1234567890123", null, lengthPwd},               // trimmed before the check
        };
        // The same screen serves every row, so each row also checks that the errors left by the
        // row before are cleared or replaced.
        for (String[] c : cases) {
            type(login, c[0], c[1]);
            login.findViewById(R.id.btn_signin).performClick();
            // The typed value is the assertion message, so a failure names the row's input.
            assertEquals(c[0], c[2], error(login, R.id.tv_err_username));
            assertEquals(c[1], c[3], error(login, R.id.tv_err_password));
        }
        // No dialog at all means no loader appeared, which the test takes as no request sent by
        // any row.
        assertNull("nothing was sent", ShadowDialog.getLatestDialog());

        // 15 and 12 characters are the largest accepted lengths; this time the request goes out
        // with its loader dialog.
        type(login, "abcdefghijklmno", "123456789012");                       // at the upper bounds: sent
        login.findViewById(R.id.btn_signin).performClick();
        assertNull(error(login, R.id.tv_err_username));
        assertNull(error(login, R.id.tv_err_password));
        assertNotNull("the request went with its loader", ShadowDialog.getLatestDialog());
        // Waiting for the answer's toast lets the request finish before the test ends.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
    }

    @Test
    public void refusalShowsMsgAndHttpErrorShowsMessage() throws Exception {
        LoginActivity login = signInWith(CUSTOMER, "wrong-pwd");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Invalid login ID or password", ShadowToast.getTextOfLatestToast());
        // After a refusal the flag reads false and no user is stored.
        assertEquals(false, Paper.book().read("IsLoggedIn"));
        assertNull(Paper.book().read("user_model"));
        assertNull(shadowOf(login).getNextStartedActivity());

        HttpHandler signIn = server.routes.get("SignIn");
        // Swapping the SignIn route checks that the Message of an error body is what gets shown;
        // finally puts the normal handler back.
        server.routes.put("SignIn", httpError("The request is invalid."));
        try {
            type(login, CUSTOMER, CUSTOMER_PWD);
            pastClickInterval();
            login.findViewById(R.id.btn_signin).performClick();
            // The second toast follows the refusal's toast shown on this same screen.
            waitFor(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            server.routes.put("SignIn", signIn);
        }
        assertEquals("The request is invalid.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static LoginActivity signInWith(String loginId, String pwd) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, loginId, pwd);
        pastClickInterval();
        login.findViewById(R.id.btn_signin).performClick();
        return login;
    }

    private static void type(LoginActivity login, String loginId, String pwd) {
        ((EditText) login.findViewById(R.id.et_username)).setText(loginId);
        ((EditText) login.findViewById(R.id.et_password)).setText(pwd);
    }

    /** The error shown under a field, or null when it shows none. */
    static String error(View screen, int id) {
        TextView tv = screen.findViewById(id);
        // A view that is invisible or gone reads as null, so callers compare with null for "no
        // error".
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    private static String error(LoginActivity login, int id) {
        return error(login.getWindow().getDecorView(), id);
    }

    /** A malformed request's answer, as the backend gives it: an HTTP error whose body has "Message". */
    static HttpHandler httpError(String message) {
        // JSONObject.quote escapes the text and adds the quotes, so "The request is invalid."
        // gives the body {"Message":"The request is invalid."} with status 400.
        return answer(400, "{\"Message\":" + JSONObject.quote(message) + "}");
    }
}
