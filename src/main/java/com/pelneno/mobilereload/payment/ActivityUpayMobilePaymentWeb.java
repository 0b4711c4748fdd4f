/*
 * Builds a signed, form-encoded payment request and posts it into a WebView showing the gateway's
 * transaction window. The request values come from BaseActivity static getters and the user model
 * stored with Paper. MyWebViewClient1 watches each page start; when the callback or
 * back-to-merchant address appears, it waits ten seconds once per activity and then runs
 * CheckoutCompleteOrderTransQuery. That task fetches the order's status and forwards it to a
 * receipt screen chosen by the "action" extra: "reload" goes to the customer reload receipt, and
 * any other value goes to the agent deposit receipt. Back press offers a cancel dialog that sends
 * the same receipts status "9999", and MyChromeClient stacks popup windows as extra WebViews.
 */
package com.pelneno.mobilereload.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelneno.mobilereload.BaseActivity;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.UserModel;
import com.pelneno.mobilereload.deposit.AgentDepositReceiptPageActivity;
import com.pelneno.mobilereload.gatewayNInterfaces.Functions;
import com.pelneno.mobilereload.reload_details.CustomerReloadReceiptPageActivity;

import io.paperdb.Paper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUpayMobilePaymentWeb extends BaseActivity {


    /**
     * Request fields start as empty strings, so a field never assigned still goes into postData as
     * an empty value rather than the text "null".
     */
    String MERCHANT_IDENTIFIER = "";
    String AMOUNT = "";
    String TXN_DESC = "";
    String CUSTOMER_ID = "";
    String ORDER_ID = "";
    String INSTALLMENT = "";
    String CUSTOMER_NAME = "";
    String CUSTOMER_EMAIL = "";
    String CUSTOMER_NUMBER = "";
    String REFFERAL_CODE = "";
    String ACTUAL_AMOUNT = "";
    String CUSTOMER_COUNTRY = "";
    String CUSTOMER_BILLING_ADDRESS = "";
    String CUSTOMER_SHIPPING_ADDRESS = "";
    String CUSTOMER_SHIPPING_COST = "";
    String CUSTOMER_IP = "";
    String CALLBACK_URL = "";
    String TXN_SIGNATURE = "";
    String item_name_1 = "";
    String amount_1 = "";
    String quantity_1 = "";
    String IS_TEST = "";
    String SOURCE_FROM = "";
    String PAYMENT_METHOD = "";
    String ipayRedirectUrl;
    String postData, url;
    /**
     * Fixed value sent as MOBILE_VERSION, separate from the APP_VERSION read from the package
     * manager.
     */
    String MOBILE_VERSION = "2.2.5";
    String MOBILE_OS = "ANDROID";
    String DEVICE_ID = "";
    String CUSTOMER_MOBILE = "";
    String VOUCHER_CODE = "";
    String VOUCHER_AMOUNT = "";
    String IMEI_NO = "";


    /* Handle Products Data */
    String productIdTelco, productTelcoName, productID, processingFee, priceAddService;
    String phoneNumber, strOrder, service, slock, checkTelco;
    /**
     * One-shot guard: the first matching callback page clears it, so later matches schedule no
     * further transaction query for this activity instance.
     */
    boolean checkCall = true;
    RelativeLayout progressBar;
    private boolean status;
    private WebView webView1;
    private UserModel userModel;
    /**
     * Recomputed on every page start; while true, back press shows no cancel dialog.
     */
    private boolean OnUPayTQPage = false;
    private RelativeLayout relayWeb; // for second webview
    /**
     * "reload" selects the customer reload receipt and description; every other value takes the
     * agent deposit path.
     */
    private String action;

    /**
     * Collects the order and user values, builds the gateway fields and signature, configures
     * webView1, and posts the request. Everything after this depends on the fields set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        /* Get Android ID */
        DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        /* Get Local User Data */
        if (Paper.book().read("user_model") != null) {
            userModel = Paper.book().read("user_model");
        }

        /* Get Action */
        if (getIntent().getStringExtra("action") != null) {
            action = getIntent().getStringExtra("action");
        }

        /* Get Passed Data */
        priceAddService = BaseActivity.getPriceAddService();   //getting process fee amount
        // These values are forwarded unchanged to the receipt intents. The receipt extra named
        // "processingFee" carries priceAddService, not the processingFee field, which holds
        // getService().
        productIdTelco = BaseActivity.getProductIDTelco();
        strOrder = BaseActivity.getOrderID();
        phoneNumber = BaseActivity.getPhoneNumber();
        productID = BaseActivity.getProductID();
        service = BaseActivity.getServiceId();
        processingFee = BaseActivity.getService();
        productTelcoName = BaseActivity.getProductTelcoName();

        /* LoadingLay */
        progressBar = findViewById(R.id.loadingLay);

        /* Web View Module */
        webView1 = findViewById(R.id.webView1);
        // Container that MyChromeClient adds popup WebViews to and removes them from.
        relayWeb = findViewById(R.id.relayWeb);

        // Enable Javascript
        WebSettings webSettings = webView1.getSettings();
        // The gateway page runs with JavaScript on, and the two settings below let its scripts
        // open windows, which MyChromeClient turns into child WebViews.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);          // disable saving form data
        webSettings.setSavePassword(false);          // disable saving passwords

        // Wide viewport plus overview mode scale a desktop-width page down to fit the screen
        // width, and built-in zoom lets the user enlarge it again.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        // Routes every navigation back into webView1 and lets onPageStarted detect the callback
        // address.
        webView1.setWebViewClient(new MyWebViewClient1());
        webView1.setWebChromeClient(new MyChromeClient());


        // Sent as APP_VERSION, for example "v" followed by the package versionName.
        String appVersion = getAppVersion();

        /* Payment Gateway Module */
        MERCHANT_IDENTIFIER = getResources().getString(R.string.app_name);

        // Also used by onPageStarted to recognise the return from the gateway, so changing it
        // changes when the transaction query fires.
        CALLBACK_URL = "https://callback.example/api/callbackdata";
        // Makes CheckoutCompleteOrderTransQuery take its first branch, which sets IS_TEST to "N".
        status = true;
        IS_TEST = "N";
        ipayRedirectUrl = "https://gateway.example/pay/transaction_window";

        // Must parse as a double when amount_1 is formatted below, or onCreate throws
        // NumberFormatException.
        AMOUNT = BaseActivity.getTotalAmount();

        // For example, telco name "X" and reload amount 10 give "Mobile Reload X RM 10".
        if(action.equals("reload")){
            TXN_DESC = "Mobile Reload "+productTelcoName+" RM "+BaseActivity.getReloadAmt();
        } else {
            TXN_DESC = "RELOAD4U Account Top-Up";
        }

        // Fixed customer id, also one of the five values in the signature.
        CUSTOMER_ID = "9999";                                                       // Id of customer
        ORDER_ID = BaseActivity.getOrderID();
        INSTALLMENT = "0";
        // Each customer field prefers the stored user model and falls back to a constant or a
        // BaseActivity getter when the model's value is null.
        CUSTOMER_NAME = userModel.getFullname() != null ? userModel.getFullname() : "pelneno";           // Full name of customer
        CUSTOMER_EMAIL = userModel.getEmail() != null ? userModel.getEmail() : BaseActivity.getEmail();
        CUSTOMER_NUMBER = userModel.getPhone_no() != null ? userModel.getPhone_no() : BaseActivity.getPhoneNumber();
        REFFERAL_CODE = BaseActivity.getREFERAL_CODE();                                                       // Referral Code
        // The reload amount, sent separately from AMOUNT (the total) and passed to the receipts as
        // "depositAmount".
        ACTUAL_AMOUNT = BaseActivity.getReloadAmt().toString();
        CUSTOMER_COUNTRY = "Malaysia";                                              // Country of customer
        CUSTOMER_BILLING_ADDRESS = "pelneno";                                           // Billing address of customer
        CUSTOMER_SHIPPING_ADDRESS = "pelneno";                                          // Shipping address of customer
        CUSTOMER_SHIPPING_COST = "0";                                               // Shipping cost
        VOUCHER_CODE = "";
        VOUCHER_AMOUNT = "";

        // IMEI is read only when the phone-state permission check passes. Otherwise an empty
        // IMEI_NUMBER is sent.
        if (Functions.checkPhoneStatePermission(this)) {
            IMEI_NO = Functions.getIMEINo(this);
        } else {
            IMEI_NO = "";
        }

        // WifiInfo reports the address as a little-endian int, so the lowest byte is printed
        // first: 0x0100A8C0 becomes 192.168.0.1. Any exception here is swallowed and nothing else
        // is changed.
        try {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            String ipAddress = String.format(Locale.getDefault(), "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        } catch (Exception e) {
        }

        // The IP actually sent comes from BaseActivity, not from the Wi-Fi lookup above.
        CUSTOMER_IP = BaseActivity.getIpAddress();
        // Two-decimal form of the total: "10.5" becomes "10.50". The signature uses this formatted
        // string, while the AMOUNT field carries the raw value.
        amount_1 = String.format("%.2f", Double.parseDouble(AMOUNT));
        // Signs only merchant, secret key, customer id, formatted amount and order id. The other
        // posted fields are outside the signature.
        TXN_SIGNATURE = generateHash(MERCHANT_IDENTIFIER, getResources().getString(R.string.hash_key), CUSTOMER_ID, amount_1, ORDER_ID);       // Transaction signature
        item_name_1 = BaseActivity.getReloadAmt().toString();
        quantity_1 = "1";
        SOURCE_FROM = "MOBILE";
        PAYMENT_METHOD = BaseActivity.getPaymentMethod();
        url = ipayRedirectUrl;

        // Form body of name=value pairs joined by "&". Values are concatenated as they stand, so
        // an "&" or "=" inside a value would split it into another pair.
        postData = "MERCHANT_IDENTIFIER=" + MERCHANT_IDENTIFIER + "&APP_VERSION=" + appVersion + "&AMOUNT=" + AMOUNT + "&TXN_DESC=" +
                TXN_DESC + "&CUSTOMER_ID=" + CUSTOMER_ID + "&ORDER_ID=" + ORDER_ID +
                "&INSTALLMENT=" + INSTALLMENT + "&CUSTOMER_NAME=" + CUSTOMER_NAME + "&CUSTOMER_EMAIL=" + CUSTOMER_EMAIL +
                "&CUSTOMER_MOBILE=" + CUSTOMER_NUMBER + "&REFERRAL_CODE=" + REFFERAL_CODE + "&CUSTOMER_COUNTRY=" +
                CUSTOMER_COUNTRY + "&CUSTOMER_BILLING_ADDRESS=" + CUSTOMER_BILLING_ADDRESS + "&CUSTOMER_SHIPPING_ADDRESS=" +
                CUSTOMER_SHIPPING_ADDRESS + "&VOUCHER_CODE=" + VOUCHER_CODE + "&VOUCHER_AMOUNT=" + VOUCHER_AMOUNT + "&CUSTOMER_SHIPPING_COST=" +
                CUSTOMER_SHIPPING_COST + "&CUSTOMER_IP=" + CUSTOMER_IP + "&CALLBACK_URL=" + CALLBACK_URL + "&TXN_SIGNATURE=" +
                TXN_SIGNATURE + "&item_name_1=" + item_name_1 + "&amount_1=" + amount_1 + "&quantity_1=" + quantity_1 + "&IS_TEST=" +
                IS_TEST + "&SOURCE_FROM=" + SOURCE_FROM + "&PAYMENT_METHOD=" + PAYMENT_METHOD + "&IMEI_NUMBER=" + IMEI_NO + "&ACTUAL_AMOUNT=" + ACTUAL_AMOUNT +
                "&MOBILE_VERSION="+ MOBILE_VERSION + "&MOBILE_OS=" + MOBILE_OS + "&DEVICE_ID=" + DEVICE_ID + "&APP_NAME=pelneNo(Reload4U)";

        // Hidden before posting; onPageStarted shows it again as soon as the gateway page begins
        // loading.
        progressBar.setVisibility(View.GONE);

        // Sends postData as the POST body of the first page load in webView1.
        webView1.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));

    }

    /**
     * On the callback and indirect-payment pages, back press does nothing at all, neither the
     * dialog nor the default back action.
     */
    @Override
    public void onBackPressed() {

        // Do not show the confirmation dialog while on the transaction query page
        if (!OnUPayTQPage) {
            exitByBackKey();
        }
    }

    /**
     * Asks the user to confirm cancelling. Yes sends the matching receipt screen status "9999" and
     * finishes this activity; No only closes the dialog.
     */
    protected void exitByBackKey() {

        String yes_text = getResources().getString(R.string.yes_text);
        String no_text = getResources().getString(R.string.no_text);
        String message = getResources().getString(R.string.cancelpayment_text);

        // Not cancelable, so the user must pick one of the two buttons to leave the dialog.
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(yes_text, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The same action switch as the query result: reload goes to the customer
                        // receipt, anything else to the deposit receipt.
                        if(action.equals("reload")){

                            Intent intent = new Intent(getApplicationContext(), CustomerReloadReceiptPageActivity.class);
                            intent.putExtra("product", productID);
                            intent.putExtra("phoneNumber", phoneNumber);
                            intent.putExtra("processingFee", priceAddService);
                            intent.putExtra("depositAmount", ACTUAL_AMOUNT);
                            intent.putExtra("orderID", ORDER_ID);
                            // "9999" marks a user cancel, distinct from the "00"/"0" codes the
                            // transaction query treats as success.
                            intent.putExtra("PaymentStatus", "9999");
                            intent.putExtra("telco", productIdTelco);
                            intent.putExtra("paymentMethod", BaseActivity.getPaymentType());
                            intent.putExtra("telcoName", productTelcoName);
                            // CLEAR_TOP with the EXIT extra asks the receipt activity to come up
                            // above a cleared stack if it is already present.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);
                            finish();

                        } else {

                            // Unlike the reload branch, this intent carries no orderID extra.
                            Intent intent = new Intent(getApplicationContext(), AgentDepositReceiptPageActivity.class);
                            intent.putExtra("product", productID);
                            intent.putExtra("phoneNumber", phoneNumber);
                            intent.putExtra("processingFee", priceAddService);
                            intent.putExtra("depositAmount", ACTUAL_AMOUNT);
                            intent.putExtra("PaymentStatus", "9999");
                            intent.putExtra("telco", productIdTelco);
                            intent.putExtra("paymentMethod", BaseActivity.getPaymentType());
                            intent.putExtra("telcoName", productTelcoName);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);
                            finish();

                        }
                    }
                })
                .setNegativeButton(no_text, new DialogInterface.OnClickListener() {

                    // No action: the dialog closes and the payment page stays open.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Concatenates secret key, merchant, amount, customer id and order id in that order, which is
     * not the parameter order, and returns the SHA-512 digest as lowercase hex. The result is
     * always 128 characters, or null if SHA-512 is unavailable.
     */
    public static String generateHash(String MERCHANT_IDENTIFIER,
                                      String SECRET_KEY,
                                      String CUSTOMER_ID,
                                      String AMOUNT,
                                      String ORDER_ID) {
        // No separators, so the gateway must build the same string from the same five values in
        // the same order.
        String hashFormat = "%s%s%s%s%s";
        String hashConcat = String.format(hashFormat,
                SECRET_KEY,
                MERCHANT_IDENTIFIER,
                AMOUNT,
                CUSTOMER_ID,
                ORDER_ID);
        String signature = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.update(hashConcat.getBytes(StandardCharsets.UTF_8));
            byte[] hash = digest.digest();
            // Signum 1 keeps the 64-byte digest positive, so toString(16) gives plain hex with no
            // minus sign.
            BigInteger bigInt = new BigInteger(1, hash);
            signature = bigInt.toString(16);
            // BigInteger drops leading zeros: a digest starting with byte 0x0a prints as 127
            // digits, and this loop pads it back to 128.
            while (signature.length() < 128) {
                signature = "0" + signature;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * A new client is built on every call, so no connection pool is shared between queries.
     */
    private static OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder().build();
    }

    /**
     * Prefixes the installed versionName with "v"; the fixed fallback is used only if the package
     * lookup fails.
     */
    private String getAppVersion() {
        String appVersion;
        try {
            appVersion = "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "v2.2.3+";
        }
        return appVersion;
    }

    /**
     * Fetches the order's status from the gateway on a background thread and opens the matching
     * receipt screen on the UI thread. If there is no response body, nothing happens and the user
     * stays on the current page.
     */
    class CheckoutCompleteOrderTransQuery extends AsyncTask<String, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the UI thread.
         */
        String responseStr;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            String url;

            // Both branches query the same URL and differ only in the IS_TEST value they set.
            if (status) {
                IS_TEST = "N";
                url = "https://gateway.example/pay/transaction_query?ORDER_ID=" + ORDER_ID + "&MERCHANT_IDENTIFIER=" + MERCHANT_IDENTIFIER;
            } else {
                IS_TEST = "Y";
                url = "https://gateway.example/pay/transaction_query?ORDER_ID=" + ORDER_ID + "&MERCHANT_IDENTIFIER=" + MERCHANT_IDENTIFIER;
            }

            try {

                OkHttpClient client = getHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                // Blocking call, allowed here because doInBackground runs off the main thread.
                Response response = client.newCall(request).execute();

                // A non-2xx reply is thrown as IOException, caught below, which leaves responseStr
                // null.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                responseStr = response.body().string();

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (responseStr != null) {
                JSONObject dataJsonObj = null;

                try {

                    dataJsonObj = new JSONObject(responseStr);
                    String status_code = dataJsonObj.getString("STATUS_CODE");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Starts every result field empty, then fills them from the JSON. Any non-null response,
         * success or not, leads to a receipt screen.
         */
        @Override
        protected void onPostExecute(Void result) {
            Log.i("PostExecute", "Done");
            String status_code = "";
            String transaction_status = "";
            String referenceID = "";
            String dateNtime = "";
            String amount = "";
            String orderId = "";
            String paymentMethod = "";
            if (responseStr != null) {
                JSONObject dataJsonObj = null;
                try {
                    dataJsonObj = new JSONObject(responseStr);
                    Log.d("deposit_response", dataJsonObj.toString());
                    status_code = dataJsonObj.getString("STATUS_CODE");
                    // Only "00" or "0" count as success; for "01", the receipt gets that code with
                    // empty reference, time and the default order id.
                    if (status_code.equalsIgnoreCase("00") || status_code.equalsIgnoreCase("0")) {
                        // A missing field stops filling here, so fields read before it keep their
                        // values and later ones stay empty.
                        try {
                            Log.i("Transaction Query", "Success");
                            transaction_status = dataJsonObj.getString("STATUS_DESC");
                            orderId = dataJsonObj.getString("ORDER_ID");
                            referenceID = dataJsonObj.getString("TXN_ID");
                            dateNtime = dataJsonObj.getString("TXN_TIMESTAMP");
                            amount = dataJsonObj.getString("AMOUNT");
                            paymentMethod = dataJsonObj.getString("PAY_TYPE");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparsable JSON or a missing STATUS_CODE replaces the order id, and
                    // strOrder, with the stored order id; the status code remains empty.
                    orderId = strOrder = BaseActivity.getStoreOrderID();
                }

                // The reload receipt receives the gateway's TXN_ID as "transactionNumber"; the
                // deposit receipt receives it as "referenceNumber".
                if(action.equals("reload")){
                    Intent intent = new Intent(getApplicationContext(), CustomerReloadReceiptPageActivity.class);
                    intent.putExtra("product", productID);
                    intent.putExtra("phoneNumber", phoneNumber);
                    intent.putExtra("transactionNumber", referenceID);
                    intent.putExtra("datetrans", dateNtime);
                    intent.putExtra("orderID", orderId);
                    intent.putExtra("processingFee", priceAddService);
                    intent.putExtra("depositAmount", ACTUAL_AMOUNT);
                    intent.putExtra("PaymentStatus", status_code);
                    intent.putExtra("telco", productIdTelco);
                    intent.putExtra("paymentMethod", BaseActivity.getPaymentType());
                    intent.putExtra("telcoName", productTelcoName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                    finish();

                } else {
                    Intent intent = new Intent(getApplicationContext(), AgentDepositReceiptPageActivity.class);
                    intent.putExtra("product", productID);
                    intent.putExtra("phoneNumber", phoneNumber);
                    intent.putExtra("referenceNumber", referenceID);
                    intent.putExtra("datetrans", dateNtime);
                    intent.putExtra("orderID", orderId);
                    intent.putExtra("processingFee", priceAddService);
                    intent.putExtra("depositAmount", ACTUAL_AMOUNT);
                    intent.putExtra("PaymentStatus", status_code);
                    intent.putExtra("telco", productIdTelco);
                    intent.putExtra("paymentMethod", BaseActivity.getPaymentType());
                    intent.putExtra("telcoName", productTelcoName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                    finish();

                }

            }
        }
    }

    /**
     * Handles window.open from the page by stacking a new full-size WebView in relayWeb and
     * removing the top one when a window closes.
     */
    class MyChromeClient extends WebChromeClient {

        /**
         * The new view is handed to the caller through the WebViewTransport, and sendToTarget
         * completes creation. Returning true tells WebView a window was made. Reusing this client
         * lets popups open further popups.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView mNewWebView = new WebView(ActivityUpayMobilePaymentWeb.this);
            WebSettings webSettings = mNewWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);
            mNewWebView.setWebChromeClient(this);
            // A plain WebViewClient keeps the popup's own navigation inside the popup instead of
            // routing it to webView1.
            mNewWebView.setWebViewClient(new WebViewClient());
            mNewWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            relayWeb.addView(mNewWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mNewWebView);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * Removes whichever child was added last, not necessarily the view passed in, so windows
         * are expected to close in reverse order of opening.
         */
        @Override
        public void onCloseWindow(WebView view) {
            relayWeb.removeViewAt(relayWeb.getChildCount() - 1);
        }

    }

    /**
     * Keeps navigation in webView1, toggles the loading overlay, and triggers the transaction
     * query on return from the gateway.
     */
    private class MyWebViewClient1 extends WebViewClient {

        /**
         * Reloads every requested URL in webView1 and returns true, so each one passes through
         * onPageStarted.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Keep all navigation inside this WebView
            webView1.loadUrl(url);

            return true;

        }

        /**
         * Hides the overlay that onPageStarted showed for this page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);

        }


        /**
         * Runs on every page start: shows the overlay, checks the URL for a return from the
         * gateway, and updates OnUPayTQPage.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            // CALLBACK_URL has no percent-escapes, so decoding leaves it unchanged; the catch
            // value is used only if UTF-8 is rejected.
            String decodedUrl = null;
            try {
                decodedUrl = URLDecoder.decode(CALLBACK_URL, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                decodedUrl = "https://gateway.example/pay/transaction_window_callback";
                e.printStackTrace();
            }

            // Query the transaction once, shortly after the gateway returns to the callback
            if(url.contains(decodedUrl) || url.contains("https://gateway.example/pay/back_to_merchant")) {
                // The Handler is created on the UI thread, so the delayed Runnable runs there, and
                // the AsyncTask can be started from it.
                if (checkCall) {
                    final ProgressDialog progress = new ProgressDialog(ActivityUpayMobilePaymentWeb.this, R.style.MyAlertDialogStyle);
                    progress.setCancelable(false);
                    progress.setMessage("Loading");
                    progress.setProgress(0);
                    progress.show();
                    checkCall = false;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            progress.dismiss();
                            new CheckoutCompleteOrderTransQuery().execute();

                        }
                    }, 10000);   //10 seconds
                }
            }

            OnUPayTQPage = url.contains("https://gateway.example/pay/transaction_window_callback")
                    || url.contains("https://gateway.example/pay/fpx_indirect");

            super.onPageStarted(view, url, favicon);
        }


    }
}
