/*
 * Checks both history screens against each account's seeded history, sorted by hoursAgo so that
 * the smallest offset comes first. The card list opened from the drawer must show every
 * transaction id in that order, fold and unfold cards, show a share row only on reloads and hand
 * over formatted text through a send intent. The monthly screen is built directly after sign-in,
 * and its rows are grouped by each seed row's date, derived from hoursAgo and the current time, as
 * a month and year label. Replaced routes are put back in finally blocks.
 */
package com.pelneno.mobilereload.transaction_history;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;
import com.sun.net.httpserver.HttpHandler;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17 (drawer → history cards: fold, share a row) and 18 (monthly history: this month, the month list, a picked month). */
public class TransactionHistoryTest extends AppTest {
    /**
     * Phone number of the extra reload sold in the agent card test, searched for later in that
     * card's shared text.
     */
    private static final String SOLD_TO = "0135556666";

    @Test
    public void historyListsRowsNewestFirstAndSharesOne() throws Exception {
        List<JSONObject> seed = history(CUSTOMER);
        RecyclerView list = open(CUSTOMER, CUSTOMER_PWD, seed.size());
        for (int i = 0; i < seed.size(); i++) {
            assertEquals(seed.get(i).getString("TxnId"), text(card(list, i), R.id.tv_trans_id));
        }
        JSONObject row = seed.get(1);
        View card = card(list, 1);
        // The shared text reuses the card's displayed date and the row's raw amount fields, with
        // RM placed directly before the total.
        assertEquals("Date: " + text(card, R.id.historyDate) + "\n" + row.getString("providerName")
                + "\nReload HP Number: " + row.getString("phoneNo") + "\nTransaction ID: " + row.getString("TxnId")
                + "\nReload Amount: " + row.getString("amt") + "\nProcessing Fee: " + row.getString("adminFee")
                + "\nTOTAL: RM" + row.getString("total"), share(list, card));
    }

    @Test
    public void agentCardsFoldAndOnlyReloadsShareTheirOwnRow() throws Exception {
        sellReload(); // a second reload row, newer than the seed's
        List<JSONObject> seed = history(AGENT);
        // One item more than the seed because sellReload added a row, which comes first as the
        // newest.
        RecyclerView list = open(AGENT, AGENT_PWD, seed.size() + 1);
        View first = card(list, 0);
        // Each click toggles the card: the first folds it and the second unfolds it.
        first.performClick();
        assertFolded(first, true);
        first.performClick();
        assertFolded(first, false);
        for (int i = 0; i < seed.size(); i++) {
            // Seed row i sits at card i + 1 because the sold reload takes position 0.
            assertEquals(seed.get(i).getString("type").equals("Reload"), card(list, i + 1).findViewById(R.id.share_layout).getVisibility() == View.VISIBLE);
        }
        // the newest reload shares its own row, not the last reload card bound
        View card = card(list, 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.share_layout).getVisibility());
        String shared = share(list, card);
        assertTrue(shared, shared.contains("\nReload HP Number: " + SOLD_TO + "\nTransaction ID: " + text(card, R.id.tv_trans_id) + "\n"));
    }

    @Test
    public void monthlyHistoryShowsThisMonthAndPickedMonth() throws Exception {
        List<JSONObject> seed = history(CUSTOMER);
        // Formatted with the JVM default locale, because the spinner labels are compared to this
        // as text.
        SimpleDateFormat month = new SimpleDateFormat("MMM yyyy");
        String thisMonth = month.format(new Date());
        List<String> months = new ArrayList<>();
        for (JSONObject row : seed) {
            String m = month.format(date(row));
            // The current month is left out and each other month is kept at its first appearance,
            // so with newest-first rows the list runs from the latest past month back to the
            // oldest.
            if (!m.equals(thisMonth) && !months.contains(m)) months.add(m);
        }
        signIn(CUSTOMER, CUSTOMER_PWD);
        Activity screen = Robolectric.buildActivity(TransactionHistoryActivity.class, new Intent()).setup().get();
        Spinner spinner = screen.findViewById(R.id.sp_months);
        // The spinner fills only after the server answers, so its item count is what the test
        // waits for.
        waitFor(() -> spinner.getCount() == months.size());
        assertRows(screen.findViewById(R.id.rv_current_month), seed, thisMonth);
        for (int i = 0; i < months.size(); i++) {
            assertEquals(months.get(i), text(spinner.getAdapter().getView(i, null, spinner), R.id.tv_month));
        }
        assertRows(screen.findViewById(R.id.rv_prev_months), seed, months.get(0)); // the first month is picked at once
        // Picking the last, oldest month must refill the same list with only that month's rows.
        spinner.setSelection(months.size() - 1);
        assertRows(screen.findViewById(R.id.rv_prev_months), seed, months.get(months.size() - 1));
    }

    @Test
    public void rowWithOtherDateAndNoIconShows() throws Exception {
        HttpHandler route = server.routes.get("historyrecords");
        // A single reload row whose historyDate has a different format and whose iconPath is
        // empty; both roles must still show it.
        server.routes.put("historyrecords", answer("[{\"type\":\"Reload\",\"TxnId\":\"T9\",\"historyDate\":\"2024-03-05 10:00\",\"iconPath\":\"\"}]"));
        try {
            for (String[] user : new String[][] {{CUSTOMER, CUSTOMER_PWD}, {AGENT, AGENT_PWD}}) {
                assertEquals("T9", text(card(open(user[0], user[1], 1), 0), R.id.tv_trans_id));
            }
        } finally {
            server.routes.put("historyrecords", route);
        }
    }

    @Test
    public void monthlyHistoryShowsThisMonthInGerman() throws Exception {
        Locale locale = Locale.getDefault();
        // Only the JVM default locale changes here, so the current month label is formatted in
        // German.
        Locale.setDefault(Locale.GERMANY);
        try {
            signIn(AGENT, AGENT_PWD);
            Activity screen = Robolectric.buildActivity(TransactionHistoryActivity.class, new Intent()).setup().get();
            assertRows(screen.findViewById(R.id.rv_current_month), history(AGENT), new SimpleDateFormat("MMM yyyy").format(new Date()));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void pickedMonthWithoutRowsEmptiesTheList() throws Exception {
        List<JSONObject> seed = history(CUSTOMER);
        Date old = date(seed.get(seed.size() - 1));
        HttpHandler route = server.routes.get("prevhistoryrecords");
        // The answer lists two months in MM - yyyy form: the month of the seed's oldest row, then
        // a month with no history.
        server.routes.put("prevhistoryrecords", answer("{\"PrevHistoryDtl\":[],\"PrevMonthDtl\":[{\"PrevMonth\":\""
                + new SimpleDateFormat("MM - yyyy").format(old) + "\"},{\"PrevMonth\":\"01 - 2000\"}]}"));
        try {
            signIn(CUSTOMER, CUSTOMER_PWD);
            Activity screen = Robolectric.buildActivity(TransactionHistoryActivity.class, new Intent()).setup().get();
            RecyclerView list = screen.findViewById(R.id.rv_prev_months);
            assertRows(list, seed, new SimpleDateFormat("MMM yyyy").format(old));
            ((Spinner) screen.findViewById(R.id.sp_months)).setSelection(1); // a month with no history
            waitFor(() -> "No previous history found".equals(ShadowToast.getTextOfLatestToast()));
            // Both the toast and the emptied list are awaited separately, since the two need not
            // appear in the same looper turn.
            waitFor(() -> list.getChildCount() == 0);
        } finally {
            server.routes.put("prevhistoryrecords", route);
        }
    }

    /** Answers status true with that data. */
    private static HttpHandler answer(String data) {
        // The data text is spliced into the envelope as raw JSON, so it must already be a valid
        // array or object.
        return answer(200, "{\"status\":true,\"msg\":\"Success\",\"data\":" + data + "}");
    }

    /** Waits until the list shows the seed rows of that month, in order. */
    private static void assertRows(RecyclerView list, List<JSONObject> seed, String month) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JSONObject row : seed) {
            // Keeps the seed's order while filtering by month label, so the shown ids must match
            // in both content and order.
            if (new SimpleDateFormat("MMM yyyy").format(date(row)).equals(month)) ids.add(row.getString("TxnId"));
        }
        waitFor(() -> {
            List<String> shown = new ArrayList<>();
            // Only laid-out children are read, so all of the month's rows must be on screen for
            // the two lists to be equal.
            for (int i = 0; i < list.getChildCount(); i++) shown.add(text(list.getChildAt(i), R.id.tv_trans_id));
            return shown.equals(ids);
        });
    }

    /** Signs in and opens the drawer's history row; waits for its cards. */
    private static RecyclerView open(String login, String pwd, int rows) throws Exception {
        RecyclerView list = drawer(signIn(login, pwd), "Transaction History", TransactionHistoryActivityNew.class)
                .findViewById(R.id.rv_trans_history);
        // Waits for both the expected item count and at least one laid-out child, so cards can be
        // looked up at once.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        return list;
    }

    private static View card(RecyclerView list, int position) throws InterruptedException {
        // A RecyclerView keeps view holders only for positions near the visible area, so it
        // scrolls first and waits for layout to bind the position.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertFolded(View card, boolean folded) {
        assertEquals(folded ? View.GONE : View.VISIBLE, card.findViewById(R.id.expandableView).getVisibility());
        // A folded card hides its details with GONE and swaps the show and hide icons, which use
        // INVISIBLE and so keep their space.
        assertEquals(folded ? View.VISIBLE : View.INVISIBLE, card.findViewById(R.id.iv_show).getVisibility());
        assertEquals(folded ? View.INVISIBLE : View.VISIBLE, card.findViewById(R.id.iv_hide).getVisibility());
    }

    /** Taps the card's share row (a share app is installed) and returns the text it hands over. */
    private static String share(RecyclerView list, View card) throws Exception {
        ComponentName app = new ComponentName("com.example.share", "com.example.share.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity that accepts ACTION_SEND with text/plain and the default category,
        // so the package manager has a target for the share intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        card.findViewById(R.id.share_layout).performClick();
        // The list's context is cast to its activity, which records the intent that the share tap
        // started.
        Intent sent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The agent sells one more reload (job 7's `txnpin` DoReload) through the backend. */
    private static void sellReload() throws Exception {
        // Posts straight to the reload endpoint from the test, outside the app screens, with a
        // fixed amount of 5 and the SOLD_TO number.
        HttpsURLConnection post = (HttpsURLConnection) new URL("https://topup.example/TopupAPI/api/txnpin").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("user_id=" + account(AGENT).getString("user_id") + "&txn_pin=" + AGENT_PIN
                + "&indicator=DoReload&amt=5&phone_no=" + SOLD_TO + "&providerName=Digi").getBytes(UTF_8));
        // Reading the input stream sends the request and waits for the answer; closing it ends the
        // exchange.
        post.getInputStream().close();
    }

    /** The account's seeded history, newest first. */
    private static List<JSONObject> history(String loginId) throws Exception {
        JSONArray rows = account(loginId).getJSONArray("history");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) out.add(rows.getJSONObject(i));
        // Sorts ascending by hoursAgo, with a missing value counting as 0, so the most recent row
        // comes first.
        out.sort((a, b) -> Long.compare(a.optLong("hoursAgo"), b.optLong("hoursAgo")));
        return out;
    }

    private static Date date(JSONObject row) {
        // A row's date is now minus hoursAgo hours; hoursAgo 48 gives a time two days earlier.
        // Because it moves with the clock, which month a row falls in depends on when the test
        // runs.
        return new Date(System.currentTimeMillis() - row.optLong("hoursAgo") * 3_600_000L);
    }

    private static JSONObject account(String loginId) throws Exception {
        JSONArray all = seed().getJSONArray("accounts");
        // Returns the first account with a matching loginId; with none, getJSONObject throws
        // JSONException past the end of the array.
        for (int i = 0; ; i++) {
            if (all.getJSONObject(i).getString("loginId").equals(loginId)) return all.getJSONObject(i);
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
