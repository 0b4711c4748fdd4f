/*
 * Checks that an agent's daily transaction report shows exactly the seed's history entries that
 * fall on today's date, newest first. The expected list is built from the seed. Each entry's
 * hoursAgo becomes a timestamp, and only entries whose MM/dd/yyyy day in the default time zone
 * equals today's are kept. The report is then opened from drawer row 3, and each card's id, type
 * and date prefix are compared in order.
 */
package com.pelneno.mobilereload.daily_transaction;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 19: the agent's drawer → daily transaction report → `dailytxnreport` (today's rows). */
public class DailyTransactionReportTest extends AppTest {

    @Test
    public void agentSeesTodaysTransactions() throws Exception {
        // today's rows of the seed (dated hoursAgo before now), newest first
        JSONArray accounts = seed().getJSONArray("accounts");
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String today = day.format(new Date());
        List<JSONObject> expected = new ArrayList<>();
        for (int i = 0; i < accounts.length(); i++) {
            if (!accounts.getJSONObject(i).getString("loginId").equals(AGENT)) continue;
            JSONArray history = accounts.getJSONObject(i).getJSONArray("history");
            for (int j = 0; j < history.length(); j++) {
                // The long literal keeps hours times 3,600,000 ms from overflowing int. For
                // example, at 03:00, hoursAgo 5 lands at 22:00 the day before, so that entry is
                // left out.
                long at = System.currentTimeMillis() - history.getJSONObject(j).getLong("hoursAgo") * 3_600_000L;
                if (day.format(new Date(at)).equals(today)) expected.add(history.getJSONObject(j));
            }
        }
        // Ascending hoursAgo puts the most recent entry first; optLong reads a missing value as 0.
        expected.sort((a, b) -> Long.compare(a.optLong("hoursAgo"), b.optLong("hoursAgo")));

        Activity dashboard = signIn(AGENT, AGENT_PWD);
        ListView drawer = dashboard.findViewById(R.id.list_slidermenu);
        View row = drawer.getAdapter().getView(3, null, drawer);
        assertEquals("Daily Transaction Report", ((TextView) row.findViewById(R.id.tv_nav_title)).getText().toString());
        row.performClick();
        Activity screen = next(dashboard, DailyTransactionReportActivity.class);

        RecyclerView list = screen.findViewById(R.id.rv_daily_transaction);
        // With no rows today the screen must show this toast, and the wait below then expects zero
        // cards.
        if (expected.isEmpty()) { // between midnight and the seed's newest row
            waitFor(() -> "No transaction found today".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Both the child count and the adapter count are awaited, because the loop reads laid-out
        // children with getChildAt.
        waitFor(() -> list.getChildCount() == expected.size() && list.getAdapter().getItemCount() == expected.size());
        for (int i = 0; i < expected.size(); i++) {
            View card = list.getChildAt(i);
            assertEquals(expected.get(i).getString("TxnId"), ((TextView) card.findViewById(R.id.tv_trans_id)).getText().toString());
            assertEquals(expected.get(i).getString("type"), ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
            // The first ten characters cover an MM/dd/yyyy date, so any time after it is ignored.
            assertEquals(today, ((TextView) card.findViewById(R.id.historyDate)).getText().toString().substring(0, 10));
        }
    }
}
