/*
 * Collects an e-mail, checks only that it is not blank, and on Submit posts it as the single
 * "email" parameter through NetworkRequest. validate runs before the double-tap guard, so a blank
 * field shows its error even on a quick second tap. A valid tap within a second of the last
 * accepted one, or of the screen opening, is dropped. A JSON reply shows its text whatever the
 * outcome, and an error reply that has a body shows that body's "Message".
 */
package com.pelneno.mobilereload.login_signup_section;

import android.content.Context;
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
import com.pelneno.mobilereload.gatewayNInterfaces.ApiUrls;
import com.pelneno.mobilereload.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mobilereload.utils.ErrorShowInEditText;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the registered e-mail to the forgot-password endpoint, shows the answer's "msg" and
 * closes on success. No one is signed in here, so the bar has back only.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_start, iv_end;
    private TextView tv_title, tv_err_email;
    private EditText et_email;
    private TextInputLayout til_email;
    private Button btn_submit;
    /**
     * Starts at creation time, so a valid Submit in the first second after the screen opens is
     * ignored. After that it holds the time of the last accepted Submit.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Minimum gap in milliseconds between two accepted Submits. For example, taps at 5000 and 5600
     * ms send one request, because 600 < 1000.
     */
    private final long CLICK_TIME_INTERVAL = 1000;
    /**
     * Passed to NetworkRequest as the tag of the request.
     */
    private static final String TAG = "ForgotPasswordActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
        setListeners();
        setVals();
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);
        et_email = findViewById(R.id.et_email);
        til_email = findViewById(R.id.til_email);
        tv_err_email = findViewById(R.id.tv_err_email);
        btn_submit = findViewById(R.id.btn_submit);
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        // The end icon gets no listener, because setVals hides it.
        btn_submit.setOnClickListener(this);
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setVisibility(View.GONE);
        tv_title.setText(getResources().getString(R.string.forgot_password));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                onBackPressed();
                break;
            case R.id.btn_submit:
                if (validate()) {
                    long time_now = System.currentTimeMillis();
                    // This comparison runs only after validation passes, so a rejected tap never
                    // moves the timer.
                    if (time_now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = time_now;
                    forgotPasswordAPI();
                }
                break;
        }
    }

    private boolean validate() {
        // Only blankness is checked, so any non-blank text is sent, even one without an @.
        if (et_email.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(this, til_email, et_email, tv_err_email, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_email_empty);
            return false;
        }
        // This call, with zeros where the failing branch passes the error indicator and message
        // and with the plain background, is the one used for a field that passed.
        new ErrorShowInEditText(this, til_email, et_email, tv_err_email, 0, 0, R.drawable.layer_list_edittext, 0);
        return true;
    }

    private void forgotPasswordAPI() {
        // With no connected network only the dialog shows, and nothing is kept to retry later.
        if (!NetworkUtil.isConnected(this)) {
            BaseActivity.showNoInternetDialog(this);
        } else {
            HashMap<String, String> params = new HashMap<>();
            // Trimmed the same way validate checks it, so leading and trailing spaces never reach
            // the server.
            params.put("email", et_email.getText().toString().trim());
            NetworkRequest.getInstance(this).strReqPostWithLoader(this, ApiUrls.forgotpwd, TAG, params, new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {
                    try {
                        JSONObject json_response = new JSONObject(response);
                        Toast.makeText(ForgotPasswordActivity.this, json_response.optString("msg"), Toast.LENGTH_LONG).show();
                        // A missing "status" reads as false, so the screen stays open and only the
                        // message shows.
                        if (json_response.optBoolean("status")) {
                            finish();
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON is only logged, and the user sees nothing.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // Errors without a response body pass with no message shown.
                    if (networkResponse != null && networkResponse.data != null) {
                        try {
                            JSONObject json_error = new JSONObject(new String(networkResponse.data));
                            // The error body is read under the capitalised key "Message", unlike
                            // "msg" in a successful reply.
                            Toast.makeText(ForgotPasswordActivity.this, json_error.optString("Message"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
