/*
 * Checks the agent's notification list against the agent's seeded notifications. The first test
 * opens the list from the drawer's first row and expects each row's date and message to match the
 * seed entry at the same index. The second test swaps the notification route for a success answer
 * with no data field and expects no rows, putting the old route back afterwards.
 */
package com.pelneno.mobilereload.notifications;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;

import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the agent's drawer → notifications → the `notification` list. */
public class NotificationsTest extends AppTest {

    @Test
    public void agentSeesHisNotifications() throws Exception {
        JSONArray seed = null, accounts = seed().getJSONArray("accounts");
        // Runs until the agent's account is found; if it never is, getJSONObject throws
        // JSONException past the end of the array.
        for (int i = 0; seed == null; i++) {
            if (accounts.getJSONObject(i).getString("loginId").equals(AGENT)) seed = accounts.getJSONObject(i).getJSONArray("notifications");
        }
        Activity dashboard = signIn(AGENT, AGENT_PWD);
        ListView drawer = dashboard.findViewById(R.id.list_slidermenu);
        // The row is built from the drawer's adapter at position 0 rather than found on screen,
        // and must be the Notifications entry.
        View row = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Notifications", ((TextView) row.findViewById(R.id.tv_nav_title)).getText().toString());
        row.performClick();
        Activity screen = next(dashboard, NotificationsActivity.class);

        RecyclerView list = screen.findViewById(R.id.rv_notifications);
        int count = seed.length();
        // The rows appear only after the server answers, so the test waits until as many rows are
        // laid out as the seed holds before reading them by index.
        waitFor(() -> list.getChildCount() == count);
        for (int i = 0; i < count; i++) {
            assertEquals(seed.getJSONObject(i).getString("notificationDt"), ((TextView) list.getChildAt(i).findViewById(R.id.tv_date)).getText().toString());
            assertEquals(seed.getJSONObject(i).getString("msg"), ((TextView) list.getChildAt(i).findViewById(R.id.tv_text)).getText().toString());
        }
    }

    @Test
    public void anAnswerWithoutDataShowsNoRows() throws Exception {
        HttpHandler route = server.routes.get("notification");
        server.routes.put("notification", answer(200, "{\"status\":true,\"msg\":\"Success\"}"));
        try {
            Activity screen = drawer(signIn(AGENT, AGENT_PWD), "Notifications", NotificationsActivity.class);
            // Waits for the latest dialog to close before counting, so an empty list is not
            // counted before the answer could have filled it.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_notifications)).getChildCount());
        } finally {
            server.routes.put("notification", route);
        }
    }
}
