/*
 * Shows the outcome of a mobile reload and, while the reload is still being applied, polls the
 * server until a PIN can be fetched. onCreate binds the views and listeners, then getData renders
 * the reload response and the amounts that earlier screens saved with Paper. When that response
 * reports a "Processing" status, callAutoReloadApi posts the order id. A false AutoReloadStatus
 * starts an 8-second CountDownTimer in performAutoreload, whose finish calls the API again. A true
 * one cancels the timer and calls getReloadPinAPI, which stores the new response under
 * "reload_response" and reruns getData, so the screen is refreshed from the same stored key.
 */
package com.pelneno.mobilereload.reload_details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.pelneno.mobilereload.BaseActivity;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentReloadReceiptActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "AgentReloadReceiptActivity";
    private Button btn_done;
    private ImageView payment_icon, iv_start, iv_end;
    private TextView message_txt, reloadAmt, payment_main_txt, adminFee,
            transID, autoReload, reloadPin, phone_number, provider_name;
    TextView tView;

    String reload_message="", receipt_message="";
    /**
     * These are two-decimal strings shown after "RM ". The "0.00" defaults are replaced in getData
     * only when a reload response is stored.
     */
    private String str_total_amout = "0.00";
    private String str_fee = "0.00";

    private String user_id = "";
    private String txn_type = "";
    private String indicator = "";
    private String amount = "";
    private String total = "";
    private String fee = "";
    private String phone_no = "";
    private String providerName = "";
    /**
     * Holds the server response saved with Paper under "reload_response". A successful PIN fetch
     * replaces it with that reply's data.
     */
    JSONObject reload_response;
    /**
     * These are pulled from reload_response with optString, which yields an empty string for a
     * missing key, so an absent orderIdFK selects the failure view.
     */
    String orderIdFK = "",
            transaction_id = "",
            reload_pin = "",
            auto_reload_status = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_reload_receipt);

        // Views must be bound before getData, because getData writes into them and may start a
        // network call.
        initViews();
        setListeners();
        setVals();
        getData();
    }

    /**
     * Reads the values earlier screens stored with Paper and renders them. When no reload_response
     * is stored, nothing is rendered and the layout's own texts remain. It runs once from onCreate
     * and again after each successful PIN fetch, so every field it sets is overwritten each time.
     */
    private void getData() {

        // hashMap becomes the POST body of getReloadPinAPI. When nothing is stored, it stays the
        // empty map created at field initialization.
        if (Paper.book().read("HashMap") != null) {
            hashMap = Paper.book().read("HashMap");
        }

        if (Paper.book().read("reload_response") != null) {
            reload_response = Paper.book().read("reload_response");

            if (Paper.book().read("providerName") != null) {
                providerName = Paper.book().read("providerName");
            }

            if (Paper.book().read("reloadAmt") != null) {
                amount = Paper.book().read("reloadAmt");
            }
            if (Paper.book().read("reload_phone") != null) {
                phone_no = Paper.book().read("reload_phone");
            }

            if (Paper.book().read("admin_fee") != null) {
                fee = Paper.book().read("admin_fee");
            }

            if (Paper.book().read("total_amount") != null) {
                total = Paper.book().read("total_amount");
            }

            orderIdFK = reload_response.optString("orderIdFK");
            transaction_id = reload_response.optString("txnIdFK");
            reload_pin = reload_response.optString("PinReload");
            auto_reload_status = reload_response.optString("AutoReloadStatus");
            reload_message = reload_response.optString("msg");

            // An empty order id marks a failed reload. The button then reads "Back", and onClick,
            // which compares that exact text, returns to ReloadDetailsActivity instead of the
            // dashboard.
            if (orderIdFK.isEmpty()) {
                payment_main_txt.setText("Sorry!");
                payment_icon.setImageResource(R.drawable.failure_smiley_icon);
                btn_done.setText("Back");

            } else {

                payment_main_txt.setText("Thank You!");
                payment_icon.setImageResource(R.drawable.success_smiley_icon);
                btn_done.setText("Done");

                // Only a "Processing" status, in any letter case, starts polling. Because getData
                // reruns after a PIN fetch, a refreshed response that still says "Processing"
                // starts another polling cycle.
                if (auto_reload_status.equalsIgnoreCase("Processing"))
                    callAutoReloadApi(orderIdFK);
            }

            // Parses the stored amount to a double, turns it back into text and passes it through
            // getDoubleValue, then formats two decimals in the device locale. For example "10"
            // becomes 10.0 and then "10.00", but a locale with a comma decimal separator gives
            // "10,00". This field ends up holding the reload amount, not the stored total.
            str_total_amout = String.format( getResources().getConfiguration().locale,"%.2f", getDoubleValue(String.valueOf(Double.parseDouble(amount))));
            str_fee = String.format( getResources().getConfiguration().locale,"%.2f", getDoubleValue(String.valueOf(Double.parseDouble(fee))));

            message_txt.setText(reload_message);
            provider_name.setText(providerName);
            phone_number.setText(phone_no);
            reloadAmt.setText("RM "+str_total_amout);
            adminFee.setText("RM "+ str_fee);
            transID.setText(transaction_id);
            reloadPin.setText(reload_pin);
            autoReload.setText(auto_reload_status);
        }

    }

    /**
     * Posts the order id to the auto-reload endpoint. Without a connection it shows the dialog and
     * returns, which also ends polling, since only a successful reply schedules the next round.
     */
    private void callAutoReloadApi(final String orderId_fk) {

        if (!NetworkUtil.isConnected(this)) {
            BaseActivity.showNoInternetDialog(this);
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("orderId_FK", orderId_fk);
        String url = "https://api.example/mobileapi/api/autoreload";
        NetworkRequest.getInstance(this).strReqPostWithoutLoader(url, "AgentReloadReceiptActivity", params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    String msg = jObject.optString("msg");
                    boolean status = jObject.optBoolean("status");

                    // On a true status, the data object's AutoReloadStatus decides what happens.
                    // False means the reload is not done and schedules another wait; true means it
                    // is done and the PIN can be fetched.
                    if (status) {
                        JSONObject data = jObject.optJSONObject("data");
                        boolean autoReloadStatus = data.optBoolean("AutoReloadStatus");

                        if (!autoReloadStatus) {
                            performAutoreload();
                        } else {
                            // the timer only exists once a retry has been scheduled
                            if (timer != null) {
                                timer.cancel();
                            }
                            getReloadPinAPI();
                        }

                    } else {
                        // A false status shows the server message and schedules nothing further,
                        // so polling stops here.
                        String message = jObject.optString("msg");
                        Toast.makeText(AgentReloadReceiptActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed request schedules no further wait, so polling also stops on network
                // errors.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String errStr = new String(response.data);
                }
            }
        });
    }

    /**
     * Each wait lasts 8000 ms and ticks every 1000 ms. pollRounds counts the waits started during
     * this activity's lifetime and is never reset. isPaused and isCanceled are set only in
     * onDestroy.
     */
    CountDownTimer timer;
    long millisInFuture = 8000, countDownInterval = 1000;
    private int pollRounds = 0;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    /**
     * Counts the round, then starts a one-shot 8000 ms countdown whose finish decides whether to
     * poll again. Rounds 1 to 4 call callAutoReloadApi when they finish, while round 5 gives 5 % 5
     * == 0 and stops with the PIN message. Because pollRounds is kept between cycles, a later
     * cycle continues the count and stops at round 10.
     */
    private void performAutoreload() {
        pollRounds++;
        // The field is replaced each round, so onDestroy and the success callback cancel only the
        // most recent timer.
        timer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Both flags are set only in onDestroy, so this check stops a countdown whose
                // activity is gone. Otherwise the remaining time is recorded.
                if (isPaused || isCanceled) {
                    cancel(); //cancel the Countdowntimer
                } else {
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // every fifth attempt stops retrying and asks the user to use the PIN
                if (pollRounds % 5 == 0) {
                    timer.cancel();
                    // The status view now tells the user to reload manually with the PIN shown in
                    // reloadPin.
                    autoReload.setText("Please use the reload PIN to reload");
                } else {
                    timer.cancel();
                    // Polls again with the order id read in getData. The reply either starts the
                    // next round or fetches the PIN.
                    callAutoReloadApi(orderIdFK);
                }
            }
        }.start();
    }

    private void setVals() {

        // In onClick, iv_start acts as back and iv_end as home.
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
        tView = findViewById(R.id.tv);
        btn_done = findViewById(R.id.btn_done);
        message_txt = findViewById(R.id.message_txt);
        payment_main_txt = findViewById(R.id.payment_main_txt);
        provider_name = findViewById(R.id.provider_name);
        phone_number = findViewById(R.id.phone_number);
        reloadAmt = findViewById(R.id.reloadAmt);
        adminFee = findViewById(R.id.adminFee);
        transID = findViewById(R.id.transID);
        reloadPin = findViewById(R.id.reloadPin);
        autoReload = findViewById(R.id.autoReload);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The switch covers the two toolbar icons and the done button. Any other id falls to
        // default and does nothing.
        switch (view.getId()) {
            case R.id.iv_start:
                onBackPressed();
                break;
            case R.id.iv_end:
                intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing DashBoardActivity in the task
                // and finishes the activities above it, this screen included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_done:
                // The text set in getData doubles as the outcome flag, because "Back" is set only
                // after a failed reload.
                if (btn_done.getText().toString().equals("Back")) {
                    intent = new Intent(getApplicationContext(), ReloadDetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    /* Start HashMap for Get API Responnse */
    HashMap<String, String> hashMap = new HashMap<>();
    /* END HashMap for Get API Responnse */

    //methods for string to double conversion
    private Double getDoubleValue(String val) {
        // Returns 0.0 for an empty string. Otherwise it drops every comma and parses the rest:
        // "1,234.50" splits into "1" and "234.50", joins to "1234.50" and gives 1234.5. Any other
        // non-numeric text makes Double.parseDouble throw.
        Double value = 0.0;
        if (!val.isEmpty()) {
            String[] split = val.split(",");
            if (split.length > 1) {
                String joined = "";
                for (int i = 0; i < split.length; i++) {
                    joined = joined.concat(split[i]);
                }
                val = joined;
            }
            value = Double.parseDouble(val.trim());
        }
        return value;
    }


/*====================================Get Reload Pin Api==========================================*/
    private void getReloadPinAPI() {

        // Fetches the PIN once polling reports the reload done, posting the hashMap read in
        // getData.
        if (!NetworkUtil.isConnected(this)) {
            BaseActivity.showNoInternetDialog(this);
            return;
        }
        String url = "https://api.example/mobileapi/api/txnpin";
        NetworkRequest.getInstance(this).strReqPostWithLoader(AgentReloadReceiptActivity.this, url, "AgentReloadReceiptActivity", hashMap, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    boolean status = jObject.optBoolean("status");

                    if (status) {
                        JSONObject data = jObject.optJSONObject("data");
                        // Overwrites the stored response with the PIN data and re-renders through
                        // getData, so the PIN, transaction id and status shown come from this
                        // reply.
                        Paper.book().write("reload_response", data);
                        getData();

                    } else {
                        BaseActivity.hideKeyboard(AgentReloadReceiptActivity.this);
                        String message = jObject.optString("msg");
                        Toast.makeText(AgentReloadReceiptActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // Error bodies are decoded with the platform default charset, and their "Message"
                // key is shown rather than the "msg" key of success replies. An unparseable body
                // only prints the stack trace.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String errStr = new String(response.data);

                    try {
                        JSONObject jObject = new JSONObject(errStr);
                        String message = jObject.optString("Message");
                        Toast.makeText(AgentReloadReceiptActivity.this, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /*
     * Life Cycle Methods For Activity
     * */

    @Override
    protected void onStart() {
        // The lifecycle callbacks only log under the "lifecycle" tag. The timer is stopped in
        // onDestroy, not in onPause or onStop, so polling continues while the screen is in the
        // background.
        super.onStart();
        Log.d("lifecycle", "onStart invoked");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("lifecycle", "onResume invoked");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("lifecycle", "onPause invoked");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("lifecycle", "onStop invoked");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("lifecycle", "onRestart invoked");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With both flags set, a countdown started later by a reply that arrives after destruction
        // cancels itself on its first tick.
        isCanceled = true;
        isPaused = true;
        if (timer != null) timer.cancel();
        Log.d("lifecycle", "onDestroy invoked");
    }

}
