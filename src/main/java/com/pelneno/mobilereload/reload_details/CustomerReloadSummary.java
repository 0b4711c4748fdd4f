/*
 * Shows a customer's reload order summary, lets them pick a payment method and accept the terms,
 * then places the order and opens the payment web screen. onCreate reads the user type, phone
 * number and user id from Paper. It then calls getVals, initViews, setListeners, setVals and
 * setData in that order, because each later step uses views or values set by an earlier one.
 * Checking a payment radio button recomputes the fee and total into shared fields, which reloadAPI
 * posts when Pay is tapped. A successful order stores its details in Paper and BaseActivity, then
 * getUserIpAddress looks up the IP before handing off to payment.
 */
package com.pelneno.mobilereload.reload_details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.pelneno.mobilereload.BaseActivity;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.dashboard.ProviderModel;
import com.pelneno.mobilereload.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mobilereload.payment.ActivityUpayMobilePaymentWeb;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerReloadSummary extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
        
       private static final String TAG = "ReloadSummaryActivity";
        
       private ImageView iv_start,iv_end;
       private RadioGroup radioGroup;
       private RadioButton rbtn_credit, rbtn_debit, rbtn_fpx, radioMethodButton;
       private CheckBox chkbx_agree;
       private Button readmore_button, btn_pay,btn_cancel;
       private TextView tv_total, processing_feeAmt, selectedAmt;
       private String telcoId, phone_number, providerName, reloadAmt, adminFee, user_type;
       private ProviderModel providerModel;
       private JSONArray providerDtl;
       JSONObject user_json;
       /**
        * Starts at construction time, so a Pay tap within one second of the screen opening is also
        * dropped by the guard in onClick.
        */
       private long mLastClickTime = System.currentTimeMillis();
       private final long CLICK_TIME_INTERVAL = 1000;
       private String selected_amount = "", AgentFee;
       /**
        * serviceFee holds the rate of the currently checked method (0.02 credit, 0.01 debit, 0
        * FPX); onCheckedChanged sets it and setTotalAmount reads it.
        */
       private double credit_card_percent = 0.00, serviceFee,debit_card_percent = 0.00;
       private double  fpx_fee = 0.00, d_admin_fee = 0.00;
       /**
        * Stays "0.00" until setTotalAmount runs on a payment method check; validate requires a
        * checked method before reloadAPI can send it.
        */
       private String str_total_amout = "0.00"; 
       private boolean isFPXChecked;
       private boolean isCustomer=false;
       private String service_id = "", user_id = "";

       DecimalFormat decim = new DecimalFormat("0.00");

       /**
        * Order request parameters; as a field it keeps its keys between Pay taps, each put
        * overwriting the previous value, and after a successful order the filled map is also saved
        * to Paper under "HashMap".
        */
       HashMap<String, String> map = new HashMap<String, String>();

       @Override
       protected void attachBaseContext(Context newBase) {
           // Wraps the base context with ViewPump so view inflation for this activity goes through
           // it.
           super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
       }
        
       @Override
       protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.activity_customer_reload_summary);            

           
           if (Paper.book().read("user_type") != null) {
            user_type = Paper.book().read("user_type");
            // isCustomer is true only when the stored type equals "customer" exactly; any other or
            // missing value leaves it false.
            isCustomer = user_type.equals("customer");
        }
        
        // The number saved by ReloadDetailsActivity during its validation; phone_number stays null
        // if nothing was stored.
        if (Paper.book().read("reload_phone_number") !=null){
            phone_number = Paper.book().read("reload_phone_number");
        }

        if (Paper.book().read("user_id") !=null){
            user_id = Paper.book().read("user_id");
        }
 
            // setData must run after initViews because it writes into selectedAmt, and after
            // getVals because it matches on service_id and selected_amount.
            getVals();
            initViews();
            setListeners();
            setVals(); 
            setData(); 


       }
        
       /**
        * Loads the chosen amount, provider model and provider list from Paper; service_id stays ""
        * when no provider model is stored.
        */
       private void getVals(){

        if (Paper.book().read("selected_amount")!=null){
            selected_amount = Paper.book().read("selected_amount");
        }
        if (Paper.book().read("providerModel")!=null){
            providerModel = Paper.book().read("providerModel");
            service_id = providerModel.getService_id();
        }
        if (Paper.book().read("providerDtl")!=null){
            providerDtl= Paper.book().read("providerDtl");
        }            
       }
        
       /**
        * Finds the provider entry whose service_id equals the selected provider's, keeps its
        * providerName and telcoId, then scans its TelcoDtl denominations for the one whose
        * reloadAmt string equals selected_amount. That entry supplies adminFee and the two-decimal
        * amount shown, e.g. "10" displays as "10.00". Matching is by exact string, so "10" does
        * not match "10.00"; a JSONException is only printed.
        */
       private void setData() {

        try {
// -----------\get all providerDtl array list and then loop it--------------------------------------------------------
            if (providerDtl.length()>0) {
                for (int i = 0; i < providerDtl.length(); i++) {
                    JSONObject jsonObject = providerDtl.getJSONObject(i);
                    String service_id1 = jsonObject.optString("service_id");

                    if (service_id1.equals(service_id)) {
                        providerName = jsonObject.optString("providerName");
                        telcoId = jsonObject.optString("telcoId");

                        JSONArray TelcoDtl = jsonObject.getJSONArray("TelcoDtl");

                        if (TelcoDtl.length()>0) {
                            for (int k = 0; k < TelcoDtl.length(); k++) {
                                JSONObject object = TelcoDtl.getJSONObject(k);
                                // reloadAmt is overwritten on each pass, so after the loop it
                                // holds the last denomination's amount, not necessarily the
                                // selected one.
                                reloadAmt = object.optString("reloadAmt");

                                if (selected_amount.equals(reloadAmt)){
                                 adminFee = object.optString("adminFee");
                                selectedAmt.setText(decim.format(Double.parseDouble(reloadAmt)));

                                }

                            }

                        }
                      }
                  }
                }
            }catch (JSONException e) {
            e.printStackTrace();
        }

           
       }
        
       private void setVals() {
           iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
           iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));

       }
        
       private void setListeners() {
           btn_pay.setOnClickListener(this);
           btn_cancel.setOnClickListener(this);
           // The payment radio buttons report through onCheckedChanged, not onClick, so selecting
           // a method recalculates the total immediately.
           rbtn_credit.setOnCheckedChangeListener(this);
           rbtn_debit.setOnCheckedChangeListener(this);
           rbtn_fpx.setOnCheckedChangeListener(this);
           iv_start.setOnClickListener(this);
           iv_end.setOnClickListener(this);
           readmore_button.setOnClickListener(this);
       }
        
       private void initViews() {
           iv_start = findViewById(R.id.iv_start);
           iv_end = findViewById(R.id.iv_end);
           radioGroup = findViewById(R.id.radioGroup);
           readmore_button = findViewById(R.id.readmore_button);
           rbtn_credit = findViewById(R.id.rbtn_credit);
           rbtn_debit = findViewById(R.id.rbtn_debit);
           rbtn_fpx = findViewById(R.id.rbtn_fpx);
           chkbx_agree = findViewById(R.id.chkbx_agree);
           tv_total = findViewById(R.id.tv_total);
           processing_feeAmt = findViewById(R.id.processing_feeAmt);
           selectedAmt = findViewById(R.id.selectedAmt);
           btn_pay = findViewById(R.id.btn_pay);
           btn_cancel = findViewById(R.id.btn_cancel);
       }
        
 
        
       @Override
       public void onBackPressed() {
           super.onBackPressed();
       }

       @Override
       public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_start:
                onBackPressed();
                break;
            case R.id.iv_end:
                Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.btn_pay:

                if (validate()) {
                    // The method is chosen by the checked button's label text: labels containing
                    // "Credit Card" or "Debit Card" map to credit or debit, and any other label is
                    // treated as FPX.
                    int radioId = radioGroup.getCheckedRadioButtonId();
                    radioMethodButton = findViewById(radioId);

                    if (radioMethodButton.getText().toString().contains("Credit Card")) {
                        BaseActivity. setPaymentMethod("credit");
                        BaseActivity. setPaymentType("Credit Card");
                    } else if (radioMethodButton.getText().toString().contains("Debit Card")){
                        BaseActivity. setPaymentMethod("debit");
                        BaseActivity.setPaymentType("Debit Card");
                    }else{
                        BaseActivity. setPaymentMethod("fpx");
                        BaseActivity. setPaymentType("FPX");
                    }

                    // ignore repeated taps within CLICK_TIME_INTERVAL
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    // Updated only for accepted taps, so a burst of taps sends one order request
                    // per second at most.
                    mLastClickTime = currentTime;

                     reloadAPI();
                }

                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.readmore_button:
                callTermsDialog();
                break;
        }
    }

    /**
     * Posts the order parameters to the order endpoint with a loader, after checking connectivity.
     * On a true status it persists the order values and continues to the IP lookup; otherwise it
     * shows the server message.
     */
    private void reloadAPI() {

           
           if (!NetworkUtil.isConnected(this)) {
            BaseActivity.showNoInternetDialog(this);
            return;
        }
           
           String url = "https://reload-api.example/ReloadAPI/api/orderdtlCust";
        
        map.put("user_id", user_id);
        map.put("telcoId", telcoId);
        map.put("os_type", "android");
        map.put("amt", selected_amount);
        map.put("phone_no", phone_number);
        // The computed processing fee from setTotalAmount is sent here, not the adminFee string
        // read from the denomination data.
        map.put("adminFee", String.valueOf(d_admin_fee));
        map.put("total", str_total_amout);
        map.put("providerName", providerName); 
        
           NetworkRequest.getInstance(this).strReqPostWithLoader(this, url,TAG, map,
                   new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    // A missing or false "status" is treated as failure and shows the "msg" field
                    // as a toast.
                    boolean status = json.optBoolean("status");
                    if (status){
                        JSONObject data = json.optJSONObject("data");
                        String orderIdFK = data.optString("orderIdFK");

                        // The order values are stored in both Paper and BaseActivity before the IP
                        // lookup, so they are already saved even if that lookup later fails.
                        Paper.book().write("providerName",providerName);
                        Paper.book().write("telcoId",telcoId);
                        Paper.book().write("reloadAmt",selected_amount);
                        Paper.book().write("admin_fee",String.valueOf(d_admin_fee));
                        Paper.book().write("total_amount",str_total_amout);
                        Paper.book().write("reload_response",data);
                        Paper.book().write("HashMap",map);
                        
                        BaseActivity.setOrderID(orderIdFK);
                        BaseActivity.setTotalAmount(str_total_amout);
                        BaseActivity.setProductTelcoName(providerName);
                        BaseActivity.setReloadAmt(selected_amount);
                        // Uses the denomination's adminFee, round-tripped through Double, e.g. "1"
                        // becomes "1.0"; this differs from admin_fee, which is the computed
                        // processing fee.
                        BaseActivity.setPriceAddService(String.valueOf(Double.parseDouble(adminFee)));
                        
                        // Ensures the referral code is an empty string rather than null for later
                        // use.
                        if(BaseActivity.getREFERAL_CODE()==null){ BaseActivity.setREFERAL_CODE(""); }
                        
                        // Navigation to payment happens only inside the IP lookup's success
                        // callback; if it fails the user stays here with the order already
                        // created.
                        getUserIpAddress();
                        
                    }else{

                        String msg = json.optString("msg");
                        Toast.makeText(CustomerReloadSummary.this, msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

               @Override
               public void onErrorResponse(VolleyError error) {
                   // A message is shown only when the error carries a response body; this path
                   // reads the "Message" key, unlike the "msg" key of the success path.
                   NetworkResponse response = error.networkResponse;
                   if (response != null && response.data != null) {
                       String json = new String(response.data);

                       try {
                           JSONObject json1 = new JSONObject(json);
                           String msg = json1.optString("Message");
                           Toast.makeText(CustomerReloadSummary.this, msg, Toast.LENGTH_LONG).show();
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   }
               }
           });
    }

       @Override
       public void onCheckedChanged(CompoundButton view, boolean isChecked) {

        // Android fires this for both the newly checked button and the one being unchecked; the
        // isChecked guard acts only on the new selection.
        if(isChecked){
            switch (view.getId()) {
                case R.id.rbtn_credit:
                    isFPXChecked = false;
                    credit_card_percent = 0.02;
                    serviceFee = credit_card_percent;
                    setTotalAmount();

                    break;
                case R.id.rbtn_debit:
                    isFPXChecked = false;
                    debit_card_percent = 0.01;
                    serviceFee = debit_card_percent;
                    setTotalAmount();
                    break;
                case R.id.rbtn_fpx:
                    isFPXChecked = true;
                    fpx_fee = 0.00;
                    serviceFee = fpx_fee;
                    setTotalAmount();

                    break;

            }
        }
           
    }

       /**
        * Card methods charge a percentage of the amount. For example, credit with "10" gives 10 ×
        * 0.02 = 0.2, the fee label shows "0.2" (String.valueOf, no fixed decimals) and the total
        * becomes "10.20". Debit with "10" gives about 0.1 and "10.10".
        */
       private void setTotalAmount(){
           Double _total_amout;
           
           // FPX uses fpx_fee directly as the fee, not multiplied by the amount, so the fee is
           // 0.
           if(isFPXChecked){
               d_admin_fee = fpx_fee;
           }else{ d_admin_fee = Double.parseDouble(selected_amount) * serviceFee; }           
           
           processing_feeAmt.setText(String.valueOf(d_admin_fee));
           _total_amout = getDoubleValue(selected_amount) + d_admin_fee;
           // This formats with a decimal point in every locale, e.g. "10.20". This string is what
           // is sent as total.
           str_total_amout = String.format(Locale.ENGLISH,"%.2f",_total_amout);
           tv_total.setText(str_total_amout);
    }
        
       // strips thousands separators before parsing
       private Double getDoubleValue(String amt){
                      String _amt = "";
                      Double amount = 0.00;

        if (!amt.isEmpty()) {
            // Example: "1,000.50" splits into "1" and "000.50", which are joined as "1000.50" and
            // parsed to 1000.5; an empty string returns 0.0 without parsing.
            String[] amt_array = amt.split(",");

            if (amt_array.length > 1) {

                for (int i = 0; i < amt_array.length; i++) {
                    _amt = _amt.concat(amt_array[i]);
                }
                amt = _amt;
            }
            amount = Double.parseDouble(amt.trim());
        }
        return amount;
    }


       /**
        * Checks payment method first, then the terms checkbox; only the first failure is toasted
        * and returned.
        */
       private boolean validate() {

        if (radioGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, "Please select a payment method", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!chkbx_agree.isChecked()) {
            Toast.makeText(this, "Please accept the terms and conditions to proceed", Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;
    }



       /**
        * Shows the terms layout in a dialog that the iv_close view dismisses.
        */
       private void callTermsDialog(){
           View view = LayoutInflater.from(CustomerReloadSummary.this).inflate(R.layout.readmore_custom_dialog, null);

           final AlertDialog termsDialog = new AlertDialog.Builder(CustomerReloadSummary.this).create();
           termsDialog.setView(view);

           view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   termsDialog.dismiss();
               }
           });

           termsDialog.show();
       }
       /**
        * Fetches the public IP as plain text with a loader and stores it with newlines removed. It
        * then opens the payment web screen with action "reload" and finishes this activity, so
        * Back does not return to the summary.
        */
       private void getUserIpAddress(){
            
           if (!NetworkUtil.isConnected(this)) {
            BaseActivity.showNoInternetDialog(this);
            return;
        }
        
           String url = "https://checkip.amazonaws.com/";
        
           NetworkRequest.getInstance(this).strReqGetWithLoader(this, url,TAG,
                   new MyNetworkResponse() {
                       @Override
                       public void onSuccessResponse(String response) {
                           
                           BaseActivity.setIpAddress(response.replaceAll("\n",""));
                           Intent intent = new Intent(CustomerReloadSummary.this, ActivityUpayMobilePaymentWeb.class);
                           intent.putExtra("action", "reload");
                           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                           startActivity(intent);
                           finish();
                       }
            
                       @Override
                       public void onErrorResponse(VolleyError error) {
                           // Same error handling as the order call: a toast of the body's
                           // "Message" only when a response body exists.
                           NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);

                    try {
                        JSONObject json1 = new JSONObject(json);
                        String msg = json1.optString("Message");
                        Toast.makeText(CustomerReloadSummary.this, msg, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                       }
                   });
       }
   }
