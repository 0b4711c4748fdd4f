/*
 * Shows the outcome of a mobile reload payment. The payment status comes from the launching
 * intent, and the saved reload details (provider, phone, amount, fee) come from Paper storage. The
 * saved order ID is posted to the reload-detail endpoint, and the reply fills the receipt with the
 * PIN, transaction ID, auto-reload status and message. A payment status of "00" or "0" selects the
 * success layout and anything else the failure layout. While the auto reload reports "Processing",
 * a countdown timer polls the auto-reload endpoint until it reports completion, which re-fetches
 * the receipt, or until the poll limit is hit.
 */
package com.pelneno.mobilereload.reload_details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.pelneno.mobilereload.BaseActivity;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.dashboard.UserModel;
import com.pelneno.mobilereload.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receipt screen that also handles its own header icons and main button, so every click on them
 * arrives in onClick.
 */
public class CustomerReloadReceiptPageActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "CustomerReloadReceiptPageActivity";
    /**
     * Returns the receipt data (PIN, transaction ID, auto-reload status, message) for the order ID
     * posted to it.
     */
    private static final String URL_order = "https://service.example/api/reloaddtl";
    /**
     * Polled while the auto reload is pending; its data.AutoReloadStatus flag tells whether the
     * reload has completed.
     */
    private static final String URL_AutoReload = "https://service.example/api/autoreload";
    private ImageView iv_start, iv_end,payment_icon;
    private Button btn_done;
    private TextView payment_main_txt,message_txt,provider_name,phone_number,reloadAmt,paymentMethod,adminFee,transID,reloadPin,autoReload;
    TableRow paymentMethod_tableRow;
    JSONObject reload_response;
    CountDownTimer timer;
    /**
     * Retry budget for receipt requests that fail without a response body. The check is a
     * post-decrement, so values 5 down to 1 pass and allow five retries (six requests in total).
     * It is never reset, so retries made after a later re-fetch draw on the same budget.
     */
    int repeatTime = 5;
    String reload_message = "",orderID = "";

    private String str_total_amout = "0.00",str_fee = "0.00", user_id = "", txn_type = "", indicator = "", amount = "",
            total = "", fee = "", phone_no = "",providerName = "";

    /**
     * Two-decimal pattern used only by the failure layout; the success layout formats with
     * String.format and the device locale instead.
     */
    DecimalFormat decim = new DecimalFormat("0.00");
    String orderIdFK = "",transaction_id = "", PaymentStatus = "", reload_pin = "", auto_reload_status = "",
            transaction_date = "";
    /**
     * Timing of each auto-reload wait: one 8 s countdown that ticks every second.
     */
    long millisInFuture = 8000,countDownInterval = 1000;
    /**
     * Number of performAutoreload calls so far; onFinish uses it to decide whether to poll again.
     */
    private int pollRounds = 0;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private String payment_method ="";
    private long timeRemaining = 0;
    HashMap<String,String> hashMap = new HashMap<>();
    UserModel userModel;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reload_receipt_page);

        // Without this extra, PaymentStatus stays "", which matches neither "00" nor "0", so the
        // failure layout is shown.
        if (getIntent().getStringExtra("PaymentStatus")!= null)
            PaymentStatus = getIntent().getStringExtra("PaymentStatus");

        if (Paper.book().read("HashMap")!= null)
        hashMap = Paper.book().read("HashMap");


        // Views must be bound first, because setVals, getData and the network callbacks all write
        // to them.
        initViews();
        setListeners();
        setVals();
        getData();
        // Runs after getData so that the amount, fee, provider and phone values it shows are
        // already loaded.
        getOrderAPI();
    }

    @SuppressLint("SetTextI18n")
    private void getData() {
        if (Paper.book().read("user_model") != null)
            userModel = Paper.book().read("user_model");
        if (getIntent().getStringExtra("paymentMethod")!= null) {
            payment_method = getIntent().getStringExtra("paymentMethod");
            // Provisional text only; both branches of the receipt response overwrite it with
            // BaseActivity.getPaymentType().
            paymentMethod.setText(payment_method);
        }

        // The remaining values are read only when a reload response was saved. Otherwise amount
        // and fee stay "", and getDoubleValue turns them into 0.0, shown as "0.00".
        if (Paper.book().read("reload_response")!= null) {
            reload_response = Paper.book().read("reload_response");

            if (Paper.book().read("providerName")!= null)
                providerName = Paper.book().read("providerName");

            if (Paper.book().read("reloadAmt")!= null) {
                amount = Paper.book().read("reloadAmt");
                // Normalises the stored amount to two decimals with an English-locale period, e.g.
                // "10" parses to 10.0, becomes "10.0" and is formatted as "10.00".
                amount = String.format(Locale.ENGLISH, "%.2f", getDoubleValue(String.valueOf(Double.parseDouble(amount))));
            }
            if (Paper.book().read("reload_phone_number")!= null)
                phone_no = Paper.book().read("reload_phone_number");

            if (Paper.book().read("admin_fee")!= null)
                fee = Paper.book().read("admin_fee");

            if (Paper.book().read("total_amount")!= null)
                total = Paper.book().read("total_amount");
        }
    }

    private void getOrderAPI() {
        // When offline, only the dialog is shown; no request is made and the retry budget is not
        // used.
        if (!NetworkUtil.isConnected(CustomerReloadReceiptPageActivity.this)) {
            BaseActivity.showNoInternetDialog(CustomerReloadReceiptPageActivity.this);
        } else {
            Log.d("bseActivityOrderId", BaseActivity.getOrderID());

            HashMap<String, String> paramsValues = new HashMap<>();
            // The same order ID from BaseActivity is later sent to the auto-reload endpoint as
            // orderId_FK.
            paramsValues.put("orderId", BaseActivity.getOrderID());

            NetworkRequest.getInstance(CustomerReloadReceiptPageActivity.this)
                    .strReqPostWithLoader(CustomerReloadReceiptPageActivity.this, URL_order,TAG, paramsValues, new MyNetworkResponse() {
                        @Override
                        public void onSuccessResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.d("reloaddtlJson", jsonObject.toString());
                                // optBoolean yields false when "status" is missing or not boolean,
                                // which routes the reply to the toast branch.
                                boolean status = jsonObject.optBoolean("status");

                                if (status) {

                                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                    reload_pin = jsonObject1.optString("PinReload");
                                    String txnId = jsonObject1.optString("Txn_Id");
                                    auto_reload_status = jsonObject1.optString("AutoReloadStatus");
                                    reload_message = jsonObject1.optString("msg");

                                    // Success is decided by the payment status passed in by the
                                    // caller, not by anything in this response.
                                    if (PaymentStatus.equalsIgnoreCase("00")||PaymentStatus.equalsIgnoreCase("0")) {
                                        payment_main_txt.setText("Thank You!");
                                        payment_icon.setImageResource(R.drawable.success_smiley_icon);
                                        btn_done.setText("Done");
                                        // transaction_id is only assigned on success, so the
                                        // failure layout shows whatever it held before, which is
                                        // "" on the first call.
                                        transaction_id = txnId;
                                        // Amounts are formatted with the device locale here, so
                                        // the decimal separator follows the user's settings, e.g.
                                        // 12.5 shows as "12.50" or "12,50".
                                        Locale locale = getResources().getConfiguration().locale;
                                        str_total_amout = String.format(locale, "%.2f", getDoubleValue(amount));
                                        str_fee = String.format(locale, "%.2f", getDoubleValue(fee));
                                        message_txt.setText(reload_message);
                                        provider_name.setText(providerName);
                                        phone_number.setText(phone_no);
                                        reloadAmt.setText("RM " + str_total_amout);
                                        paymentMethod.setText(BaseActivity.getPaymentType());
                                        adminFee.setText("RM " + str_fee);
                                        transID.setText(transaction_id);
                                        reloadPin.setText(reload_pin);
                                        autoReload.setText(auto_reload_status);
                                        // Only the exact status "Processing" (in any case) starts
                                        // polling. Each re-fetch made after polling ends passes
                                        // through here again and can start a new round if the
                                        // status is still "Processing".
                                        if (auto_reload_status.equalsIgnoreCase("Processing")){
                                            callAutoReloadApi(BaseActivity.getOrderID());
                                        }
                                    } else {
                                        payment_main_txt.setText("Sorry!");
                                        payment_icon.setImageResource(R.drawable.failure_smiley_icon);
                                        btn_done.setText("Back");
                                        message_txt.setText(reload_message);
                                        provider_name.setText(providerName);
                                        phone_number.setText(phone_no);
                                        // The failure layout takes its currency prefix from a
                                        // string resource rather than the literal "RM " used on
                                        // success.
                                        reloadAmt.setText(getResources().getString(R.string.currency_rm) + " " + decim.format(getDoubleValue(amount)));
                                        paymentMethod.setText(BaseActivity.getPaymentType());
                                        adminFee.setText(getResources().getString(R.string.currency_rm) + " " + decim.format(getDoubleValue(fee)));
                                        transID.setText(transaction_id);
                                        reloadPin.setText(reload_pin);
                                        autoReload.setText(auto_reload_status);
                                    }

                                }else {
                                    // When the API reports a failure, the top-level message is
                                    // only toasted and the receipt fields keep their current text.
                                    String msg = jsonObject.optString("msg");
                                    Toast.makeText(CustomerReloadReceiptPageActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse networkResponse = error.networkResponse;
                            // An error that carries a body is reported from its "Message" field
                            // with no retry. One without a body, such as a timeout, is retried
                            // while repeatTime allows.
                            if (networkResponse != null && networkResponse.data != null) {
                                String jsonError = new String(networkResponse.data);
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonError);

                                    String msg = jsonObject.optString("Message");

                                    Toast.makeText(CustomerReloadReceiptPageActivity.this, msg, Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else if (repeatTime-- > 0) getOrderAPI();

                        }
                    });
        }
    }

    /**
     * Called once the receipt shows "Processing" and again from each timer finish. Each call makes
     * one silent request whose reply either starts the next wait or ends polling.
     */
    private void callAutoReloadApi(String orderId) {
        if (!NetworkUtil.isConnected(CustomerReloadReceiptPageActivity.this)) {
            BaseActivity.showNoInternetDialog(CustomerReloadReceiptPageActivity.this);
            return;
        }

        HashMap<String, String> paramsValues = new HashMap<>();
        // This endpoint expects the key orderId_FK, not the orderId used by the receipt endpoint.
        paramsValues.put("orderId_FK", orderId);

        NetworkRequest.getInstance(CustomerReloadReceiptPageActivity.this)
                .strReqPostWithoutLoader(URL_AutoReload, TAG, paramsValues, new MyNetworkResponse() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String msg = jsonObject.optString("msg");
                            boolean status = jsonObject.optBoolean("status");

                            if (status) {
                                JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                // false means the reload is still pending, so another 8 s wait
                                // starts. true means it finished, so any running timer is
                                // cancelled and the receipt is re-fetched to show the final
                                // status.
                                boolean AutoReloadStatus = jsonObject1.optBoolean("AutoReloadStatus");
                                if (!AutoReloadStatus) {
                                    performAutoreload();
                                }else {
                                   // The timer is still null when the very first check already
                                   // reports completion.
                                   if (timer != null) {
                                       timer.cancel();
                                   }
                                   getOrderAPI();
                                }
                            } else {
                                msg = jsonObject.optString("msg");
                                Toast.makeText(CustomerReloadReceiptPageActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            new String(networkResponse.data);
                        }

                    }
                });
    }

    private void performAutoreload() {
        // Incremented before the countdown starts, so onFinish sees the count that includes this
        // call.
        pollRounds++;

        // Each call runs one 8 s wait (millisInFuture 8000, ticking every 1000 ms) and then either
        // polls again or gives up. Because pollRounds counts calls, calls 1 to 4 poll again and
        // the fifth stops, so a pending auto reload is checked for roughly 40 s. The counter is
        // never reset, so a later round of polling continues the count from where it stopped.
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Stops the countdown on its next tick once the flags are set, so onFinish does
                // not fire and no further poll is made.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    timeRemaining = millisUntilFinished;
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                // Stop polling after every fifth attempt and fall back to the PIN
                if (pollRounds%5 == 0){
                    timer.cancel();
                    // Replaces the auto-reload status text once polling gives up, pointing the
                    // user to the PIN shown above it.
                    autoReload.setText("Please use the reload PIN to reload");
                }else {
                    timer.cancel();
                    // Reads the order ID from BaseActivity again rather than keeping the argument
                    // of the earlier call; both come from the same source.
                    callAutoReloadApi(BaseActivity.getOrderID());
                }
            }
        }.start();

    }

    @SuppressLint("SetTextI18n")
    private void setVals() {
        // Sets the header icons: back on the left (iv_start) and home on the right (iv_end).
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));

    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        btn_done.setOnClickListener(this);

    }

    private void initViews() {
        payment_icon = findViewById(R.id.payment_icon);
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        paymentMethod_tableRow = findViewById(R.id.paymentMethod_tableRow);
        btn_done = findViewById(R.id.btn_done);
        message_txt = findViewById(R.id.message_txt);
        payment_main_txt = findViewById(R.id.payment_main_txt);
        provider_name = findViewById(R.id.provider_name);
        phone_number = findViewById(R.id.phone_number);
        reloadAmt = findViewById(R.id.reloadAmt);
        paymentMethod = findViewById(R.id.paymentMethod);
        adminFee = findViewById(R.id.adminFee);
        transID = findViewById(R.id.transID);
        reloadPin = findViewById(R.id.reloadPin);
        autoReload = findViewById(R.id.autoReload);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {


            case R.id.iv_start:
                onBackPressed();
                break;

            case R.id.iv_end:
                intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                // CLEAR_TOP finishes any activities above an existing dashboard instance in the
                // task, so home returns to it rather than stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.btn_done:
                // The target depends on the label set by the receipt response: "Back" (failure)
                // returns to the reload details to try again. Any other text, including the
                // layout's own label before the response arrives, goes to the dashboard.
                if (btn_done.getText().toString().equals("Back")) {
                    intent = new Intent(getApplicationContext(), ReloadDetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;

        }
    }

    // Strips thousands separators before parsing
    private Double getDoubleValue(String amount) {
        // Empty input yields 0.0 without parsing.
        Double value = 0.0;
        if (!amount.isEmpty()) {
            // Splitting on commas and joining the pieces removes every comma, e.g. "1,234.50"
            // gives ["1", "234.50"], then "1234.50", then 1234.5. Input without commas is parsed
            // as is after trimming, and non-numeric text makes Double.parseDouble throw
            // NumberFormatException.
            String[] str = amount.split(",");
            if (str.length > 1) {
                String str_val = "";
                for (int i = 0; i < str.length; i++)
                    str_val = str_val.concat(str[i]);

                amount = str_val;
            }

            value = Double.parseDouble(amount.trim());
        }

        return value;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is read by the running countdown's onTick.
        isCanceled = true;
        // Cancelling the timer here keeps onFinish from issuing another auto-reload request after
        // the screen is gone.
        if (timer != null) timer.cancel();
    }
}
