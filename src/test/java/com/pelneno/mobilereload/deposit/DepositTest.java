/*
 * Tests the agent's deposit flow from My Account. It covers the total with fee for each payment
 * method, the checks made when Pay is tapped, and the receipts after the gateway returns paid or
 * unpaid. deposit() uses the form only once its scroll view shows. toPayment picks FPX, ticks the
 * agreement, pays and then uses CustomerReloadTest's helpers to open the web screen, pay and
 * return. Fees are read from the seed through seedFee, so the expected amounts follow the seed.
 */
package com.pelneno.mobilereload.deposit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.my_account.BalanceTest;
import com.pelneno.mobilereload.my_account.MyAccountActivity;
import com.pelneno.mobilereload.payment.ActivityUpayMobilePaymentWeb;
import com.pelneno.mobilereload.reload_details.CustomerReloadTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

/** Job 10 (agent deposit), its fee and total arithmetic, its field checks and the unpaid receipt. */
public class DepositTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** My Account → deposit, once the fees have loaded. */
    private static DepositActivity deposit() throws Exception {
        MyAccountActivity account = BalanceTest.myAccount();
        account.findViewById(R.id.ll_deposit).performClick();
        DepositActivity deposit = next(account, DepositActivity.class);
        // The form is used only once this view is visible, so totals that depend on the fees are
        // computed with fees present.
        waitFor(() -> deposit.findViewById(R.id.deposit_scrollview).getVisibility() == View.VISIBLE);
        return deposit;
    }

    /** Types the amount into the ATM field (digits fill from the right) and taps Pay. */
    private static void pay(DepositActivity deposit, String amount) {
        ((EditText) deposit.findViewById(R.id.et_amount)).setText(amount);
        deposit.findViewById(R.id.btn_pay).performClick();
    }

    private static ActivityUpayMobilePaymentWeb toPayment(String amount) throws Exception {
        DepositActivity deposit = deposit();
        deposit.findViewById(R.id.rbtn_fpx).performClick();
        deposit.findViewById(R.id.chkbx_agree).performClick();
        // Waits the click interval so the Pay tap right after the two setup taps still registers.
        pastClickInterval();
        pay(deposit, amount);
        return CustomerReloadTest.openPayment(deposit);
    }

    @Test
    public void paidDepositGivesTheTopUpReceipt() throws Exception {
        ActivityUpayMobilePaymentWeb web = toPayment("10000");
        CustomerReloadTest.payAtGateway("FPX");
        CustomerReloadTest.returnFromGateway(web);
        AgentDepositReceiptPageActivity receipt = next(web, AgentDepositReceiptPageActivity.class);
        assertEquals("Top-Up Successful", text(receipt, R.id.payment_main_txt));
        // "10000" cents is the RM 100.00 shown. FPX is a flat fee, so the fee line shows the
        // seed's FPX value unchanged.
        assertEquals("RM 100.00", text(receipt, R.id.deposit_amountTxt));
        assertEquals(String.format(Locale.US, "RM %.2f", CustomerReloadTest.seedFee("FPX")), text(receipt, R.id.processing_feeTxt));
        assertEquals("FPX", text(receipt, R.id.payment_methodTxt));
        assertTrue(text(receipt, R.id.message_txt).endsWith("was successful."));
        assertEquals("Done", text(receipt, R.id.btn_done));
    }

    @Test
    public void unpaidDepositGivesTheFailureReceipt() throws Exception {
        ActivityUpayMobilePaymentWeb web = toPayment("10000");
        // Leaving out payAtGateway before the return is what makes this the unpaid case, with
        // Sorry! and a Back button.
        CustomerReloadTest.returnFromGateway(web); // the gateway stand-in answers unpaid
        AgentDepositReceiptPageActivity receipt = next(web, AgentDepositReceiptPageActivity.class);
        assertEquals("Sorry!", text(receipt, R.id.payment_main_txt));
        assertTrue(text(receipt, R.id.message_txt).endsWith("unsuccessful."));
        assertEquals("Back", text(receipt, R.id.btn_done));
    }

    @Test
    public void totalAddsTheCardPercentageOrTheFlatFpxFee() throws Exception {
        DepositActivity deposit = deposit();
        ((EditText) deposit.findViewById(R.id.et_amount)).setText("20000");
        deposit.findViewById(R.id.rbtn_credit).performClick();
        // "20000" is RM 200. The card fees act as fractions of the amount, so the total is 200 ×
        // (1 + fee); a fee of 0.02 would give RM 204.00.
        assertEquals(String.format(Locale.US, "RM %.2f", 200 * (1 + CustomerReloadTest.seedFee("Credit Card"))), text(deposit, R.id.tv_total));
        deposit.findViewById(R.id.rbtn_debit).performClick();
        assertEquals(String.format(Locale.US, "RM %.2f", 200 * (1 + CustomerReloadTest.seedFee("Debit Card"))), text(deposit, R.id.tv_total));
        deposit.findViewById(R.id.rbtn_fpx).performClick();
        // FPX adds its fee as a fixed amount, giving 200 + fee instead of a percentage.
        assertEquals(String.format(Locale.US, "RM %.2f", 200 + CustomerReloadTest.seedFee("FPX")), text(deposit, R.id.tv_total));
    }

    @Test
    public void payChecksAmountLimitsMethodAndAgreement() throws Exception {
        DepositActivity deposit = deposit();
        // An empty amount shows the error line under the field rather than a toast.
        pay(deposit, "");
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.tv_err_amount).getVisibility());
        // RM 49.00 is under the RM 50 minimum. This check comes before the payment method is
        // checked.
        pay(deposit, "4900");
        assertEquals("Minimum deposit amount is RM50", ShadowToast.getTextOfLatestToast());
        pay(deposit, "6000");
        assertEquals("Please select a payment method", ShadowToast.getTextOfLatestToast());
        deposit.findViewById(R.id.rbtn_fpx).performClick();
        // RM 49.50 alone is under RM 50, yet the expected message is already the agreement one.
        pay(deposit, "4950"); // the minimum applies to the total with the fee
        assertEquals("Please accept the terms and conditions to proceed", ShadowToast.getTextOfLatestToast());
        deposit.findViewById(R.id.chkbx_agree).performClick();
        // The checkbox toggles, so two taps leave it unticked and the next Pay is refused again.
        deposit.findViewById(R.id.chkbx_agree).performClick(); // a second tap takes the agreement back
        pay(deposit, "6000");
        assertEquals("Please accept the terms and conditions to proceed", ShadowToast.getTextOfLatestToast());
        deposit.findViewById(R.id.chkbx_agree).performClick();
        // "10000000" is RM 100,000.00, refused even with a method chosen and the agreement ticked.
        pay(deposit, "10000000");
        assertEquals("Total amount exceeds limit", ShadowToast.getTextOfLatestToast());
        // None of the refused taps started the payment screen.
        assertNull(shadowOf(deposit).peekNextStartedActivity());
    }

    @Test
    public void commaDecimalLocaleTakesTheFpxFeeAndPayAndGivesTheFailureReceipt() throws Exception {
        Locale locale = Locale.getDefault();
        try {
            // German uses a comma as the decimal separator. Both the JVM default and the resource
            // qualifiers are switched so the fee and Pay path run under that format all the way to
            // the receipt.
            Locale.setDefault(Locale.GERMANY);
            RuntimeEnvironment.setQualifiers("de-rDE");
            ActivityUpayMobilePaymentWeb web = toPayment("10000");
            CustomerReloadTest.returnFromGateway(web);
            AgentDepositReceiptPageActivity receipt = next(web, AgentDepositReceiptPageActivity.class);
            assertTrue(text(receipt, R.id.message_txt).endsWith("unsuccessful."));
        } finally {
            // Only the JVM default is put back here, so later tests format numbers with the
            // original locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void swappingThePaymentMethodListDropsTheOldSelection() {
        // A bare Activity hosts the adapter so it can be tested apart from the deposit screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<PaymentMethod> methods = new ArrayList<>();
        for (String amount : new String[] {"1.00", "2.00"}) {
            PaymentMethod method = new PaymentMethod();
            method.setAmount(amount);
            methods.add(method);
        }
        PaymentMethodAdapter adapter = new PaymentMethodAdapter(methods);
        // Each tap calls selectedItem() on the adapter. The checks then read getSelectedItem(),
        // which must give the tapped method's amount.
        adapter.setOnItemClickListener((position, v) -> adapter.selectedItem());
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        // Idling lays out the list so both rows exist as children before the click.
        shadowOf(getMainLooper()).idle();
        list.getChildAt(1).performClick();
        assertEquals("2.00", adapter.getSelectedItem());
        // The new list holds only the first method, so the old selection at index 1 must read as
        // an empty string, not a stale "2.00".
        adapter.notifyAdapter(new ArrayList<>(methods.subList(0, 1)));
        assertEquals("", adapter.getSelectedItem());
    }
}
