/*
 * Lets the user enter a deposit amount, pick a credit card, debit card or FPX payment method, and
 * see the total including the fee recalculated live. onCreate reads the stored user id, wires the
 * views, then queues getFeeAPI, which fills the radio labels and the rate fields from the fee
 * endpoint. Typing in the amount field and checking a method both run setTotalAmount, which writes
 * str_total_amout and the static d_admin_fee. Pay runs validate, records the method in
 * BaseActivity, then chains depositAPI, getUserIpAddress and the payment web screen, and each step
 * starts only from the previous step's success callback.
 */
package com.pelneno.mobilereload.deposit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.earthling.atminput.ATMEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelneno.mobilereload.BaseActivity;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.about.AboutActivity;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mobilereload.payment.ActivityUpayMobilePaymentWeb;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click, check-change and swipe-refresh listener for its own views, so each handler
 * switches on the view id.
 */
public class DepositActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {
    private ScrollView deposit_scrollview;
    private ImageView iv_start, iv_end;
    private TextView tv_title, tv_err_amount;
    private SwipeRefreshLayout deposit_swipe_refresh_layout;
    private static final String TAG = "DepositActivity";
    private TextInputLayout til_amount;
    private ATMEditText et_amount;
    private RadioButton chkbx_agree, radioMethodButton;
    private RadioGroup radioGroup;
    private RadioButton rbtn_credit, rbtn_debit, rbtn_fpx;
    private TextView tv_total, termsTv;
    /**
     * Set when the activity is constructed, so pay or link taps within the first second are
     * dropped; the pay button and both terms links share this one timer.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private final long CLICK_TIME_INTERVAL = 1000;
    /**
     * Normalised amount: String.valueOf of a double, for example "100.0", or "0" when the field is
     * empty; it is sent as "amt".
     */
    private String str_amount = "0.00";
    private Button btn_pay, btn_cancel;
    /**
     * Fee in RM from the last setTotalAmount call; static, so it is shared by every instance of
     * this activity. It is sent as serviceFee and stored in BaseActivity.
     */
    private static double d_admin_fee;
    /**
     * Fractions, not percent figures: 0.02 means 2%. They stay 0.00 until getFeeAPI succeeds.
     */
    private double debit_card_percent = 0.00, credit_card_percent = 0.00;
    /**
     * A fixed fee in RM as a two-decimal string, not a percentage. It is parsed only
     * when rbtn_fpx is checked.
     */
    private String fpx_fee = String.valueOf(0);
    private double selected_fee = 0;
    /**
     * Fee basis of the checked method, a fraction for cards or a fixed RM amount for FPX;
     * setTotalAmount reads it together with isFPXChecked.
     */
    private double serviceFee = 0;
    /**
     * Two-decimal total; it starts at "0.00", so validate rejects a pay tap before any amount is
     * entered.
     */
    private String str_total_amout = "0.00";
    private boolean isFPXChecked = false;
    private ArrayList<PaymentMethod> paymentMethodArrayList = new ArrayList<>();
    /**
     * Mirrors chkbx_agree because a RadioButton cannot be unchecked by tapping it; onClick flips
     * this flag and sets the checked state itself.
     */
    private boolean isRadioButtonClicked = false;
    /**
     * Stays empty when no id is stored, and is sent as is.
     */
    private String user_id = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so ViewPump's inflation interceptors apply to views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);

        //get user id
        if (Paper.book().read("user_id") != null) {
            user_id = Paper.book().read("user_id");
        }

        initViews();
        setListeners();
        setVals();
        // Posting defers the first fee load until after onCreate returns and the layout is
        // attached, so the refresh indicator can be shown.
        deposit_swipe_refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                getFeeAPI();
            }
        });
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);

        deposit_swipe_refresh_layout = findViewById(R.id.deposit_swipe_refresh_layout);
        deposit_swipe_refresh_layout.setOnRefreshListener(this);
        deposit_scrollview = findViewById(R.id.deposit_scrollview);
        // Kept hidden until the fee request succeeds, so the form can't be used before the rates
        // and labels are filled.
        deposit_scrollview.setVisibility(View.GONE);

        til_amount = findViewById(R.id.til_amount);
        et_amount = findViewById(R.id.et_amount);
        et_amount.Delimiter = false;
        et_amount.Spacing = false;
        et_amount.Decimals = true;
        chkbx_agree = findViewById(R.id.chkbx_agree);
        radioGroup = findViewById(R.id.radioGroup);
        rbtn_credit = findViewById(R.id.rbtn_credit);
        rbtn_debit = findViewById(R.id.rbtn_debit);
        rbtn_fpx = findViewById(R.id.rbtn_fpx);
        tv_total = findViewById(R.id.tv_total);
        tv_err_amount = findViewById(R.id.tv_err_amount);
        termsTv = findViewById(R.id.termsTv);
        // The offsets are character positions in the layout's terms text: span 1 opens the terms
        // page and span 2 the privacy page. If that string changes, these ranges must move with
        // it, and setSpan throws when an end passes the text length.
        SpannableString spannableString = new SpannableString(termsTv.getText().toString());
        spannableString.setSpan(new myClickableSpan(1), 99, 117, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new myClickableSpan(2), 122, 136, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTv.setText(spannableString);
        // Without LinkMovementMethod the TextView doesn't deliver taps to ClickableSpan.
        termsTv.setMovementMethod(LinkMovementMethod.getInstance());

        btn_pay = findViewById(R.id.btn_pay);
        btn_cancel = findViewById(R.id.btn_cancel);
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        chkbx_agree.setOnClickListener(this);
        rbtn_credit.setOnCheckedChangeListener(this);
        rbtn_debit.setOnCheckedChangeListener(this);
        rbtn_fpx.setOnCheckedChangeListener(this);
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On each keystroke whitespace is removed, then getDoubleValue drops commas, so
                // "1,000.5" becomes "1000.5"; an empty field gives "0".
                if (s.toString().trim().length() > 0) {
                    str_amount = s.toString().trim();
                    str_amount = String.valueOf(getDoubleValue(str_amount.replaceAll("\\s", "")));
                    // Restores the normal background, undoing the error look that validate applies
                    // for a zero total.
                    et_amount.setBackgroundDrawable(getResources().getDrawable(R.drawable.layer_list_edittext));
                    tv_err_amount.setVisibility(View.GONE);
                } else {
                    str_amount = "0";
                }
                // Runs on empty input too, so the total follows the field down to zero, or to the
                // fixed fee alone when FPX is checked.
                setTotalAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_pay.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.deposit));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                if (validate()) {
                    // Prevent Double Click
                    long currentClickTime = System.currentTimeMillis();
                    long elapsedTime = currentClickTime - mLastClickTime;
                    if (elapsedTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentClickTime;

                    // validate has ensured a button is checked, so the id isn't -1. The method is
                    // read from label text, which getFeeAPI sets as description + " : " + fee, so
                    // matching depends on the server descriptions; any label without "Credit Card"
                    // or "Debit Card" counts as FPX.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    radioMethodButton = findViewById(selectedId);
                    if (radioMethodButton.getText().toString().contains("Credit Card")) {
                        BaseActivity.setPaymentMethod("credit");
                        BaseActivity.setPaymentType("Credit Card");
                    } else if (radioMethodButton.getText().toString().contains("Debit Card")) {
                        BaseActivity.setPaymentMethod("debit");
                        BaseActivity.setPaymentType("Debit Card");
                    } else {
                        BaseActivity.setPaymentMethod("fpx");
                        BaseActivity.setPaymentType("FPX");
                    }

                    depositAPI();
                }
                break;

            case R.id.btn_cancel:
                onBackPressed();
                break;

            case R.id.chkbx_agree:
                if (isRadioButtonClicked) {
                    isRadioButtonClicked = false;
                    chkbx_agree.setChecked(false);
                } else {
                    isRadioButtonClicked = true;
                    chkbx_agree.setChecked(true);
                }
                break;

            case R.id.iv_end:
                // CLEAR_TOP closes any activities above an existing dashboard instance in the task
                // and returns to it.
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.iv_start:
                onBackPressed();
                break;
        }
    }

    private boolean validate() {
        // Checks run in order and stop at the first failure. Every limit applies to the total
        // including the fee, so an amount of 49 with an FPX fee of 1.00 gives a total of 50.00 and
        // passes the RM50 minimum.
        if (Double.parseDouble(str_total_amout) > 100000) {
            Toast.makeText(this, "Total amount exceeds limit", Toast.LENGTH_SHORT).show();
            return false;
        } else if (str_total_amout.equals("0.00")) {
            et_amount.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_error_bg));
            tv_err_amount.setVisibility(View.VISIBLE);
            et_amount.requestFocus();
            return false;
        } else if (!str_total_amout.isEmpty() && Double.parseDouble(str_total_amout) < 50) {
            Toast.makeText(this, "Minimum deposit amount is RM50", Toast.LENGTH_SHORT).show();
            return false;
        } else if (radioGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, "Please select a payment method", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!chkbx_agree.isChecked()) {
            Toast.makeText(this, "Please accept the terms and conditions to proceed", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button acts; the unchecked event sent to the previously selected
        // button is ignored.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rbtn_credit:
                    isFPXChecked = false;
                    // The rate is copied at check time, so a later getFeeAPI update reaches
                    // serviceFee only when a method is checked again.
                    serviceFee = credit_card_percent;
                    setTotalAmount();
                    break;

                case R.id.rbtn_debit:
                    isFPXChecked = false;
                    serviceFee = debit_card_percent;
                    setTotalAmount();
                    break;

                case R.id.rbtn_fpx:
                    // FPX charges a fixed fee rather than a percentage
                    isFPXChecked = true;
                    // Before the fee load fpx_fee is "0", so the fee is zero.
                    serviceFee = Double.parseDouble(fpx_fee);
                    setTotalAmount();
                    break;
            }
        }
    }

    private void setTotalAmount() {
        // Example: amount "100.0" with a credit rate of 0.02 gives a fee of 2.0 and a total of
        // "102.00"; with an FPX fee of "1.50" the fee is 1.5 and the total "101.50", whatever the
        // amount.
        if (isFPXChecked) {
            d_admin_fee = serviceFee;
        } else {
            d_admin_fee = Double.parseDouble(str_amount) * serviceFee;
        }

        // Locale.ENGLISH keeps '.' as the decimal separator, so validate's parseDouble and its
        // "0.00" comparison work in any device locale.
        str_total_amout = String.format(Locale.ENGLISH, "%.2f", getDoubleValue(str_amount) + d_admin_fee);
        tv_total.setText(getResources().getString(R.string.currency_rm) + " " + str_total_amout);
        // The font is loaded from assets again on every call.
        Typeface myfont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/montserrat_bold_0.otf");
        tv_total.setTypeface(myfont);
    }

    /**
     * Returns 0.0 for an empty string. Commas are removed by splitting and joining, so
     * "1,234,567.8" becomes "1234567.8"; only leading and trailing spaces are trimmed here, so
     * callers strip inner whitespace first.
     */
    private Double getDoubleValue(String str_amount) {
        Double dValue = 0.0;
        if (!str_amount.isEmpty()) {
            // remove "," symbol
            String[] strSplit = str_amount.split(",");
            String strConcatAmt = "";
            // A single part means there was no comma, and the string is parsed unchanged.
            if (!(strSplit.length <= 1)) {
                for (int i = 0; i < strSplit.length; i++) {
                    strConcatAmt = strConcatAmt.concat(strSplit[i]);
                }
                str_amount = strConcatAmt;
            }
            dValue = Double.parseDouble(str_amount.trim());
        }
        return dValue;
    }

    private void getFeeAPI() {
        // The form is hidden on every load, including a swipe refresh, until a success response
        // arrives.
        deposit_scrollview.setVisibility(View.GONE);

        showRefreshProgressBar();
        // The dialog doesn't stop the request, which is sent anyway and reports through its
        // callbacks.
        if (!NetworkUtil.isConnected(DepositActivity.this)) {
            BaseActivity.showNoInternetDialog(DepositActivity.this);
        }
        NetworkRequest.getInstance(this).strReqGetWithoutLoader(this, "https://api.topup.example/Reload4UAPI/api/Fee", TAG, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                hideRefreshProgressBar();
                // The form is shown on any success response, even when status is false; the rates
                // then keep their previous or zero values.
                deposit_scrollview.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    boolean status = jsonObject.optBoolean("status");
                    if (status) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // Entries are routed by description: "Credit Card" and "Debit Card" are
                        // fractions shown in percent form, and any other description becomes the
                        // FPX fee with two decimals, so when several such entries arrive the last
                        // one wins.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                PaymentMethod method = new PaymentMethod();
                                method.setFee_id(json.optString("fee_id"));

                                String feeType = json.optString("description");
                                Double amt = json.optDouble("amt");

                                // The percent format multiplies by 100 and shows no fractional
                                // digits by default, so 0.02 is shown as "2%".
                                NumberFormat formatter = NumberFormat.getPercentInstance(Locale.US);
                                switch (feeType) {
                                    case "Credit Card":
                                        credit_card_percent = amt;
                                        String creditCardPercentCharge = formatter.format(amt);
                                        rbtn_credit.setText(feeType + " : " + creditCardPercentCharge);
                                        break;

                                    case "Debit Card":
                                        debit_card_percent = amt;
                                        String debitCardPercentCharge = formatter.format(amt);
                                        rbtn_debit.setText(feeType + " : " + debitCardPercentCharge);
                                        break;

                                    default:
                                        fpx_fee = String.format(Locale.ENGLISH, "%.2f", getDoubleValue(String.valueOf(amt)));
                                        rbtn_fpx.setText(feeType + " : RM " + fpx_fee);
                                        break;
                                }
                            }
                        }
                        hideRefreshProgressBar();
                    } else {
                        // When status is false, the server's msg is shown and the fee fields keep
                        // their previous values.
                        String msg = jsonObject.optString("msg");
                        Toast.makeText(DepositActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideRefreshProgressBar();
                // Only errors with a response body produce a message, parsed as JSON with a
                // "Message" field; errors without a networkResponse just hide the indicator.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String errorString = new String(response.data);
                    try {
                        JSONObject errorObject = new JSONObject(errorString);
                        String msg = errorObject.optString("Message");
                        Toast.makeText(DepositActivity.this, msg, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void depositAPI() {
        // This check returns without sending, so offline taps create no order.
        if (!NetworkUtil.isConnected(DepositActivity.this)) {
            BaseActivity.showNoInternetDialog(DepositActivity.this);
            return;
        }

        // amt is the normalised amount such as "100.0", serviceFee is String.valueOf of the
        // unrounded fee, and total is the two-decimal string shown to the user.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("os_type", "Android");
        params.put("amt", str_amount);
        params.put("serviceFee", String.valueOf(d_admin_fee));
        params.put("total", str_total_amout);

        NetworkRequest.getInstance(this).strReqPostWithLoader(this, "https://api.topup.example/Reload4UAPI/api/depositagent", TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    boolean status = jsonObject.optBoolean("status");
                    if (status) {
                        // The order values go into BaseActivity statics for the payment screen to
                        // read; REFERAL_CODE is set to "" when null so later readers get a
                        // non-null value.
                        JSONObject json = jsonObject.optJSONObject("data");
                        BaseActivity.setOrderID(json.optString("orderId"));
                        BaseActivity.setTotalAmount(str_total_amout);
                        BaseActivity.setReloadAmt(str_amount);
                        BaseActivity.setPriceAddService(String.valueOf(d_admin_fee));
                        if (BaseActivity.getREFERAL_CODE() == null) {
                            BaseActivity.setREFERAL_CODE("");
                        }
                        // The IP lookup runs only after the order is created, and the payment
                        // screen opens only after the IP is known.
                        getUserIpAddress();
                    } else {
                        String msg = jsonObject.optString("msg");
                        Toast.makeText(DepositActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String errorString = new String(response.data);
                    try {
                        JSONObject errorObject = new JSONObject(errorString);
                        String msg = errorObject.optString("Message");
                        Toast.makeText(DepositActivity.this, msg, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Method to get IP Address
    private void getUserIpAddress() {
        if (!NetworkUtil.isConnected(DepositActivity.this)) {
            BaseActivity.showNoInternetDialog(DepositActivity.this);
            return;
        }

        // The endpoint returns the caller's public IP as plain text; the trailing newline is
        // removed before it is stored.
        NetworkRequest.getInstance(this).strReqGetWithLoader(this, "https://checkip.amazonaws.com/", TAG, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                // store IP Address to global variable
                BaseActivity.setIpAddress(response.replaceAll("\n", ""));

                // Launch Activity for UPAY MOBILE Payment Gateway
                Intent i = new Intent(DepositActivity.this, ActivityUpayMobilePaymentWeb.class);
                i.putExtra("action", "deposit");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // finish removes this screen, so going back from the payment page doesn't return
                // to this form.
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed IP lookup leaves the user on this form with the order already created
                // and its values held in BaseActivity.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String errorString = new String(response.data);
                    try {
                        JSONObject errorObject = new JSONObject(errorString);
                        String msg = errorObject.optString("Message");
                        Toast.makeText(DepositActivity.this, msg, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Swipe Refresh
    @Override
    public void onRefresh() {
        // A swipe reruns the same fee load as onCreate, and the form is hidden again until it
        // succeeds.
        getFeeAPI();
    }

    public void showRefreshProgressBar() {
        // Skipped when already refreshing, as after a swipe gesture. Disabling the layout stops
        // another swipe from starting a second fee request while one runs.
        if (deposit_swipe_refresh_layout != null && !deposit_swipe_refresh_layout.isRefreshing()) {
            deposit_swipe_refresh_layout.post(new Runnable() {
                @Override
                public void run() {
                    deposit_swipe_refresh_layout.setEnabled(false);
                    deposit_swipe_refresh_layout.setRefreshing(true);
                }
            });
        }
    }

    public void hideRefreshProgressBar() {
        // Swipe is re-enabled only here, so the layout stays disabled until a load ends in either
        // callback.
        if (deposit_swipe_refresh_layout != null && deposit_swipe_refresh_layout.isRefreshing()) {
            deposit_swipe_refresh_layout.post(new Runnable() {
                @Override
                public void run() {
                    deposit_swipe_refresh_layout.setRefreshing(false);
                    deposit_swipe_refresh_layout.setEnabled(true);
                }
            });
        }
    }

    /**
     * pos chooses which AboutActivity page opens: 1 for terms, 2 for privacy; any other value does
     * nothing.
     */
    private class myClickableSpan extends ClickableSpan {
        int pos;

        private myClickableSpan(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View widget) {
            switch (pos) {
                case 1:
                    // Prevent Double Click
                    long currentClickTime1 = System.currentTimeMillis();
                    long elapsedTime1 = currentClickTime1 - mLastClickTime;
                    if (elapsedTime1 < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentClickTime1;
                    Intent intent1 = new Intent(DepositActivity.this, AboutActivity.class);
                    intent1.putExtra("type", "terms");
                    startActivity(intent1);
                    break;

                case 2:
                    // Prevent Double Click
                    long currentClickTime2 = System.currentTimeMillis();
                    long elapsedTime2 = currentClickTime2 - mLastClickTime;
                    if (elapsedTime2 < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentClickTime2;
                    Intent intent = new Intent(DepositActivity.this, AboutActivity.class);
                    intent.putExtra("type", "privacy");
                    startActivity(intent);
                    break;
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(getApplicationContext().getResources().getColor(R.color.white));
            ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }
}
