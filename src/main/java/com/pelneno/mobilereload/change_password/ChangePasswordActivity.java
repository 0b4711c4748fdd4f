/*
 * Lets the signed-in user change their password: three fields are checked locally, and if they
 * pass, the values are posted to the server together with the stored user id. onCreate reads the
 * user id from the Paper-stored user model, then looks up views and attaches listeners. A confirm
 * tap runs validate first and then a one-second tap throttle, and only then calls
 * changePasswordAPI. The server's JSON reply is shown as a toast. On a positive status the screen
 * closes.
 */
package com.pelneno.mobilereload.change_password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.pelneno.mobilereload.BaseActivity;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.dashboard.UserModel;
import com.pelneno.mobilereload.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mobilereload.utils.ErrorShowInEditText;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_start, iv_end;
    private TextView tv_title, tv_err_current_password, tv_err_new_pass, tv_err_confirm_pass;
    private EditText et_current_password, et_new_pass, et_confirm_pass;
    private TextInputLayout til_current_password, til_new_pass, til_confirm_pass;
    private Button cancel_btn, confirm_btn;
    private UserModel userModel;
    /**
     * Starts at construction time, so a confirm tap in the first second after the activity is
     * created is also ignored by the throttle.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private final long CLICK_TIME_INTERVAL = 1000;
    /**
     * Stays empty when no user model is stored, and the request is then sent with an empty
     * user_id.
     */
    private String user_id = "";
    /**
     * Field rather than local, but validate resets it to true on every call, so no result carries
     * over between taps.
     */
    private boolean isValid = true;
    private static final String TAG = "ChangePasswordActivity";


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so inflated views pass through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // The stored model is read before the views are set up, and user_id is captured once here
        // for later requests.
        if (Paper.book().read("user_model") != null) {
            userModel = Paper.book().read("user_model");
            user_id = userModel.getUser_id();
        }

        initViews();
        setListeners();
        setVals();
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.my_account));
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);

        et_current_password = findViewById(R.id.et_password);
        et_new_pass = findViewById(R.id.et_new_pass);
        et_confirm_pass = findViewById(R.id.et_confirm_pass);

        til_current_password = findViewById(R.id.til_current_password);
        til_new_pass = findViewById(R.id.til_new_pass);
        til_confirm_pass = findViewById(R.id.til_confirm_pass);

        tv_err_current_password = findViewById(R.id.tv_err_current_password);
        tv_err_new_pass = findViewById(R.id.tv_err_new_pass);
        tv_err_confirm_pass = findViewById(R.id.tv_err_confirm_pass);

        cancel_btn = findViewById(R.id.btn_cancel);
        confirm_btn = findViewById(R.id.btn_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                onBackPressed();
                break;
            case R.id.iv_end:
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                // With CLEAR_TOP, an existing dashboard in the task is brought forward and the
                // activities above it are finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confirm:
                // Validation runs before the throttle, so the error styling is refreshed even on
                // taps that the throttle then drops.
                if (validate()) {
                    long time_now = System.currentTimeMillis();
                    // For example, if a tap was accepted at 5000 ms, a tap at 5600 ms is dropped
                    // (600 < 1000), and one at 6100 ms is sent.
                    if (time_now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = time_now;
                    changePasswordAPI();
                }
                break;
        }
    }

    private boolean validate() {
        isValid = true;
        // All three fields are checked without stopping early, so each field shows its own error
        // or is reset on the same tap.
        if (et_current_password.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(ChangePasswordActivity.this, til_current_password, et_current_password, tv_err_current_password, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_current_pass_empty);
            isValid = false;
        } else if (et_current_password.getText().toString().trim().length() < 6 || et_current_password.getText().toString().trim().length() > 12) {
            new ErrorShowInEditText(ChangePasswordActivity.this, til_current_password, et_current_password, tv_err_current_password, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_password_length);
            isValid = false;
        } else {
            // This call passes the plain background and zero for the indicator and message
            // resources.
            new ErrorShowInEditText(ChangePasswordActivity.this, til_current_password, et_current_password, tv_err_current_password, 0, 0, R.drawable.layer_list_edittext, 0);
        }

        if (et_new_pass.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(ChangePasswordActivity.this, til_new_pass, et_new_pass, tv_err_new_pass, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_new_pass_empty);
            isValid = false;
        } else if (et_new_pass.getText().toString().trim().length() < 6 || et_new_pass.getText().toString().trim().length() > 12) {
            new ErrorShowInEditText(ChangePasswordActivity.this, til_new_pass, et_new_pass, tv_err_new_pass, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_password_length);
            isValid = false;
        } else {
            new ErrorShowInEditText(ChangePasswordActivity.this, til_new_pass, et_new_pass, tv_err_new_pass, 0, 0, R.drawable.layer_list_edittext, 0);
        }

        if (et_confirm_pass.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(ChangePasswordActivity.this, til_confirm_pass, et_confirm_pass, tv_err_confirm_pass, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_pin_empty);
            isValid = false;
        } else {
            // A non-empty confirmation gets both the length check and the match check, and the
            // match check's styling call runs last on that field.
            if (et_confirm_pass.getText().toString().trim().length() < 6 || et_confirm_pass.getText().toString().trim().length() > 12) {
                new ErrorShowInEditText(ChangePasswordActivity.this, til_confirm_pass, et_confirm_pass, tv_err_confirm_pass, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_password_length);
                isValid = false;
            }

            // Both values are compared after trimming, so "secret1 " and "secret1" count as a
            // match; "abcdef" against "abcdeg" fails.
            if (!(et_new_pass.getText().toString().trim()).equals(et_confirm_pass.getText().toString().trim())) {
                new ErrorShowInEditText(ChangePasswordActivity.this, til_confirm_pass, et_confirm_pass, tv_err_confirm_pass, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_pass_con_pass_mismatch);
                isValid = false;
            } else {
                new ErrorShowInEditText(ChangePasswordActivity.this, til_confirm_pass, et_confirm_pass, tv_err_confirm_pass, 0, 0, R.drawable.layer_list_edittext, 0);
            }
        }
        return isValid;
    }

    private void changePasswordAPI() {
        // When offline, the no-internet dialog is shown and nothing is sent.
        if (!NetworkUtil.isConnected(ChangePasswordActivity.this)) {
            BaseActivity.showNoInternetDialog(ChangePasswordActivity.this);
        } else {
            HashMap<String, String> params = new HashMap<>();
            // Field values are sent trimmed, the same form that validate checked.
            params.put("user_id", user_id);
            params.put("CurrentPwd", et_current_password.getText().toString().trim());
            params.put("NewPwd", et_new_pass.getText().toString().trim());
            params.put("ReNewPwd", et_confirm_pass.getText().toString().trim());
            NetworkRequest.getInstance(ChangePasswordActivity.this).strReqPostWithLoader(ChangePasswordActivity.this,
                    "https://topup.example/TopupAPI/api/changepwd", TAG, params,
                    new MyNetworkResponse() {
                        @Override
                        public void onSuccessResponse(String response) {
                            JSONObject json_response = null;
                            try {
                                json_response = new JSONObject(response);
                                // optBoolean yields false when "status" is missing or not boolean,
                                // so such replies take the failure branch and keep the screen
                                // open.
                                if (json_response.optBoolean("status")) {
                                    String msg = json_response.optString("msg");
                                    Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    // Only a positive status closes the screen, and the entered
                                    // passwords are kept when it fails.
                                    finish();
                                } else {
                                    String msg = json_response.optString("msg");
                                    Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse networkResponse = error.networkResponse;
                            // With no response or no body, as on a timeout or connection failure,
                            // nothing is shown to the user.
                            if (networkResponse != null && networkResponse.data != null) {
                                // The error body is decoded with the platform default charset and
                                // read as JSON with a "Message" key, unlike the "msg" key used on
                                // success.
                                String responseBody = new String(networkResponse.data);
                                try {
                                    JSONObject json_error = new JSONObject(responseBody);
                                    String msg = json_error.optString("Message");
                                    Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }
}
