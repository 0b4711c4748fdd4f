/*
 * Drives the customer's paid reload flow. It reuses the agent tests' steps to the reload details,
 * then chooses a payment method and the terms on the summary, opens the web payment screen and
 * reads the receipt. The test plays the payment gateway itself: it answers the transaction query
 * for the current order, posts the server callback, fires the web view's return page and advances
 * the clock. Other tests cover cancelling through the back dialog, the card fee arithmetic, the
 * receipt's polling limit, a comma-decimal locale, a missing stored reload and a detail route that
 * never answers.
 */
package com.pelneno.mobilereload.reload_details;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.BaseActivity;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.gatewayNInterfaces.ApiUrls;
import com.pelneno.mobilereload.payment.ActivityUpayMobilePaymentWeb;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import io.paperdb.Paper;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs 8 (customer reload) and 9 (cancel a payment), the card fee arithmetic and the receipt's polling end. */
public class CustomerReloadTest extends AppTest {

    /**
     * Plays the gateway taking the payment of the current order (BaseActivity's): its query answers
     * paid for that order (others stay unpaid) and it posts the server-to-server callback.
     */
    public static void payAtGateway(String payType) throws Exception {
        // The order id and total are read from BaseActivity, so the tests call this only after
        // toPayment has reached the payment screen.
        String order = BaseActivity.getOrderID(), txn = "TXN-" + order;
        // The paid body is built once, with AMOUNT set to the total BaseActivity holds and a
        // timestamp formatted in Locale.US.
        byte[] paid = new JSONObject().put("STATUS_CODE", "00").put("STATUS_DESC", "PAID").put("ORDER_ID", order)
                .put("TXN_ID", txn).put("TXN_TIMESTAMP", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("AMOUNT", BaseActivity.getTotalAmount()).put("PAY_TYPE", payType).toString().getBytes(UTF_8);
        HttpHandler unpaid = server.routes.get("transaction_query");
        server.routes.put("transaction_query", ex -> {
            // The trailing ampersand stops a longer order id that merely starts with this one from
            // matching, but needs ORDER_ID not to be the last query parameter. Queries for other
            // orders go to the previous handler.
            if (!ex.getRequestURI().getQuery().contains("ORDER_ID=" + order + "&")) {
                unpaid.handle(ex);
                return;
            }
            ex.sendResponseHeaders(200, paid.length);
            ex.getResponseBody().write(paid);
            ex.close();
        });
        // The callback is posted synchronously and its response closed, so the server has handled
        // it before the return from the gateway is played.
        new OkHttpClient().newCall(new Request.Builder().url(ApiUrls.callbackdata).post(new FormBody.Builder()
                .add("ORDER_ID", order).add("STATUS_CODE", "00").add("TXN_ID", txn).add("PAY_TYPE", payType).build()).build()).execute().close();
    }

    /** Opens the payment screen that `from` starts; the user leaves its phone-state permission request unanswered. */
    public static ActivityUpayMobilePaymentWeb openPayment(Activity from) throws Exception {
        ActivityUpayMobilePaymentWeb web = next(from, ActivityUpayMobilePaymentWeb.class);
        // Unlike a peek, getNextStartedActivity takes the permission request off the
        // started-activity queue, so a later look at the queue finds what the screen starts next.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(web).getNextStartedActivity().getAction());
        return web;
    }

    /** The gateway returns to the merchant: the page-load callback, then the 10 s wait before the query. */
    public static void returnFromGateway(ActivityUpayMobilePaymentWeb web) {
        WebView webView = web.findViewById(R.id.webView1);
        // Calls the web view client's onPageStarted directly with a return address, as if the
        // gateway had redirected; no page is loaded.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://gateway.example/pay/back_to_merchant", null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The fee the seed gives this payment method (a fraction for cards, RM for FPX). */
    public static double seedFee(String method) throws Exception {
        // Card fees are fractions of the reload amount; for example, a fee of 0.02 on a 10 RM
        // reload adds 0.20.
        JSONArray fees = seed().getJSONArray("fees");
        for (int i = 0; i < fees.length(); i++) {
            if (fees.getJSONObject(i).getString("description").equals(method)) return fees.getJSONObject(i).getDouble("amt");
        }
        // An unknown method fails the test with the method name as its message.
        throw new AssertionError(method);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private CustomerReloadSummary summary() throws Exception {
        ReloadDetailsActivity details = AgentReloadTest.details(CUSTOMER, CUSTOMER_PWD);
        AgentReloadTest.pick(details, null); // the customer's own number is filled in
        return next(details, CustomerReloadSummary.class);
    }

    private ActivityUpayMobilePaymentWeb toPayment() throws Exception {
        CustomerReloadSummary summary = summary();
        // Both a method and the ticked terms box are needed before pay opens the payment screen.
        summary.findViewById(R.id.rbtn_credit).performClick();
        summary.findViewById(R.id.chkbx_agree).performClick();
        pastClickInterval();
        summary.findViewById(R.id.btn_pay).performClick();
        return openPayment(summary);
    }

    @Test
    public void paidCustomerReloadCompletesAndShowsItsPin() throws Exception {
        ActivityUpayMobilePaymentWeb web = toPayment();
        payAtGateway("Credit Card");
        returnFromGateway(web);
        CustomerReloadReceiptPageActivity receipt = next(web, CustomerReloadReceiptPageActivity.class);
        waitFor(() -> text(receipt, R.id.reloadPin).matches("\\d{16}"));
        assertEquals("Thank You!", text(receipt, R.id.payment_main_txt));
        assertEquals("Successful", text(receipt, R.id.autoReload));
        assertEquals("Credit Card", text(receipt, R.id.paymentMethod));
        double amt = AgentReloadTest.seedRow().getDouble("reloadAmt");
        assertEquals(String.format(Locale.US, "RM %.2f", amt), text(receipt, R.id.reloadAmt));
        // The receipt's fee is the card fraction times the reload amount; for example, 10 × 0.02
        // shows RM 0.20.
        assertEquals(String.format(Locale.US, "RM %.2f", amt * seedFee("Credit Card")), text(receipt, R.id.adminFee));
    }

    @Test
    public void cancellingOnThePaymentScreenGivesTheFailureReceipt() throws Exception {
        ActivityUpayMobilePaymentWeb web = toPayment();
        web.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(web.getString(R.string.cancelpayment_text), shadowOf(ask).getMessage().toString());
        // The negative button keeps the payment screen open: it does not finish and starts
        // nothing.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(web.isFinishing());
        assertNull(shadowOf(web).peekNextStartedActivity());

        web.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CustomerReloadReceiptPageActivity receipt = next(web, CustomerReloadReceiptPageActivity.class);
        assertEquals("9999", receipt.getIntent().getStringExtra("PaymentStatus"));
        waitFor(() -> text(receipt, R.id.payment_main_txt).equals("Sorry!"));
        assertEquals("Back", text(receipt, R.id.btn_done));
        assertEquals("Unpaid", text(receipt, R.id.autoReload));
    }

    @Test
    public void totalAddsTheCardPercentageNotForFpxAndPayNeedsMethodAndTerms() throws Exception {
        CustomerReloadSummary summary = summary();
        pastClickInterval();
        summary.findViewById(R.id.btn_pay).performClick();
        // With no method chosen, pay stops at the method toast before the terms are checked.
        assertEquals("Please select a payment method", ShadowToast.getTextOfLatestToast());

        double amt = AgentReloadTest.seedRow().getDouble("reloadAmt");
        summary.findViewById(R.id.rbtn_credit).performClick();
        // A card total is the amount times one plus the fee fraction, shown with two decimals and
        // no RM prefix; 10 × 1.02 gives 10.20. FPX adds nothing here.
        assertEquals(String.format(Locale.US, "%.2f", amt * (1 + seedFee("Credit Card"))), text(summary, R.id.tv_total));
        summary.findViewById(R.id.rbtn_debit).performClick();
        assertEquals(String.format(Locale.US, "%.2f", amt * (1 + seedFee("Debit Card"))), text(summary, R.id.tv_total));
        summary.findViewById(R.id.rbtn_fpx).performClick();
        assertEquals(String.format(Locale.US, "%.2f", amt), text(summary, R.id.tv_total));

        // FPX is selected now but the terms box was never ticked, so pay stops at the terms toast.
        summary.findViewById(R.id.btn_pay).performClick();
        assertEquals("Please accept the terms and conditions to proceed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(summary).peekNextStartedActivity());
    }

    @Test
    public void receiptStopsPollingAfterFiveChecks() throws Exception {
        AtomicInteger checks = new AtomicInteger();
        HttpHandler autoreload = AgentReloadTest.autoReloadNeverCompletes(checks);
        try {
            ActivityUpayMobilePaymentWeb web = toPayment();
            payAtGateway("Credit Card");
            returnFromGateway(web);
            CustomerReloadReceiptPageActivity receipt = next(web, CustomerReloadReceiptPageActivity.class);
            // The customer receipt must keep the same five-check limit as the agent receipt.
            AgentReloadTest.pollUntilGivenUp(receipt);
            assertEquals(5, checks.get());
        } finally {
            server.routes.put("autoreload", autoreload);
        }
    }

    /** Back on the payment screen, Yes: the failure receipt. */
    private static CustomerReloadReceiptPageActivity cancel(ActivityUpayMobilePaymentWeb web) throws Exception {
        web.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(web, CustomerReloadReceiptPageActivity.class);
    }

    @Test
    public void commaDecimalLocaleSendsAPointTotalAndShowsTheReceipt() throws Exception {
        Locale locale = Locale.getDefault();
        try {
            // Both the JVM default locale and the Android resource qualifiers switch to German,
            // where a decimal comma is used.
            Locale.setDefault(Locale.GERMANY);
            RuntimeEnvironment.setQualifiers("de-rDE");
            ActivityUpayMobilePaymentWeb web = toPayment();
            double amt = AgentReloadTest.seedRow().getDouble("reloadAmt");
            // The total kept for the gateway must still use a decimal point under the German
            // default locale.
            assertEquals(String.format(Locale.US, "%.2f", amt * (1 + seedFee("Credit Card"))), BaseActivity.getTotalAmount());
            CustomerReloadReceiptPageActivity receipt = cancel(web);
            waitFor(() -> text(receipt, R.id.payment_main_txt).equals("Sorry!"));
            // The receipt formats for the user, so its amount uses a comma, as in RM 10,00.
            assertEquals(String.format(Locale.GERMANY, "RM %.2f", amt), text(receipt, R.id.reloadAmt));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void receiptWithoutAStoredReloadStillShows() throws Exception {
        ActivityUpayMobilePaymentWeb web = toPayment();
        // Deleting the stored reload after the payment screen opens leaves the receipt nothing
        // stored to read, and it must still reach the failure title.
        Paper.book().delete("reload_response");
        CustomerReloadReceiptPageActivity receipt = cancel(web);
        waitFor(() -> text(receipt, R.id.payment_main_txt).equals("Sorry!"));
    }

    @Test
    public void receiptStopsAskingForAnOrderThatGetsNoAnswer() throws Exception {
        AtomicInteger asks = new AtomicInteger();
        HttpHandler reloaddtl = server.routes.get("reloaddtl");
        server.routes.put("reloaddtl", ex -> {
            asks.incrementAndGet();
            // The exchange is closed without sending any headers, so the client gets a broken
            // connection instead of a status.
            ex.close(); // no answer at all
        });
        try {
            cancel(toPayment());
            // After at least six requests, about two seconds of real time with looper runs lets
            // any further retries happen before the upper bound is checked.
            waitFor(() -> asks.get() >= 6);
            for (int i = 0; i < 200; i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
            }
            assertTrue(asks.get() <= 12); // six requests, each sent at most twice by HttpURLConnection
        } finally {
            server.routes.put("reloaddtl", reloaddtl);
        }
    }
}
