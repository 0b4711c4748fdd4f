/*
 * Shows the stored profile of the signed-in user and routes to the account actions: editing phone
 * and email, changing the password, balance, deposit and withdrawal. Profile fields come from the
 * "user_model" entry in Paper storage, and its user type decides which rows are visible. Before
 * the balance, deposit or withdrawal screen opens, the chosen action is written to storage under
 * "txn_type". Four click targets share one timestamp to drop repeated taps. A result that comes
 * back with the balance request code opens BalanceActivity when its status is true.
 */
package com.pelneno.mobilereload.my_account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.change_password.ChangePasswordActivity;
import com.pelneno.mobilereload.change_phone_and_email.ChangePhoneAndEmailActivity;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.dashboard.UserModel;
import com.pelneno.mobilereload.deposit.DepositActivity;
import com.pelneno.mobilereload.transaction_pin.RequestCodesInterface;
import com.pelneno.mobilereload.transaction_pin.TransactionPinActivity;
import com.pelneno.mobilereload.withdrawal.WithdrawalActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

public class MyAccountActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_start,iv_end;
    private TextView tv_title,tv_username;
    private EditText et_ph,et_email,et_account_number,et_bank,et_nric_number,et_name_of_account_holder;
    private Button edit_ph_btn,edit_pass_btn;
    private LinearLayout ll_balance,ll_deposit,ll_withdraw,bank_layout,acct_number_layout,nric_layout,card_holder_layout;
    private UserModel userModel;
    private String user_type="";
    /**
     * Last accepted tap, shared by the phone edit button and the balance, deposit and withdrawal
     * rows. It is set at construction time, so a tap on any of them within the first second after
     * the screen is created is ignored.
     */
    private long mLastClickTime =  System.currentTimeMillis();
    /**
     * Minimum gap in milliseconds between accepted taps. A tap 1,400 ms after the last accepted
     * one goes through, and a tap 900 ms after it is dropped.
     */
    private final long CLICK_TIME_INTERVAL = 1000;

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so it can intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because setListeners, setVals and getData all use the view
        // fields it assigns.
        setContentView(R.layout.activity_my_account);
        initViews();
        setListeners();
        setVals();
        getData();
    }

    /**
     * With no stored "user_model", nothing is filled in and every row keeps the visibility set in
     * the layout.
     */
    private void getData() {
        if(Paper.book().read("user_model")!=null)
        {
            userModel = Paper.book().read("user_model");
            String username = userModel.getUsername();
            String email = userModel.getEmail();
            String phno = userModel.getPhone_no();
            String bank = userModel.getBank_name();
            String acct_no = userModel.getAccount_number();
            String holder_name = userModel.getName_of_account_holder();
            String nric = userModel.getNric();
            user_type = userModel.getUser_type();

            et_ph.setText(phno);
            et_email.setText(email);
            et_account_number.setText(acct_no);
            et_name_of_account_holder.setText(holder_name);
            et_nric_number.setText(nric);
            et_bank.setText(bank);
            tv_username.setText(username);

            // The comparison is exact and case-sensitive, so only "agent" gets the bank details
            // and the balance and deposit rows. Any other type sees only the NRIC row among the
            // detail rows. Withdrawal is hidden in both branches.
            if(user_type.equals("agent"))
            {
                ll_balance.setVisibility(View.VISIBLE);
                ll_deposit.setVisibility(View.VISIBLE);
                ll_withdraw.setVisibility(View.GONE);
                acct_number_layout.setVisibility(View.VISIBLE);
                bank_layout.setVisibility(View.VISIBLE);
                nric_layout.setVisibility(View.VISIBLE);
                card_holder_layout.setVisibility(View.VISIBLE);
            }
            else {
                ll_balance.setVisibility(View.GONE);
                ll_deposit.setVisibility(View.GONE);
                ll_withdraw.setVisibility(View.GONE);
                acct_number_layout.setVisibility(View.GONE);
                bank_layout.setVisibility(View.GONE);
                nric_layout.setVisibility(View.VISIBLE);
                card_holder_layout.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);
        tv_username = findViewById(R.id.tv_username);
        et_ph = findViewById(R.id.et_ph);
        et_email = findViewById(R.id.et_email);
        et_bank = findViewById(R.id.et_bank);
        et_account_number = findViewById(R.id.et_account_number);
        et_name_of_account_holder = findViewById(R.id.et_name_of_account_holder);
        et_nric_number = findViewById(R.id.et_nric_number);
        edit_ph_btn = findViewById(R.id.edit_ph_btn);
        edit_pass_btn = findViewById(R.id.edit_pass_btn);
        ll_balance = findViewById(R.id.ll_balance);
        ll_deposit = findViewById(R.id.ll_deposit);
        ll_withdraw = findViewById(R.id.ll_withdraw);
        bank_layout = findViewById(R.id.bank_layout);
        acct_number_layout = findViewById(R.id.acct_number_layout);
        nric_layout = findViewById(R.id.nric_layout);
        card_holder_layout = findViewById(R.id.card_holder_layout);
        // OR-ing in the underline flag keeps the paint flags already set on each button.
        edit_ph_btn.setPaintFlags(edit_ph_btn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        edit_pass_btn.setPaintFlags(edit_pass_btn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        ll_balance.setOnClickListener(this);
        ll_deposit.setOnClickListener(this);
        ll_withdraw.setOnClickListener(this);
        edit_ph_btn.setOnClickListener(this);
        edit_pass_btn.setOnClickListener(this);
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.my_account));
    }




    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_end: {
                // CLEAR_TOP brings an existing dashboard forward and finishes the activities above
                // it, this one included.
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }

            case R.id.iv_start: {
                onBackPressed();
                break;
            }

            case R.id.edit_ph_btn: {

                // A tap within CLICK_TIME_INTERVAL of the last accepted tap on any debounced
                // target returns without opening a screen and without updating the timestamp. The
                // wait is therefore always measured from the last accepted tap.
                long currentClickTime= System.currentTimeMillis();
                long elapsedTime=currentClickTime-mLastClickTime;

                if(elapsedTime<CLICK_TIME_INTERVAL)
                {
                    return;
                }
                mLastClickTime=currentClickTime;
                startActivity(new Intent(MyAccountActivity.this, ChangePhoneAndEmailActivity.class));
                break;
            }

            case R.id.edit_pass_btn: {
                // This button is not debounced and leaves the shared timestamp unchanged.
                startActivity(new Intent(MyAccountActivity.this, ChangePasswordActivity.class));
                break;
            }

            case R.id.ll_balance: {
                // The type is written before the debounce check, so even a dropped tap overwrites
                // "txn_type".
                Paper.book().write("txn_type","balance");
                long currentClickTime= System.currentTimeMillis();
                long elapsedTime=currentClickTime-mLastClickTime;

                if(elapsedTime<CLICK_TIME_INTERVAL)
                {
                    return;
                }
                mLastClickTime=currentClickTime;
                startActivity(new Intent(MyAccountActivity.this, TransactionPinActivity.class));
                break;
            }

            case R.id.ll_deposit: {
                Paper.book().write("txn_type","deposit");
                long currentClickTime= System.currentTimeMillis();
                long elapsedTime=currentClickTime-mLastClickTime;

                if(elapsedTime<CLICK_TIME_INTERVAL)
                {
                    return;
                }
                mLastClickTime=currentClickTime;
                // Deposit and withdrawal open their screens directly, without the pin screen that
                // the balance row goes through.
                startActivity(new Intent(getApplicationContext(), DepositActivity.class));
                break;
            }

            case R.id.ll_withdraw: {
                Paper.book().write("txn_type","withdraw");
                long currentClickTime= System.currentTimeMillis();
                long elapsedTime=currentClickTime-mLastClickTime;

                if(elapsedTime<CLICK_TIME_INTERVAL)
                {
                    return;
                }
                mLastClickTime=currentClickTime;
                startActivity(new Intent(getApplicationContext(), WithdrawalActivity.class));
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The balance request code carries a "status" extra: true opens the balance screen and false
        // shows an error. A result with null data does nothing.
        if(requestCode==RequestCodesInterface.REQUEST_CODE_BALANCE)
        {
            if(data!=null) {
                // Bundle.getBoolean returns false when "status" is absent, so a result without
                // that extra also shows the error toast.
                boolean status = data.getExtras().getBoolean("status");
                if (status)
                {
                    startActivity(new Intent(getApplicationContext(), BalanceActivity.class));
                }
                else {
                    Toast.makeText(this, "Incorrect pin", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
