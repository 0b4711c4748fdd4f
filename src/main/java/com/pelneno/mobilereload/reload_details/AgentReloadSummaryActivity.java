/*
 * Shows the summary of a pending reload and hands off to PIN entry once the terms are accepted.
 * onCreate reads the user, phone number, chosen amount, provider model and provider list that
 * earlier screens stored with Paper, then binds the views. setData then picks the matching
 * provider and amount row to show the provider, phone, fee and total. The pay button writes the
 * values the receipt screen reads back, under keys such as "reloadAmt", "admin_fee" and
 * "total_amount", then opens TransactionPinActivity. The pay button and both terms links share one
 * timestamp, so any accepted tap blocks the others for a second.
 */
package com.pelneno.mobilereload.reload_details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.about.AboutActivity;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.dashboard.ProviderModel;
import com.pelneno.mobilereload.transaction_pin.TransactionPinActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to show reload summary to the user
 * Also where the user is navigated to continue with the payment
 */
public class AgentReloadSummaryActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "AgentReloadSummaryActivity";

    private Button btn_pay, btn_cancel;
    private String user_type,
            telcoId,
            providerName,
            phone_number,
            adminFee, reloadAmt, AgentFee;
    private TextView provider_txt,
            reload_amount_txt,
            phone_number_txt,
            admin_fee_txt,
            tv_total,
            header_message,
            termsTv;
    private RadioButton terms_rButton;
    private ImageView iv_start, iv_end;

    private ProviderModel providerModel;
    private JSONArray providerDtl;
    JSONObject user_json;

    /**
     * This is set at construction, so a tap on pay or on a link within the first second after the
     * screen is created is also ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private final long CLICK_TIME_INTERVAL = 1000;
    private String selected_amount = "";

    private String service_id = "";
    private String user_id = "";
    private boolean isCustomer = false;

    /**
     * DecimalFormat uses the default locale's symbols and half-even rounding, so 0.5 becomes
     * "0.50" and 0.125 becomes "0.12".
     */
    DecimalFormat decim = new DecimalFormat("0.00");

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_reload_summary);

        if (Paper.book().read("user_type") != null) {
            user_type = Paper.book().read("user_type");
            // isCustomer is true only for the exact, case-sensitive value "customer".
            isCustomer = user_type.equals("customer");
        }
        if (Paper.book().read("reload_phone_number") != null) {
            phone_number = Paper.book().read("reload_phone_number");
        }
        if (Paper.book().read("user_id") != null) {
            user_id = Paper.book().read("user_id");
        }

        // getVals must run before setData, which matches on service_id and selected_amount.
        // initViews must also run before setData, because setData writes into the text views.
        getVals();
        initViews();
        setListeners();
        setVals();
        setData();
    }

    private void getVals() {
        if (Paper.book().read("selected_amount") != null) {
            selected_amount = Paper.book().read("selected_amount");
        }

        // service_id picks the provider entry in setData. Without a stored model it stays empty
        // and no provider matches.
        if (Paper.book().read("providerModel") != null) {
            providerModel = Paper.book().read("providerModel");
            service_id = providerModel.getService_id();
        }

        if (Paper.book().read("providerDtl") != null) {
            providerDtl = Paper.book().read("providerDtl");
        }
    }

    /**
     * Scans every provider whose service_id equals the stored one, then each of its TelcoDtl rows,
     * and fills the views from the row whose reloadAmt string equals selected_amount exactly, so
     * "10" does not match "10.00". If no row matches, the views keep their layout text and
     * adminFee stays unset. A malformed entry throws JSONException, which is printed and ends the
     * scan.
     */
    private void setData() {

        try {
            if (providerDtl.length() > 0) {
                for (int i = 0; i < providerDtl.length(); i++) {
                    JSONObject jObjects = providerDtl.getJSONObject(i);

                    if (jObjects.optString("service_id").equals(service_id)) {
                        providerName = jObjects.optString("providerName");
                        telcoId = jObjects.optString("telcoId");
                        JSONArray telco_Dtl = jObjects.getJSONArray("TelcoDtl");

                        if (telco_Dtl.length() > 0) {

                            for (int t = 0; t < telco_Dtl.length(); t++) {
                                JSONObject tObjects = telco_Dtl.getJSONObject(t);

                                // reloadAmt is overwritten on each row, so after the loop it holds
                                // the last row's value rather than the matched one. The pay
                                // handler stores selected_amount instead.
                                reloadAmt = tObjects.optString("reloadAmt");
                                if (selected_amount.equals(reloadAmt)) {

                                    // AgentFee becomes the admin fee. With reloadAmt "10" and
                                    // AgentFee "0.5", the views show "RM 0.50" as the fee and "RM
                                    // 10.50" as the total.
                                    adminFee = tObjects.optString("AgentFee");

                                    provider_txt.setText(providerName);
                                    reload_amount_txt.setText("RM "+reloadAmt);
                                    phone_number_txt.setText(phone_number);
                                    admin_fee_txt.setText("RM "+decim.format(Double.parseDouble(adminFee)));
                                    tv_total.setText("RM "+decim.format(Double.parseDouble(reloadAmt) + Double.parseDouble(adminFee)));

                                    // The fee, formatted to two decimals, fills the placeholder of
                                    // the admin_fee_for_using_our_service string.
                                    String message = String.format(getResources().getString(R.string.admin_fee_for_using_our_service), decim.format(Double.parseDouble(adminFee)));
                                    header_message.setText(message);
                                }
                            }

                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setVals() {

        // In onClick, iv_start acts as back and iv_end as home.
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
    }

    private void setListeners() {

        btn_pay.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        terms_rButton = findViewById(R.id.terms_rButton);
        provider_txt = findViewById(R.id.provider_txt);
        header_message = findViewById(R.id.header_message);
        reload_amount_txt = findViewById(R.id.reload_amount_txt);
        phone_number_txt = findViewById(R.id.phone_number_txt);
        admin_fee_txt = findViewById(R.id.admin_fee_txt);
        tv_total = findViewById(R.id.tv_total);
        termsTv = findViewById(R.id.termsTv);

        // make the terms and privacy parts of the text clickable
        SpannableString ss = new SpannableString(termsTv.getText().toString());
        ClickableSpan clickableSpan1 = new myClickableSpan(1);
        ClickableSpan clickableSpan2 = new myClickableSpan(2);
        // The offsets are character positions in termsTv's layout text: span 1 covers 99 to 117
        // and span 2 covers 122 to 136. Editing that text means updating them, and a text shorter
        // than 136 characters makes setSpan throw.
        ss.setSpan(clickableSpan1, 99, 117, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan2, 122, 136, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTv.setText(ss);
        // LinkMovementMethod routes taps on the spans to myClickableSpan.onClick, and without it
        // the spans would not react to taps.
        termsTv.setMovementMethod(LinkMovementMethod.getInstance());

        btn_pay = findViewById(R.id.btn_pay);
        btn_cancel = findViewById(R.id.btn_cancel);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_pay:
                // The terms radio button gates payment. When it is unchecked, only a toast is
                // shown and nothing is stored.
                if (terms_rButton.isChecked()) {
                    // Later screens read these keys back: the receipt screen reads providerName,
                    // reloadAmt, reload_phone, admin_fee and total_amount. Note that reloadAmt
                    // receives selected_amount, not the field of the same name.
                    Paper.book().write("txn_type", "reload");
                    Paper.book().write("providerName", providerName);
                    Paper.book().write("telcoId", telcoId);
                    Paper.book().write("reloadAmt", selected_amount);
                    Paper.book().write("reload_phone", phone_number_txt.getText().toString());
                    Paper.book().write("admin_fee", adminFee);
                    // The total is recomputed from selected_amount and adminFee, so "10" and "0.5"
                    // store "10.50".
                    Paper.book().write("total_amount", decim.format(Double.parseDouble(selected_amount) + Double.parseDouble(adminFee)));

                    // preventing double, using threshold of 1000 ms
                    long currentClickTime = System.currentTimeMillis();
                    long elapsedTime = currentClickTime - mLastClickTime;
                    // The values are written before this check, so a second tap within 1000 ms
                    // rewrites them but returns here without opening a second PIN screen. For
                    // example, 400 ms elapsed is below 1000 and returns.
                    if (elapsedTime < CLICK_TIME_INTERVAL) return;
                    mLastClickTime = currentClickTime;

                    startActivity(new Intent(this, TransactionPinActivity.class));
                } else {
                    Toast.makeText(this, "Please accept the terms and conditions to proceed", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_start:
                onBackPressed();
                break;
            case R.id.iv_end:
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Each span carries a position: 1 opens AboutActivity with type "terms" and 2 with type
     * "privacy". Any other value does nothing.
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
                    // preventing double, using threshold of 1000 ms
                    long currentClickTime = System.currentTimeMillis();
                    // This uses the activity's mLastClickTime, so a link tap and a pay tap within
                    // a second of each other block one another.
                    long elapsedTime = currentClickTime - mLastClickTime;
                    if (elapsedTime < CLICK_TIME_INTERVAL) return;
                    mLastClickTime = currentClickTime;

                    Intent aboutIntent = new Intent(AgentReloadSummaryActivity.this, AboutActivity.class);
                    aboutIntent.putExtra("type", "terms");
                    startActivity(aboutIntent);
                    break;
                case 2:
                    // preventing double, using threshold of 1000 ms
                    currentClickTime = System.currentTimeMillis();
                    elapsedTime = currentClickTime - mLastClickTime;
                    if (elapsedTime < CLICK_TIME_INTERVAL) return;
                    mLastClickTime = currentClickTime;

                    Intent aboutIntent2 = new Intent(AgentReloadSummaryActivity.this, AboutActivity.class);
                    aboutIntent2.putExtra("type", "privacy");
                    startActivity(aboutIntent2);
                    break;
            }
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
            // Both links are drawn underlined, bold and white in place of the default link
            // styling.
            tp.setUnderlineText(true);
            tp.setColor(getApplicationContext().getResources().getColor(R.color.white));
            tp.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }
}
