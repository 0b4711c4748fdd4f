/*
 * Drives the agent withdrawal flow through Robolectric against the test backend. withdrawal()
 * signs in, opens the withdrawal screen and picks the first bank by passing the bank list's result
 * back by hand, and withdraw() fills the form, taps Next and types the PIN on the PIN screen that
 * follows. The tests then check the receipt against the seed data, the refusal of an amount above
 * the balance, every field message, that the picked bank survives saved instance state, and the
 * receipt date under a German default locale. They also check that failed bank list loads leave
 * the list pullable. Tests that change a server route or the default locale restore it in a
 * finally block.
 */
package com.pelneno.mobilereload.withdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.transaction_pin.TransactionPinActivity;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.paperdb.Paper;

/** Job 12 (withdraw, agent), its field checks and a refusal for insufficient balance. */
public class WithdrawalTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Signs in as the agent, opens the withdrawal screen and picks the first bank of the list. */
    private static WithdrawalActivity withdrawal() throws Exception {
        signIn(AGENT, AGENT_PWD);
        WithdrawalActivity withdrawal = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        withdrawal.findViewById(R.id.et_bank).performClick();
        BankListActivity banks = next(withdrawal, BankListActivity.class);
        RecyclerView list = banks.findViewById(R.id.bank_list_recyclerview);
        // The bank list loads from the server asynchronously, so the test polls until a row is
        // laid out before clicking it.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Robolectric does not pass results between activities built this way. The result code and
        // intent that the row click set on the bank list are read from its shadow and handed to
        // the withdrawal activity. The bank list's own intent serves as the request it answers.
        ShadowActivity picked = shadowOf(banks);
        shadowOf(withdrawal).receiveResult(banks.getIntent(), picked.getResultCode(), picked.getResultIntent());
        return withdrawal;
    }

    /** Fills the form with this amount (typed into the ATM field), taps Next and enters the PIN. */
    private static TransactionPinActivity withdraw(WithdrawalActivity withdrawal, String amount) throws Exception {
        type(withdrawal, R.id.et_account_number, "5123456789");
        type(withdrawal, R.id.et_recipient_name, "Tan Wei Ming");
        type(withdrawal, R.id.et_amount, amount);
        type(withdrawal, R.id.et_reference, "Sales");
        withdrawal.findViewById(R.id.btn_next).performClick();
        // No button is tapped after the PIN. The tests expect setting its text to send the
        // request, since they next wait for the receipt or for the refusal toast.
        TransactionPinActivity pin = next(withdrawal, TransactionPinActivity.class);
        ((EditText) pin.findViewById(R.id.et_pin_entry)).setText(AGENT_PIN);
        return pin;
    }

    @Test
    public void agentWithdrawsToThePickedBank() throws Exception {
        TransactionPinActivity pin = withdraw(withdrawal(), "5000");
        AgentWithdrawalReceiptPageActivity receipt = next(pin, AgentWithdrawalReceiptPageActivity.class);
        JSONObject seed = seed();
        assertEquals(seed.getJSONArray("banks").getJSONObject(0).getString("BankName"), text(receipt, R.id.bankName));
        // The amount field fills from the right with the last two digits as cents, so the typed
        // digits 5000 show as RM 50.00.
        assertEquals("RM 50.00", text(receipt, R.id.wihdrawalAmt));
        // The fee comes from the seed's withdrawalFee, formatted with two decimals in US style;
        // for example, a fee of 1 is expected as RM 1.00.
        assertEquals(String.format(Locale.US, "RM %.2f", seed.getDouble("withdrawalFee")), text(receipt, R.id.processingFee));
        assertEquals("5123456789", text(receipt, R.id.accountName));
        assertEquals("Sales", text(receipt, R.id.reference));
        // The reference ID is issued by the server from a running counter, so only its presence is
        // checked, not its value.
        assertFalse(text(receipt, R.id.referenceID).isEmpty());
    }

    @Test
    public void moreThanTheBalanceIsRefused() throws Exception {
        // The balance of the second seeded account is scaled by 100 and typed as whole digits. For
        // example, 120.5 becomes 12050, which the cents-filling field reads back as 120.50, the
        // whole balance. The server refuses only when amount plus fee exceeds the balance, so this
        // depends on a seeded fee above zero.
        double balance = seed().getJSONArray("accounts").getJSONObject(1).getDouble("balance");
        TransactionPinActivity pin = withdraw(withdrawal(), String.format(Locale.US, "%.0f", balance * 100));
        waitFor(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the PIN screen must not have started any receipt.
        assertNull(shadowOf(pin).peekNextStartedActivity());
    }

    @Test
    public void nextChecksEveryField() throws Exception {
        // No sign-in is needed, because every check here happens on the screen before any request
        // is sent.
        WithdrawalActivity withdrawal = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        withdrawal.findViewById(R.id.btn_next).performClick();
        // The two arrays are parallel: each error view at index i must show the message at the
        // same index.
        int[] errors = {R.id.tv_err_bank, R.id.tv_err_account, R.id.tv_err_recipient, R.id.tv_err_amount, R.id.tv_err_reference};
        int[] messages = {R.string.err_bank_empty, R.string.err_account_number_empty, R.string.err_recipient_empty,
                R.string.err_amount_empty, R.string.err_reference_empty};
        for (int i = 0; i < errors.length; i++) {
            assertEquals(View.VISIBLE, withdrawal.findViewById(errors[i]).getVisibility());
            assertEquals(withdrawal.getString(messages[i]), text(withdrawal, errors[i]));
        }
        // Bank and recipient stay empty, so their errors remain. The short account number and the
        // amount 99 are typed to get length errors instead of empty errors, and the filled
        // reference clears its error.
        type(withdrawal, R.id.et_account_number, "123456");
        type(withdrawal, R.id.et_amount, "99");
        type(withdrawal, R.id.et_reference, "Sales");
        withdrawal.findViewById(R.id.btn_next).performClick();
        assertEquals(withdrawal.getString(R.string.err_account_number_length), text(withdrawal, R.id.tv_err_account));
        assertEquals(withdrawal.getString(R.string.err_amount_number_length), text(withdrawal, R.id.tv_err_amount));
        assertEquals(View.GONE, withdrawal.findViewById(R.id.tv_err_reference).getVisibility());
        // A 21-digit account number fails the same length check as the 6-digit one.
        type(withdrawal, R.id.et_account_number, "123456789012345678901");
        withdrawal.findViewById(R.id.btn_next).performClick();
        assertEquals(withdrawal.getString(R.string.err_account_number_length), text(withdrawal, R.id.tv_err_account));
        // With errors left on the form, Next must not start the PIN screen.
        assertNull(shadowOf(withdrawal).peekNextStartedActivity());
    }

    @Test
    public void thePickedBankOutlivesARotation() throws Exception {
        // The state is saved from an activity that already holds a picked bank. A fresh activity
        // is then set up from that bundle, as after a rotation, and submitted without picking a
        // bank again.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(withdrawal(), state);
        withdraw(Robolectric.buildActivity(WithdrawalActivity.class).setup(state).get(), "5000");
        // The bank code must reach the Withdrawal that the app stored with Paper under
        // withdrawalModel, which shows that it came through the restored state.
        Withdrawal saved = Paper.book().read("withdrawalModel");
        assertEquals(seed().getJSONArray("banks").getJSONObject(0).getString("BankCode"), saved.getBank_code());
    }

    @Test
    public void theReceiptIsDatedInAGermanLocale() throws Exception {
        TransactionPinActivity pin = withdraw(withdrawal(), "5000");
        Locale locale = Locale.getDefault();
        // The default locale is switched only around creating the receipt, so its date is
        // formatted with German month names. The expected value uses the default locale too, so
        // both sides agree. The finally block restores the locale so later tests keep their own.
        Locale.setDefault(Locale.GERMANY);
        try {
            AgentWithdrawalReceiptPageActivity receipt = next(pin, AgentWithdrawalReceiptPageActivity.class);
            assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(new Date()), text(receipt, R.id.withdrawal_date));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A refused, a failed and an offline load of the bank list each end the spinner, so a pull can retry. */
    @Test
    public void aFailedBankListCanBePulledAgain() throws Exception {
        // The bank list route is swapped for two failing answers, both in formats the server
        // itself uses. The first is a refusal as HTTP 200 with status false. The second is a bad
        // request as HTTP 400 with a Message. Each must still end the refresh.
        HttpHandler route = server.routes.get("banklist");
        try {
            for (String body : new String[] {"{\"status\":false,\"msg\":\"Try later\"}", "{\"Message\":\"The request is invalid.\"}"}) {
                server.routes.put("banklist", answer(body.contains("status") ? 200 : 400, body));
                pullable(Robolectric.buildActivity(BankListActivity.class).setup().get().findViewById(R.id.bankList_swipe_refresh_layout));
            }
        } finally {
            // The original route is put back even if an assertion fails, so other tests keep a
            // working bank list.
            server.routes.put("banklist", route);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, which tests the third failure case.
        // It needs no route change, so it runs after the route is restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        pullable(Robolectric.buildActivity(BankListActivity.class).setup().get().findViewById(R.id.bankList_swipe_refresh_layout));
    }

}
