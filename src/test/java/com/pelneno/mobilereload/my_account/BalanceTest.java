/*
 * Checks the agent's balance screen behind the transaction PIN. myAccount signs in as the agent
 * and opens My Account from the drawer, and pin taps the balance row to reach the PIN screen. The
 * tests then enter the seeded PIN or a wrong one, or open the balance screen directly after
 * sign-in. The PIN is sent with no button tap once the entry holds six digits, so the tests act
 * only by changing the entry's text.
 */
package com.pelneno.mobilereload.my_account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.transaction_pin.TransactionPinActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Job 11 (check balance, agent) and the PIN screen's checks. */
public class BalanceTest extends AppTest {

    /** Signs in as the agent and opens My Account from the drawer (the agent's second row). */
    public static MyAccountActivity myAccount() throws Exception {
        Activity dash = signIn(AGENT, AGENT_PWD);
        ListView menu = dash.findViewById(R.id.list_slidermenu);
        // Unlike the help test, this clicks a laid-out child of the list rather than a row built
        // from the adapter.
        menu.getChildAt(1).performClick();
        MyAccountActivity account = next(dash, MyAccountActivity.class);
        pastClickInterval();
        return account;
    }

    private static TransactionPinActivity pin() throws Exception {
        MyAccountActivity account = myAccount();
        account.findViewById(R.id.ll_balance).performClick();
        return next(account, TransactionPinActivity.class);
    }

    @Test
    public void agentSeesTheBalanceAfterThePin() throws Exception {
        TransactionPinActivity pin = pin();
        ((EditText) pin.findViewById(R.id.et_pin_entry)).setText(AGENT_PIN);
        BalanceActivity balance = next(pin, BalanceActivity.class);
        JSONObject seed = seed();
        // Account 1 in the seed is the one whose balance is shown, as RM with two decimals in US
        // format: 250.5 would read RM 250.50.
        double seeded = seed.getJSONArray("accounts").getJSONObject(1).getDouble("balance");
        assertEquals(String.format(Locale.US, "RM %.2f", seeded), ((TextView) balance.findViewById(R.id.user_balance_txt)).getText().toString());
        assertEquals(AGENT, ((TextView) balance.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void pinIsSentAtSixDigitsAndAWrongOneIsRefused() throws Exception {
        TransactionPinActivity pin = pin();
        EditText entry = pin.findViewById(R.id.et_pin_entry);
        // Toasts from signing in are already counted, so the checks below compare with this
        // baseline.
        int toasts = ShadowToast.shownToastCount();
        entry.setText(AGENT_PIN.substring(0, 5));
        // Five digits must send nothing, so the count must not move.
        Thread.sleep(1000); // an answer, had anything been sent, would be in by now
        shadowOf(getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The sixth digit differs from the PIN's own last digit, 1 if the PIN ends in 0 and 0
        // otherwise, so the six digits always form a wrong PIN.
        entry.append(AGENT_PIN.endsWith("0") ? "1" : "0");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Invalid transaction PIN", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pin).peekNextStartedActivity());
    }

    @Test
    public void balanceOpensWithNoBalanceStored() throws Exception {
        signIn(AGENT, AGENT_PWD);
        // Opened directly, without the PIN step, the balance screen must still start and show the
        // signed-in user's name.
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        assertEquals(AGENT, ((TextView) balance.findViewById(R.id.tv_username)).getText().toString());
    }
}
