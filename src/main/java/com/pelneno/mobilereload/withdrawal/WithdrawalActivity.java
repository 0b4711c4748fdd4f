/*
 * Collects the details of a withdrawal (bank, account number, recipient, amount and reference) and
 * hands them on to the transaction PIN screen. The bank can't be typed: tapping its field opens
 * BankListActivity for a result, and the chosen name and code come back through onActivityResult
 * and are kept in the saved state. On Next, validate checks every field, and only if all of them
 * pass is a Withdrawal built with a fixed fee and a total. That model is written to Paper under
 * "withdrawalModel", which the receipt screen reads later.
 */
package com.pelneno.mobilereload.withdrawal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.earthling.atminput.ATMEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.transaction_pin.TransactionPinActivity;
import com.pelneno.mobilereload.utils.ErrorShowInEditText;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

public class WithdrawalActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_start, iv_end;
    private TextView tv_title;

    private Button btn_next;

    private EditText et_bank, et_account_number, et_recipient_name,   et_reference;

    private ATMEditText et_amount;

    /**
     * Reset to true at the start of each validate call and cleared by any failing field, so it
     * holds only the latest result.
     */
    private boolean isValid = true;

    private TextInputLayout til_select_bank, til_account_number, til_recipient_name, til_amount, til_reference;

    private TextView tv_err_bank, tv_err_account, tv_err_recipient, tv_err_amount, tv_err_reference;

    /**
     * A fixed fee added to the typed amount: an amount of 50.00 gives a total of 51.0, and the fee
     * itself is stored as "1.0".
     */
    private double agentFee = 1;

    /**
     * These are set only from BankListActivity's result, and kept across a recreation with the
     * saved state. The bank field is not typed, it is filled from that result.
     */
    private String bank_name, bank_code;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        // The EditText restores its own text after recreation, but bank_code has no view, so both
        // values are read back here to stay in step with the saved state.
        if (savedInstanceState != null) {
            bank_name = savedInstanceState.getString("bank_name");
            bank_code = savedInstanceState.getString("bank_code");
        }
        initViews();
        setListeners();
        setVals();
        getData();
    }

    private void getData() {

    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.withdrawal));
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        // A tap on the bank field opens the picker instead of letting the user type.
        et_bank.setOnClickListener(this);
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);

        btn_next = findViewById(R.id.btn_next);

        et_bank = findViewById(R.id.et_bank);
        et_account_number = findViewById(R.id.et_account_number);
        et_recipient_name = findViewById(R.id.et_recipient_name);
        et_amount = findViewById(R.id.et_amount);
        et_amount.Delimiter = false;
        et_amount.Spacing = false;
        et_amount.Decimals = true;
        et_reference = findViewById(R.id.et_reference);

        til_select_bank = findViewById(R.id.til_select_bank);
        til_account_number = findViewById(R.id.til_account_number);
        til_recipient_name = findViewById(R.id.til_recipient_name);
        til_amount = findViewById(R.id.til_amount);
        til_reference = findViewById(R.id.til_reference);

        tv_err_bank = findViewById(R.id.tv_err_bank);
        tv_err_account = findViewById(R.id.tv_err_account);
        tv_err_recipient = findViewById(R.id.tv_err_recipient);
        tv_err_amount = findViewById(R.id.tv_err_amount);
        tv_err_reference = findViewById(R.id.tv_err_reference);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                onBackPressed();
                break;
            case R.id.iv_end:
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_next:
                if (validate()) {
                    // Written before the model, so both entries are in storage before the PIN
                    // screen starts.
                    Paper.book().write("txn_type", "withdraw");
                    Withdrawal withdrawal = new Withdrawal();
                    withdrawal.setAccount_number(et_account_number.getText().toString().trim());
                    withdrawal.setBank_code(bank_code);
                    withdrawal.setBank_name(bank_name);
                    withdrawal.setRecipient_name(et_recipient_name.getText().toString().trim());
                    withdrawal.setFee(agentFee + "");
                    withdrawal.setReference(et_reference.getText().toString().trim());
                    withdrawal.setAmount(et_amount.getText().toString().trim());
                    // The amount already passed validate's numeric check, and Double.parseDouble
                    // ignores surrounding whitespace, so the trimmed and untrimmed text give the
                    // same value.
                    double total = agentFee + Double.parseDouble(et_amount.getText().toString());
                    withdrawal.setTotal(total + "");
                    // Overwrites any model from an earlier attempt, so the receipt always shows
                    // the latest submission.
                    Paper.book().write("withdrawalModel", withdrawal);
                    startActivity(new Intent(getApplicationContext(), TransactionPinActivity.class));
                }
                break;
            case R.id.et_bank:
                // Request code 1 must match the check in onActivityResult, or the chosen bank is
                // ignored.
                startActivityForResult(new Intent(WithdrawalActivity.this, BankListActivity.class), 1);
                break;
        }
    }

    /**
     * Every field is checked even after one fails, so all the errors show at once. Each field gets
     * a message resource and the error drawables when it fails, or zeros and the plain background
     * when it passes, which clears any earlier error.
     */
    private boolean validate() {
        isValid = true;
        // The bank text is filled only by onActivityResult, so this fails until a bank has been
        // chosen.
        if (et_bank.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(
                    WithdrawalActivity.this,
                    til_select_bank,
                    et_bank,
                    tv_err_bank,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_bank_empty);
            isValid = false;
        } else {
            new ErrorShowInEditText(
                    WithdrawalActivity.this,
                    til_select_bank,
                    et_bank,
                    tv_err_bank,
                    0,
                    0,
                    R.drawable.layer_list_edittext,
                    0);
        }

        if (et_account_number.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(
                    WithdrawalActivity.this,
                    til_account_number,
                    et_account_number,
                    tv_err_account,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_account_number_empty);
            isValid = false;
        } else if (et_account_number.getText().toString().trim().length() < 7
                || et_account_number.getText().toString().trim().length() > 20) {
            new ErrorShowInEditText(
                    WithdrawalActivity.this,
                    til_account_number,
                    et_account_number,
                    tv_err_account,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_account_number_length);
            isValid = false;
        } else {
            new ErrorShowInEditText(
                    WithdrawalActivity.this,
                    til_account_number,
                    et_account_number,
                    tv_err_account,
                    0,
                    0,
                    R.drawable.layer_list_edittext,
                    0);
        }

        if (et_recipient_name.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(
                    WithdrawalActivity.this,
                    til_recipient_name,
                    et_recipient_name,
                    tv_err_recipient,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_recipient_empty);
            isValid = false;
        } else {
            new ErrorShowInEditText(
                    WithdrawalActivity.this,
                    til_recipient_name,
                    et_recipient_name,
                    tv_err_recipient,
                    0,
                    0,
                    R.drawable.layer_list_edittext,
                    0);
        }

        if (et_amount.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(
                    WithdrawalActivity.this,
                    til_amount,
                    et_amount,
                    tv_err_amount,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_amount_empty);
            isValid = false;
        } else if (Double.parseDouble(et_amount.getText().toString().trim()) < 1) {
            new ErrorShowInEditText(
                    WithdrawalActivity.this,
                    til_amount,
                    et_amount,
                    tv_err_amount,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_amount_number_length);
            isValid = false;
        }
        else{
            new ErrorShowInEditText(
                    WithdrawalActivity.this,
                    til_amount,
                    et_amount,
                    tv_err_amount,
                    0,
                    0,
                    R.drawable.layer_list_edittext,
                    0);
        }

        if (et_reference.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(
                    WithdrawalActivity.this,
                    til_reference,
                    et_reference,
                    tv_err_reference,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_reference_empty);
            isValid = false;
        } else {
            new ErrorShowInEditText(
                    WithdrawalActivity.this,
                    til_reference,
                    et_reference,
                    tv_err_reference,
                    0,
                    0,
                    R.drawable.layer_list_edittext,
                    0);
        }

        // True only if all five fields passed.
        return isValid;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Matches the keys read back in onCreate.
        outState.putString("bank_name", bank_name);
        outState.putString("bank_code", bank_code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns RESULT_CANCELED, so the previously chosen bank is kept. On
        // RESULT_OK, BankListActivity always supplies a data Intent.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            bank_name = data.getStringExtra("bank_name");
            bank_code = data.getStringExtra("bank_code");
            // Setting the text is what lets validate's bank check pass.
            et_bank.setText(bank_name);
        }
    }
}
