/*
 * Collects a six-digit transaction PIN and posts it, along with transaction details read from
 * Paper storage, to a PIN-confirmation endpoint. onCreate loads the stored values into fields and
 * binds the views. It then attaches a text watcher that calls confirmPinAPI once the entry reaches
 * six characters. confirmPinAPI fills the shared map according to txn_type. On a successful
 * response it writes result data back to Paper, opens the matching balance or receipt screen and
 * finishes. A false status or an error body with a message shows that message in a toast.
 */
package com.pelneno.mobilereload.transaction_pin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.pelneno.mobilereload.BaseActivity;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mobilereload.my_account.BalanceActivity;
import com.pelneno.mobilereload.reload_details.AgentReloadReceiptActivity;
import com.pelneno.mobilereload.withdrawal.AgentWithdrawalReceiptPageActivity;
import com.pelneno.mobilereload.withdrawal.Withdrawal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionPinActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = TransactionPinActivity.class.getSimpleName();
    private ImageView iv_start,iv_end;
    private TextView tv_title;
    private PinEntryEditText et_pin_entry;


    /**
     * Every field starts as an empty string, so a key missing from Paper leaves "" rather than
     * null; strPin is set by the text watcher.
     */
    private String strPin = "",indicator = "",user_id = "",txn_type = "",amount = "",phone_no = "",fee = "",total = "",providerName = "";
    private int coming_request_code = 0;
    private Withdrawal withdrawalModel;
    /**
     * Request parameters live in a field, so entries from an earlier attempt stay in the map and a
     * later attempt overwrites only the keys it sets; on reload the same map is also handed to the
     * receipt screen.
     */
    HashMap<String,String> map = new HashMap<>();
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_pin);
        // Order matters: setListeners and setVals use the views that initViews looks up, and the
        // watcher relies on the fields that initData filled.
        initData();
        initViews();
        setListeners();
        setVals();
    }

    /**
     * Each Paper key is read once for the null check and again for the value, so an absent key
     * keeps the field's default.
     */
    private void initData() {
        if(Paper.book().read("user_id")!=null){
            user_id = Paper.book().read("user_id");
        }
        if(Paper.book().read("withdrawalModel")!=null){
            withdrawalModel = Paper.book().read("withdrawalModel");
        }
        if(Paper.book().read("providerName")!=null){
            providerName = Paper.book().read("providerName");
        }
        if(Paper.book().read("reloadAmt")!=null){
            amount = Paper.book().read("reloadAmt");
        }
        if(Paper.book().read("reload_phone")!=null) {
            phone_no = Paper.book().read("reload_phone");
        }
        if(Paper.book().read("admin_fee")!=null){
            fee = Paper.book().read("admin_fee");
        }
        if(Paper.book().read("total_amount")!=null) {
            total = Paper.book().read("total_amount");
        }
        if(Paper.book().read("txn_type")!=null){
            txn_type = Paper.book().read("txn_type");
            // Maps txn_type to the server indicator, e.g. "reload" gives "DoReload"; "deposit" or
            // an unknown type leaves indicator as "".
            switch (txn_type){
                case "withdraw":
                    indicator = "DoWithdrawal";
                    break;
                case "deposit":
                    indicator = "";
                    break;
                case "reload":
                    indicator = "DoReload";
                    break;
                case "balance":
                    indicator = "GetBalance";
                    break;
            }
        }
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);
        et_pin_entry = findViewById(R.id.et_pin_entry);
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        et_pin_entry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit as soon as the full 6-digit PIN is entered
                if(s.length() == 6){
                    // onTextChanged fires on every edit, so deleting a digit and typing it again
                    // sends another request with the new PIN.
                    strPin = s.toString();
                    if(!strPin.isEmpty()){
                        confirmPinAPI();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.enter_trans_pin_to_continue));
    }

    @Override
    public void onClick(View v) {
        // Back defers to the normal back handling; home uses FLAG_ACTIVITY_CLEAR_TOP, which closes
        // activities above an existing DashBoardActivity in the task.
        switch (v.getId()){
            case R.id.iv_start:
                onBackPressed();
                break;
            case R.id.iv_end:
                Intent intent = new Intent(getApplicationContext(),DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    private void confirmPinAPI() {
        // When offline it shows the dialog and returns before any map entries are written or a
        // request is sent.
        if(!NetworkUtil.isConnected(this)){
            BaseActivity.showNoInternetDialog(this);
            return;
        }
        switch (txn_type){
            case "balance":
                // Balance sends only the PIN, indicator and user id.
                map.put("txn_pin",strPin);
                map.put("indicator",indicator);
                map.put("user_id",user_id);
                break;
            case "deposit":
                indicator = "";
                break;
            case "withdraw":
                indicator = "DoWithdrawal";

                map.put("txn_pin",strPin);
                map.put("indicator",indicator);
                map.put("user_id",user_id);
                map.put("os_type", "android");
                // Withdrawal details come from withdrawalModel, which initData reads from Paper
                // under "withdrawalModel".
                map.put("amt", withdrawalModel.getAmount());
                // Fee and total go out empty for withdrawals; the fee comes back as adminFee in
                // the response.
                map.put("fee","");
                map.put("total","");
                map.put("providerName",providerName);
                map.put("phone_no",phone_no);

                map.put("recepientName",withdrawalModel.getRecipient_name());
                map.put("bankCode",withdrawalModel.getBank_code());
                map.put("acc_no",withdrawalModel.getAccount_number());
                map.put("reference",withdrawalModel.getReference());

                break;
            case "reload":
                map.put("txn_pin",strPin);
                map.put("indicator",indicator);
                map.put("user_id",user_id);
                map.put("os_type", "android");
                map.put("amt", amount);
                map.put("fee", fee);
                map.put("total", total);
                map.put("providerName",providerName);
                map.put("phone_no",phone_no);
                break;
        }
        // Posts the map to the txnpin endpoint with TAG; the callbacks below handle the parsed
        // body or the Volley error.
        NetworkRequest.getInstance(this).strReqPostWithLoader(this, "https://topup.example/service/txnpin", TAG, map, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    // optBoolean yields false when "status" is missing or not a boolean, so such
                    // replies take the message branch.
                    boolean status = mJsonObject.optBoolean("status");
                    if(status){
                        JSONObject data = mJsonObject.optJSONObject("data");
                        switch (txn_type){
                            case "balance":
                                // The balance text is written to Paper before BalanceActivity
                                // starts, and finish removes the PIN screen from the back stack.
                                String availableBalance = data.optString("availableBalance");
                                Paper.book().write("availableBalance",availableBalance);
                                startActivity(new Intent(TransactionPinActivity.this, BalanceActivity.class));
                                finish();
                                break;
                            case "deposit":
                                indicator = "";
                                break;
                            case "withdraw":
                                String referenceId = data.optString("referenceId");
                                String adminFee = data.optString("adminFee");
                                // The reference id and admin fee are stored under Paper keys for
                                // the withdrawal receipt screen that opens next.
                                Paper.book().write("referenceId",referenceId);
                                Paper.book().write("adminFee",adminFee);

                                startActivity(new Intent(TransactionPinActivity.this, AgentWithdrawalReceiptPageActivity.class));
                                finish();
                                break;
                            case "reload":
                                // For reload, the response data and the request map are both
                                // written to Paper, and the map is also passed as a Serializable
                                // extra under "HashMap".
                                Paper.book().write("reload_response",data);
                                Paper.book().write("HashMap",map);
                                BaseActivity.hideKeyboard(TransactionPinActivity.this);
                                Intent intent = new Intent(TransactionPinActivity.this, AgentReloadReceiptActivity.class);
                                Bundle bundleMain = new Bundle();
                                bundleMain.putSerializable("HashMap",map);
                                intent.putExtras(bundleMain);
                                startActivity(intent);
                                finish();
                                break;
                        }

                    }else{
                        // A false status hides the keyboard and shows the server's "msg" text as a
                        // short toast.
                        BaseActivity.hideKeyboard(TransactionPinActivity.this);
                        String msg = mJsonObject.optString("msg");
                        Toast.makeText(TransactionPinActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body is only printed, so the user gets no on-screen feedback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no response arrived, and then nothing is shown;
                // otherwise the body is parsed for a capitalised "Message" key.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    // Decodes the raw bytes with the platform default charset.
                    String errorData = new String(response.data);
                    try {
                        JSONObject mJsonObject = new JSONObject(errorData);
                        String msg = mJsonObject.optString("Message");
                        Toast.makeText(TransactionPinActivity.this, msg, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
