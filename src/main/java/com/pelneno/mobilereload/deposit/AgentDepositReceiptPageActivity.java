/*
 * Shows the result screen of a deposit top-up, using values passed in the starting Intent.
 * initViews calls initIntents only after the view lookups, because initIntents writes into those
 * views. It fills in the reference, amount, fee and method, and PaymentStatus decides the header,
 * icon and message. The button label, "Done" or "Back", is the only record of which branch ran,
 * and onClick reads it to choose between finishing and going back to DepositActivity.
 */
package com.pelneno.mobilereload.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AgentDepositReceiptPageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_start, iv_end, payment_icon;
    private TextView referenceID, deposit_amountTxt, processing_feeTxt,
            payment_methodTxt, message_txt, payment_main_txt, deposit_date;
    private Button btn_done;
    private String str_total_amout = "0.00", str_fee = "0.00";
    private String referenceNumber = "", deposit_amount = "", processing_fee = "", payment_method = "", datetrans = "",PaymentStatus="";
    /**
     * Set when the activity is created, so a Back tap within the first second after the screen
     * opens is ignored.
     */
    private long mLastClickTime=System.currentTimeMillis();
    private final long CLICK_TIME_INTERVAL=1000;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that its interceptors see every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_payment_page);
        initViews();
        setListeners();
        setVals();
    }


    private void initIntents() {
        // The %.2f formats below use this locale, so the decimal separator follows it; in German,
        // for example, it is a comma.
        Locale currentLocale = getResources().getConfiguration().locale;
        if (getIntent().getStringExtra("referenceNumber") != null) {
            referenceNumber = getIntent().getStringExtra("referenceNumber");
            referenceID.setText(referenceNumber);
        }

        if (getIntent().getStringExtra("depositAmount") != null) {
            deposit_amount = getIntent().getStringExtra("depositAmount");
            // Double.parseDouble throws NumberFormatException if the extra is not a plain number.
            // Example: "50" becomes 50.0, String.valueOf gives "50.0", getDoubleValue returns
            // 50.0, and the text shown is "RM 50.00".
            double dbl_deposit_amount = Double.parseDouble(deposit_amount);
            str_total_amout = String.format(currentLocale, "%.2f", getDoubleValue(String.valueOf(dbl_deposit_amount)));
            deposit_amountTxt.setText("RM " + str_total_amout);
        }

        if (getIntent().getStringExtra("processingFee") != null) {
            processing_fee = getIntent().getStringExtra("processingFee");
            double dbl_processing_fee = Double.parseDouble(processing_fee);
            str_fee = String.format(currentLocale, "%.2f", getDoubleValue(String.valueOf(dbl_processing_fee)));
            processing_feeTxt.setText("RM " + str_fee);
        }

        if (getIntent().getStringExtra("paymentMethod") != null) {
            payment_method = getIntent().getStringExtra("paymentMethod");
            payment_methodTxt.setText(payment_method);
        }

        if (getIntent().getStringExtra("PaymentStatus") != null) {
            PaymentStatus = getIntent().getStringExtra("PaymentStatus");
            // Only "00" counts as success, and any other code shows the failure screen. If the
            // extra is absent, neither branch runs, and the header, icon, message and button keep
            // their layout defaults.
            if (!PaymentStatus.equals("00")) {
                payment_main_txt.setText("Sorry!");
                payment_icon.setImageResource(R.drawable.failure_smiley_icon);
            SimpleDateFormat requiredFormat = new SimpleDateFormat("MMMM dd yyyy HH:mm:ss");
            Date currentTime = null;

            try {
                // Gets the current time by parsing Date.toString with a matching English pattern.
                // On a ParseException the stack trace is printed and message_txt keeps its layout
                // text.
                currentTime = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).parse(new Date().toString());
                Log.d("trans_date", requiredFormat.format(currentTime));
                // The deposit_success_text resource takes the formatted time and the word
                // "unsuccessful" or "successful".
                String str_date = String.format(getResources().getString(R.string.deposit_success_text), requiredFormat.format(currentTime), "unsuccessful");
                message_txt.setText(str_date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
                // onClick checks for this exact label to take the Back path.
                btn_done.setText("Back");

        } else {
            payment_main_txt.setText("Top-Up Successful");
            payment_icon.setImageResource(R.drawable.success_smiley_icon);
            // Without datetrans, message_txt keeps its layout text. With it, the time shown comes
            // from the extra rather than from the device clock.
            if (getIntent().getStringExtra("datetrans") != null) {
                datetrans = getIntent().getStringExtra("datetrans");
                SimpleDateFormat requiredFormat = new SimpleDateFormat("MMMM dd yyyy HH:mm:ss");
                Date currentTime = null;
                try {
                    // datetrans must match yyyy-MM-dd HH:mm:ss; any other text raises a
                    // ParseException and the message is not set.
                    currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetrans);

                    String str_date = String.format(getResources().getString(R.string.deposit_success_text), requiredFormat.format(currentTime), "successful");
                    System.out.println(requiredFormat.format(currentTime));
                    message_txt.setText(str_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
                btn_done.setText("Done");
            }
        }
        // Runs for every outcome and shows the device's current date, not datetrans.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        String currentDateandTime = sdf.format(new Date());
        deposit_date.setText(currentDateandTime);
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        btn_done.setOnClickListener(this);
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        payment_icon = findViewById(R.id.payment_icon);
        btn_done = findViewById(R.id.btn_done);
        referenceID = findViewById(R.id.referenceID);
        deposit_amountTxt = findViewById(R.id.deposit_amountTxt);
        processing_feeTxt = findViewById(R.id.processing_feeTxt);
        payment_methodTxt = findViewById(R.id.payment_methodTxt);
        message_txt = findViewById(R.id.message_txt);
        payment_main_txt = findViewById(R.id.payment_main_txt);
        deposit_date = findViewById(R.id.deposit_date);

        initIntents();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                onBackPressed();
                break;
            case R.id.iv_end:
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                // With CLEAR_TOP, activities above an existing dashboard in the task are closed
                // instead of a new dashboard being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_done:
                if (btn_done.getText().toString().equals("Back")) {
                    long currentClickTime= System.currentTimeMillis();
                    // A repeated Back tap within 1000 ms of the last accepted one is ignored.
                    if ((currentClickTime - mLastClickTime) < CLICK_TIME_INTERVAL){
                        return;
                    }

                    mLastClickTime = currentClickTime;
                    Intent intentBack = new Intent(getApplicationContext(), DepositActivity.class);
                    intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentBack);
                    // Finishing here means the back stack no longer holds this receipt once
                    // DepositActivity opens.
                    finish();
                } else
                    finish();
                break;
        }
    }

    /**
     * Removes commas by splitting on them and joining the pieces, then parses the trimmed text; an
     * empty string gives 0.0. Example: "1,234.5" splits into "1" and "234.5", which join to
     * "1234.5" and return 1234.5.
     */
    private Double getDoubleValue(String str) {
        Double dbl = 0.0;
        if (!str.isEmpty()) {
            String[] array = str.split(",");
            if (array.length > 1) {
                String newString = "";
                for (int i = 0; i < array.length; i++) {
                    newString = newString.concat(array[i]);
                }
                str = newString;
            }
            dbl = Double.parseDouble(str.trim());
        }
        return dbl;
    }


}
