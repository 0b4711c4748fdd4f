/*
 * Drives the agent's reload flow against the test server: sign in, tap the first provider, pick a
 * value, enter a phone number, accept the terms, enter the transaction PIN and read the receipt.
 * The navigation and polling helpers are static so the customer reload tests can reuse them. A
 * test that replaces a server route keeps the old handler and puts it back in a finally block,
 * because the server outlives each test. The last test builds the receipt directly from values
 * written to Paper storage.
 */
package com.pelneno.mobilereload.reload_details;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.transaction_pin.TransactionPinActivity;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import io.paperdb.Paper;

/** Job 7 (agent reload) and the rules it rests on: reload detail checks, agent fee total, auto-reload polling end. */
public class AgentReloadTest extends AppTest {

    /** The seed's first provider (the dashboard's first tile) and its second reload value. */
    static JSONObject seedRow() throws Exception {
        JSONObject seed = seed();
        // Index 1 matches pick, which clicks the second child of the value list, so the two must
        // change together.
        return seed.getJSONArray("providers").getJSONObject(0).getJSONArray("TelcoDtl").getJSONObject(1);
    }

    /** Signs in, taps the first provider and opens the reload details screen. */
    static ReloadDetailsActivity details(String login, String pwd) throws Exception {
        Activity dash = signIn(login, pwd);
        RecyclerView providers = dash.findViewById(R.id.rv);
        // The provider list fills asynchronously, so clicking child 0 before any row exists would
        // fail.
        waitFor(() -> providers.getChildCount() > 0);
        pastClickInterval();
        providers.getChildAt(0).performClick();
        return next(dash, ReloadDetailsActivity.class);
    }

    /** Picks the seed row's value, types the phone number (null keeps the field) and taps Next. */
    static void pick(ReloadDetailsActivity details, String phone) throws Exception {
        RecyclerView values = details.findViewById(R.id.value_recyclerview);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // lets the list lay out again after a tap
        values.getChildAt(1).performClick();
        // Null leaves whatever the screen already put in the field; an empty string clears it,
        // which the validation test uses to get the empty-phone toast.
        if (phone != null) ((EditText) details.findViewById(R.id.et_ph)).setText(phone);
        pastClickInterval();
        details.findViewById(R.id.btn_next).performClick();
    }

    private TransactionPinActivity toPin() throws Exception {
        ReloadDetailsActivity details = details(AGENT, AGENT_PWD);
        pick(details, "0131234567");
        AgentReloadSummaryActivity summary = next(details, AgentReloadSummaryActivity.class);
        // Without this tap, pay shows the terms toast and starts nothing, as
        // phoneChecksAgentFeeTotalAndTerms checks.
        summary.findViewById(R.id.terms_rButton).performClick();
        pastClickInterval();
        summary.findViewById(R.id.btn_pay).performClick();
        return next(summary, TransactionPinActivity.class);
    }

    /** Makes the auto-reload check answer "not yet" and count its calls; returns the route to restore. */
    static HttpHandler autoReloadNeverCompletes(AtomicInteger checks) {
        HttpHandler autoreload = server.routes.get("autoreload");
        // Every call is counted, and the body always reports AutoReloadStatus false, so the
        // receipt never sees the reload complete and has to end its polling by itself.
        server.routes.put("autoreload", ex -> {
            checks.incrementAndGet();
            byte[] body = "{\"status\":true,\"msg\":\"\",\"data\":{\"AutoReloadStatus\":false}}".getBytes(UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        return autoreload;
    }

    /** Lets the receipt's 8 s waits pass until it gives up and points to the PIN, then a minute more. */
    static void pollUntilGivenUp(Activity receipt) throws InterruptedException {
        // Each pass advances the main looper's clock by one second, so the receipt's delayed
        // checks fire without real waiting. The loop ends once the status text becomes the PIN
        // hint.
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return text(receipt, R.id.autoReload).equals("Please use the reload PIN to reload");
        });
        // The extra simulated minute lets any check still scheduled run, so a count taken
        // afterwards shows whether polling really stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void agentReloadIsPaidFromBalanceAndShowsItsPin() throws Exception {
        TransactionPinActivity pin = toPin();
        ((EditText) pin.findViewById(R.id.et_pin_entry)).setText(AGENT_PIN);
        AgentReloadReceiptActivity receipt = next(pin, AgentReloadReceiptActivity.class);
        // The PIN arrives with an asynchronous answer, so the test waits for exactly 16 digits
        // before checking the other receipt fields.
        waitFor(() -> text(receipt, R.id.reloadPin).matches("\\d{16}"));
        assertEquals("Thank You!", text(receipt, R.id.payment_main_txt));
        assertEquals("Successful", text(receipt, R.id.autoReload));
        assertEquals("0131234567", text(receipt, R.id.phone_number));
        // Locale.US keeps a decimal point in the expected text; for example, a reloadAmt of 10
        // gives RM 10.00.
        assertEquals(String.format(Locale.US, "RM %.2f", seedRow().getDouble("reloadAmt")), text(receipt, R.id.reloadAmt));
    }

    @Test
    public void phoneChecksAgentFeeTotalAndTerms() throws Exception {
        ReloadDetailsActivity details = details(AGENT, AGENT_PWD);
        // An empty number must give err_ph_empty and seven digits err_ph_length, and neither may
        // start the summary.
        pick(details, "");
        assertEquals(details.getString(R.string.err_ph_empty), ShadowToast.getTextOfLatestToast());
        pick(details, "1234567");
        assertEquals(details.getString(R.string.err_ph_length), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).peekNextStartedActivity());
        pick(details, "0131234567");
        AgentReloadSummaryActivity summary = next(details, AgentReloadSummaryActivity.class);

        JSONObject row = seedRow();
        double amt = row.getDouble("reloadAmt"), fee = row.getDouble("AgentFee");
        assertEquals(String.format(Locale.US, "RM %.2f", fee), text(summary, R.id.admin_fee_txt));
        // The agent's total is the reload amount plus the flat AgentFee; with an amount of 10 and
        // a fee of 0.5 it reads RM 10.50.
        assertEquals(String.format(Locale.US, "RM %.2f", amt + fee), text(summary, R.id.tv_total));
        pastClickInterval();
        summary.findViewById(R.id.btn_pay).performClick();
        assertEquals("Please accept the terms and conditions to proceed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(summary).peekNextStartedActivity());
    }

    @Test
    public void receiptStopsPollingAfterFiveChecksAndPointsToThePin() throws Exception {
        AtomicInteger checks = new AtomicInteger();
        HttpHandler autoreload = autoReloadNeverCompletes(checks);
        try {
            TransactionPinActivity pin = toPin();
            ((EditText) pin.findViewById(R.id.et_pin_entry)).setText(AGENT_PIN);
            AgentReloadReceiptActivity receipt = next(pin, AgentReloadReceiptActivity.class);
            pollUntilGivenUp(receipt);
            // Exactly five checks, even after the extra minute, and no PIN is shown.
            assertEquals(5, checks.get());
            assertTrue(text(receipt, R.id.reloadPin).isEmpty());
        } finally {
            server.routes.put("autoreload", autoreload);
        }
    }

    @Test
    public void storedReloadWithoutAnOrderIdShowsTheFailureReceipt() throws Exception {
        // The stored response carries no order id, and with that the receipt must show Sorry and a
        // Back button.
        Paper.book().write("reload_response", new JSONObject().put("msg", "Reload failed").put("AutoReloadStatus", "Failed"));
        Paper.book().write("reloadAmt", "10");
        Paper.book().write("admin_fee", "0.50");
        // Built directly rather than reached through the PIN screen, so the receipt has only what
        // Paper holds to show.
        AgentReloadReceiptActivity receipt = Robolectric.buildActivity(AgentReloadReceiptActivity.class).setup().get();
        assertEquals("Sorry!", text(receipt, R.id.payment_main_txt));
        assertEquals("Back", text(receipt, R.id.btn_done));
    }
}
