/*
 * Shows the receipt for a withdrawal that was just submitted, filling a fixed layout from values
 * kept in Paper storage. The Withdrawal model is read from the "withdrawalModel" key, which
 * WithdrawalActivity writes before it opens the PIN screen; a reference ID and an admin fee are
 * read from their own keys when present. The date shown is the current date, formatted as day,
 * full month name and year. Both the home icon and the done button go back to the dashboard and
 * finish this screen, while the back icon just pops it.
 */
package com.pelneno.mobilereload.withdrawal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * If the Paper book has no "withdrawalModel" entry, getData sets nothing and every field keeps its
 * layout text.
 */
public class AgentWithdrawalReceiptPageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_start, iv_end;
    private TextView tv_title, withdrawal_date, withdrawal_progress;
    private TextView recipientName, bankName, accountName, reference, wihdrawalAmt, processingFee, referenceID;
    private Button btn_done;

    /**
     * Both start empty and stay empty when their Paper keys are missing.
     */
    private String referenceId = "";
    private String adminFee = "";

    private Withdrawal withdrawalModel;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that views inflated by this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_page);
        // initViews must run first, because setListeners, setVals and getData all use the view
        // fields it assigns and would hit null without it.
        initViews();
        setListeners();
        setVals();
        getData();
    }

    private void getData() {
        if (Paper.book().read("withdrawalModel") != null) {
            withdrawalModel = Paper.book().read("withdrawalModel");
            // The date shown is when this screen opens, not a stored transaction time. The parse
            // pattern follows the layout of Date.toString(), which is always in English.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
            try {
                Date dateObj = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).parse(new Date().toString());
                withdrawal_date.setText(sdf.format(dateObj));
            } catch (ParseException e) {
                // On a parse failure the date view keeps whatever text the layout gave it.
                e.printStackTrace();
            }

            if (Paper.book().read("referenceId") != null) {
                referenceId = Paper.book().read("referenceId");
                referenceID.setText(referenceId);
            }

            if (Paper.book().read("adminFee") != null) {
                adminFee = Paper.book().read("adminFee");
                referenceID.setText(referenceId);
            }

            // Shown as stored in the model, for example the account number as typed and trimmed on
            // the form.
            recipientName.setText(withdrawalModel.getRecipient_name());
            bankName.setText(withdrawalModel.getBank_name());
            accountName.setText(withdrawalModel.getAccount_number());
            reference.setText(withdrawalModel.getReference());
            // The amount is the raw string kept in the model, so an input of 50.00 shows as RM
            // 50.00.
            wihdrawalAmt.setText("RM " + withdrawalModel.getAmount());
            // If no "adminFee" entry was found, adminFee is still empty and this shows just "RM ".
            processingFee.setText("RM " + adminFee);

        }
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.withdrawal));
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        btn_done.setOnClickListener(this);
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);

        btn_done = findViewById(R.id.btn_done);

        withdrawal_date = findViewById(R.id.withdrawal_date);
        withdrawal_progress = findViewById(R.id.withdrawal_progress);

        recipientName = findViewById(R.id.recipientName);
        bankName = findViewById(R.id.bankName);
        accountName = findViewById(R.id.accountName);
        referenceID = findViewById(R.id.referenceID);
        reference = findViewById(R.id.reference);
        wihdrawalAmt = findViewById(R.id.wihdrawalAmt);
        processingFee = findViewById(R.id.processingFee);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                onBackPressed();
                break;
            case R.id.iv_end:
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing dashboard in
                // the task, and finish() drops this receipt so that back does not return to it.
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_done:
                Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;

        }
    }
}
