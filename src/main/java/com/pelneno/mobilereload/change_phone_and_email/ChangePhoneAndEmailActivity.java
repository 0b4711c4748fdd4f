/*
 * Lets the signed-in user edit the phone number and e-mail held in the Paper user_model. onCreate
 * binds the views, wires the toolbar icons and buttons, and then fills both fields from the stored
 * user. Confirm validates both fields, drops taps that come within a second of the last accepted
 * one, and posts user_id, phone and email while a progress dialog shows. A reply with a true
 * status writes the typed values back to user_model and closes the screen; any other reply only
 * toasts the server's message and leaves the screen open.
 */
package com.pelneno.mobilereload.change_phone_and_email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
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
import com.pelneno.mobilereload.gatewayNInterfaces.ApiUrls;
import com.pelneno.mobilereload.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mobilereload.utils.ErrorShowInEditText;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the stored user's phone number and e-mail. On success the stored user_model takes the
 * new values.
 */
public class ChangePhoneAndEmailActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_start, iv_end;
    private TextView tv_title, tv_err_ph, tv_err_email;
    private EditText et_ph, et_email;
    private TextInputLayout til_ph, til_email;
    private Button cancel_btn, confirm_btn;
    private UserModel userModel;
    /**
     * This starts at creation time, not 0, so a Confirm tap within the first second after the
     * screen opens is ignored too.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private final long CLICK_TIME_INTERVAL = 1000;
    /**
     * This stays "" when no user is stored, and that empty id is then posted.
     */
    private String user_id = "";
    private boolean isValid = true;
    private static final String TAG = "ChangePhoneAndEmailActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so the views inflated for this screen pass through
        // its inflation hooks.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_and_email);
        // initViews must run first, because the three calls after it use the views it finds.
        initViews();
        setListeners();
        setVals();
        getData();
    }

    private void getData() {
        // With no stored user, the fields keep their layout text, user_id stays "" and userModel
        // stays null.
        if (Paper.book().read("user_model") != null) {
            userModel = Paper.book().read("user_model");
            user_id = userModel.getUser_id();
            et_ph.setText(userModel.getPhone_no());
            et_email.setText(userModel.getEmail());
        }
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

        et_ph = findViewById(R.id.et_ph);
        et_email = findViewById(R.id.et_email);
        til_ph = findViewById(R.id.til_ph);
        til_email = findViewById(R.id.til_email);
        tv_err_ph = findViewById(R.id.tv_err_ph);
        tv_err_email = findViewById(R.id.tv_err_email);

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
                // If the dashboard is already in the task, the activities above it, this one
                // included, are closed instead of a new copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confirm:
                // Validation runs before the time check, so a tap that comes too soon still shows
                // field errors; only the request itself is throttled.
                if (validate()) {
                    long time_now = System.currentTimeMillis();
                    // Example: the last accepted tap was at 10,000 ms. A tap at 10,400 gives 400 <
                    // 1000 and is dropped; a tap at 11,200 gives 1,200 and is sent.
                    if (time_now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = time_now;
                    changePhoneAndEmailAPI();
                }
                break;
        }
    }

    private boolean validate() {
        // isValid is reset on each call. Both fields below are checked even when the first one
        // fails, so all errors show at once.
        isValid = true;
        if (et_ph.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(this, til_ph, et_ph, tv_err_ph, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_ph_empty);
            isValid = false;
        } else if (et_ph.getText().toString().trim().length() < 8 || et_ph.getText().toString().trim().length() > 16) {
            new ErrorShowInEditText(this, til_ph, et_ph, tv_err_ph, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_ph_length);
            isValid = false;
        } else {
            // The valid branch passes the plain layer_list_edittext background, with 0 for the
            // indicator and the message.
            new ErrorShowInEditText(this, til_ph, et_ph, tv_err_ph, 0, 0, R.drawable.layer_list_edittext, 0);
        }

        if (et_email.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(this, til_email, et_email, tv_err_email, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_email_empty);
            isValid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString().trim()).matches()) {
            new ErrorShowInEditText(this, til_email, et_email, tv_err_email, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_email_invalid);
            isValid = false;
        } else {
            new ErrorShowInEditText(this, til_email, et_email, tv_err_email, 0, 0, R.drawable.layer_list_edittext, 0);
        }
        return isValid;
    }

    private void changePhoneAndEmailAPI() {
        // When offline, only the dialog shows and no request is made, although the throttle time
        // was already recorded.
        if (!NetworkUtil.isConnected(this)) {
            BaseActivity.showNoInternetDialog(this);
        } else {
            // These values are captured when the request is sent, so they are exactly what gets
            // saved on success, not anything the server echoes back.
            final String phone_no = et_ph.getText().toString().trim();
            final String email = et_email.getText().toString().trim();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("phone", phone_no);
            params.put("email", email);
            // The loader call shows a progress dialog and closes it before either handler runs.
            NetworkRequest.getInstance(this).strReqPostWithLoader(this, ApiUrls.changephonenumemail, TAG, params, new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {
                    try {
                        JSONObject json_response = new JSONObject(response);
                        String msg = json_response.optString("msg");
                        // The message is shown for both outcomes; a missing msg gives an empty
                        // toast.
                        Toast.makeText(ChangePhoneAndEmailActivity.this, msg, Toast.LENGTH_SHORT).show();
                        if (json_response.optBoolean("status")) {
                            // userModel is null when no user was stored. In that case nothing is
                            // saved, but the screen still closes.
                            if (userModel != null) {
                                userModel.setPhone_no(phone_no);
                                userModel.setEmail(email);
                                Paper.book().write("user_model", userModel);
                            }
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // An error with no body, such as a timeout, shows nothing.
                    if (networkResponse != null && networkResponse.data != null) {
                        try {
                            JSONObject json_error = new JSONObject(new String(networkResponse.data));
                            // Error bodies use the key "Message", not the "msg" key of success
                            // bodies.
                            Toast.makeText(ChangePhoneAndEmailActivity.this, json_error.optString("Message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
