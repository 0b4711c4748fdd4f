/*
 * Tests the dashboard after sign-in: the provider grid and its Paper copy, the agent's referral
 * share, pull-to-refresh, recovery after failed loads, both drawer menus, log out and the double
 * back press. Drawer rows are driven by building the adapter's view for a position and clicking
 * it. The main looper is then idled and the next started intent is taken from the activity's
 * shadow; null means nothing started. Tests that replace the "serviceprovider" route on the shared
 * server put the original back in a finally block, so later tests get the normal handler.
 */
package com.pelneno.mobilereload.dashboard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.about.AboutActivity;
import com.pelneno.mobilereload.daily_transaction.DailyTransactionReportActivity;
import com.pelneno.mobilereload.help_and_support.HelpAndSupportActivity;
import com.pelneno.mobilereload.login_signup_section.LoginActivity;
import com.pelneno.mobilereload.my_account.MyAccountActivity;
import com.pelneno.mobilereload.notifications.NotificationsActivity;
import com.pelneno.mobilereload.transaction_history.TransactionHistoryActivityNew;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import io.paperdb.Paper;

/** Jobs 5 (dashboard) and 6 (share the referral link), the drawer menus, log out and leaving. */
public class DashBoardTest extends AppTest {

    @Test
    public void dashboardListsTheProviders() throws Exception {
        DashBoardActivity dash = (DashBoardActivity) signIn(CUSTOMER, CUSTOMER_PWD);
        // The count comes from the seed, so the grid and the "providerDtl" array in Paper must
        // each hold one entry per seeded provider.
        int providers = seedProviders();
        RecyclerView grid = dash.findViewById(R.id.rv);
        waitFor(() -> grid.getAdapter().getItemCount() == providers);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(providers, ((JSONArray) Paper.book().read("providerDtl")).length());
        assertEquals("Hi, " + CUSTOMER, ((TextView) dash.findViewById(R.id.nav_header_username)).getText().toString());
    }

    @Test
    public void agentSharesTheReferralLink() throws Exception {
        DashBoardActivity dash = (DashBoardActivity) signIn(AGENT, AGENT_PWD);
        // Row 4 of the agent's drawer is Invite a Friend, which starts a chooser rather than a
        // named activity.
        Intent chooser = tapRow(dash, 4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link is taken as the text after the last space, so this relies on the share text
        // ending with the URL.
        Uri link = Uri.parse(text.substring(text.lastIndexOf(' ') + 1));
        assertEquals("https", link.getScheme());
        assertEquals("links.reload.example", link.getHost());
        assertTrue(text, text.startsWith("Hey you! Wanna earn some extra cash? Join Reload4U"));
        // The deep link is read from the first log entry under the "Shared Link:" tag. Its query
        // must carry the agent's login as referralId and the package name as apn.
        Uri deepLink = Uri.parse(ShadowLog.getLogsForTag("Shared Link:").get(0).msg);
        assertEquals(AGENT, deepLink.getQueryParameter("referralId"));
        assertEquals("com.pelneno.mobilereload", deepLink.getQueryParameter("apn"));
    }

    @Test
    public void pullToRefreshReloadsTheProviders() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        HttpHandler route = server.routes.get("serviceprovider");
        // The wrapper counts each provider load and then hands the exchange to the original
        // handler, so responses stay unchanged.
        server.routes.put("serviceprovider", ex -> {
            loads.incrementAndGet();
            route.handle(ex);
        });
        try {
            DashBoardActivity dash = (DashBoardActivity) signIn(CUSTOMER, CUSTOMER_PWD);
            int providers = seedProviders();
            RecyclerView grid = dash.findViewById(R.id.rv);
            SwipeRefreshLayout swipe = dash.findViewById(R.id.dashboard_swipe_refresh_layout);
            // Waiting until the first load ends and the spinner is idle makes the count of 1
            // belong to that load alone, and the pull starts from rest.
            waitFor(() -> grid.getAdapter().getItemCount() == providers && swipe.isEnabled() && !swipe.isRefreshing());
            assertEquals(1, loads.get());
            pull(swipe);
            waitFor(() -> loads.get() == 2 && swipe.isEnabled() && !swipe.isRefreshing());
            // After the second load the adapter still holds one entry per provider. For example,
            // three seeded providers must stay three, not become six.
            assertEquals("reloaded, not appended", providers, grid.getAdapter().getItemCount());
        } finally {
            server.routes.put("serviceprovider", route);
        }
    }

    /** A refused, an unreadable, a failed and an offline load each end the spinner, so a pull can retry. */
    @Test
    public void aFailedLoadCanBePulledAgain() throws Exception {
        signIn(CUSTOMER, CUSTOMER_PWD);
        HttpHandler route = server.routes.get("serviceprovider");
        try {
            // The three answers are status false with a message, status true with a non-array data
            // field, and a body with no status at all.
            for (String body : new String[] {"{\"status\":false,\"msg\":\"Try later\"}", "{\"status\":true,\"data\":\"none\"}",
                    "{\"Message\":\"The request is invalid.\"}"}) {
                // Bodies that contain "status" are answered with 200 and the last one with 400, so
                // both a refused answer and an HTTP error are covered.
                server.routes.put("serviceprovider", answer(body.contains("status") ? 200 : 400, body));
                // A new dashboard is built for each answer, so its first load hits the route just
                // installed.
                pullable(Robolectric.buildActivity(DashBoardActivity.class).setup().get().findViewById(R.id.dashboard_swipe_refresh_layout));
            }
        } finally {
            server.routes.put("serviceprovider", route);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connectivity manager reports the device offline. This covers
        // the last case after the normal route is back.
        shadowOf(cm).setActiveNetworkInfo(null);
        pullable(Robolectric.buildActivity(DashBoardActivity.class).setup().get().findViewById(R.id.dashboard_swipe_refresh_layout));
    }

    @Test
    public void agentAndCustomerMenus() throws Exception {
        // Each row pairs the title with where a tap leads: a class for an activity,
        // Intent.ACTION_CHOOSER for the share, and null for Logout, which starts nothing and asks
        // first.
        Object[][] agent = {
                {"Notifications", NotificationsActivity.class}, {"My Account", MyAccountActivity.class},
                {"Transaction History", TransactionHistoryActivityNew.class},
                {"Daily Transaction Report", DailyTransactionReportActivity.class}, {"Invite a Friend", Intent.ACTION_CHOOSER},
                {"Help & Support", HelpAndSupportActivity.class}, {"About", AboutActivity.class}, {"Logout", null}};
        Object[][] customer = {
                {"My Account", MyAccountActivity.class}, {"Transaction History", TransactionHistoryActivityNew.class},
                {"Help & Support", HelpAndSupportActivity.class}, {"About", AboutActivity.class}, {"Logout", null}};
        checkMenu((DashBoardActivity) signIn(AGENT, AGENT_PWD), agent);
        checkMenu((DashBoardActivity) signIn(CUSTOMER, CUSTOMER_PWD), customer);
    }

    @Test
    public void logOutAsksThenClearsPaperAndGoesBackToSignIn() throws Exception {
        DashBoardActivity dash = (DashBoardActivity) signIn(CUSTOMER, CUSTOMER_PWD);
        // In the customer's drawer row 4 is Logout. The null result shows that nothing starts
        // before the dialog is answered.
        assertNull(tapRow(dash, 4));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dash.getString(R.string.logout_text), shadowOf(ask).getMessage().toString());
        // The negative answer must leave the screen open and "user_model" still stored.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs what the button click posted before the checks read the result.
        shadowOf(getMainLooper()).idle();
        assertFalse(dash.isFinishing());
        assertTrue(Paper.book().contains("user_model"));

        assertNull(tapRow(dash, 4));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent login = shadowOf(dash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is tested by masking, so other flags may be set as well.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(dash.isFinishing());
        // No keys remain in Paper's default book, so logging out removes all stored data, not only
        // the user.
        assertTrue(Paper.book().getAllKeys().isEmpty());
    }

    @Test
    public void backTwiceWithinASecondLeaves() throws Exception {
        DashBoardActivity dash = (DashBoardActivity) signIn(CUSTOMER, CUSTOMER_PWD);
        dash.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // The hint is searched for among the texts in the window's view tree after the looper has
        // run the back press.
        assertTrue(texts(dash.getWindow().getDecorView()).contains(dash.getString(R.string.click_again_to_exit)));
        // Advancing the looper clock by 1100 ms puts the first press outside the one-second
        // window, so the next press counts as a new first press. The third press comes right after
        // it, falls within the window and finishes the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        dash.onBackPressed();
        assertFalse("a press more than a second ago is forgotten", dash.isFinishing());
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    /** Checks each drawer row's title and where a tap on it leads. */
    private static void checkMenu(DashBoardActivity dash, Object[][] rows) {
        ListView list = dash.findViewById(R.id.list_slidermenu);
        // The row count must equal the table's length, so an extra or missing menu entry fails.
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.tv_nav_title)).getText().toString());
            Intent started = tapRow(dash, i);
            // The result is null when nothing started, the action for an intent with no component,
            // and the class name otherwise. want is put in the same form by turning Class entries
            // into their names.
            Object where = started == null ? null : started.getComponent() == null ? started.getAction()
                    : started.getComponent().getClassName();
            Object want = rows[i][1] instanceof Class ? ((Class<?>) rows[i][1]).getName() : rows[i][1];
            assertEquals(rows[i][0].toString(), want, where);
            if (want == null) { // log out asks first
                AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(dash.getString(R.string.logout_text), shadowOf(ask).getMessage().toString());
                // Dismissing with the negative button keeps the session, so later rows on the same
                // dashboard can still be tapped.
                ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        }
    }

    /** Taps a drawer row and returns what it started (null when nothing). */
    private static Intent tapRow(DashBoardActivity dash, int position) {
        ListView list = dash.findViewById(R.id.list_slidermenu);
        // A row built by the adapter is clicked directly, so the list does not need to be laid
        // out.
        list.getAdapter().getView(position, null, list).performClick();
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each tap's result is read once
        // and does not carry over to the next tap.
        return shadowOf(dash).getNextStartedActivity();
    }

    /**
     * A finger pulling the grid down past the refresh distance. The layout calls its listener when the spinner's
     * animation ends on a drawn frame, which Robolectric never draws: call the listener the screen registered.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The events share one down time and are 20 ms apart.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // y goes 10, 60, 400, 900, so the drag runs far past the refresh distance before the
        // finger lifts.
        int[] ys = {10, 60, 400, 900};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20L, actions[i], x, ys[i], 0);
            swipe.dispatchTouchEvent(e);
            e.recycle();
        }
        assertTrue("the pull starts a refresh", swipe.isRefreshing());
        // The listener is read from the private mListener field by reflection, so this helper
        // depends on that field's name in the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Lets the screen's first load run and waits until a pull can start again. */

    private static int seedProviders() throws Exception {
        return seed().getJSONArray("providers").length();
    }
}
