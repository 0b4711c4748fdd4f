/*
 * Signs a user in by checking the username and password fields locally and then posting the
 * trimmed values, with a user type, through the shared NetworkRequest helper. A successful reply
 * is unpacked into a UserModel and written to Paper together with login flags and the whole reply,
 * after which the dashboard opens and this screen finishes. The forgot-password link, the sign-up
 * link and the sign-in button share one click timestamp, so a second tap on any of them within a
 * second of an accepted one is dropped. The customer button only updates the selection state and
 * the stored user type.
 */
package com.pelneno.mobilereload.login_signup_section;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_start, iv_end;
    private Button btn_customer, btn_agent;
    private TextView tv_forogt_password, tv_signup_now;
    private Button btn_signin;
    /**
     * Starts at construction time rather than zero, so taps landing within the first second after
     * the activity is created are ignored too.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Throttle window in milliseconds: created at t=0 and tapped at t=400 gives an elapsed time of
     * 400, which is below 1000, so the tap is dropped.
     */
    private final long CLICK_TIME_INTERVAL = 1000;
    /**
     * Picks the user_type sent to the sign-in call and whether the sign-up intent carries the
     * isCustomer extra.
     */
    private boolean isCustomer = true;
    /**
     * Holds the outcome of the last validate() call, which overwrites it on every sign-in tap.
     */
    private boolean isValid = true;
    /**
     * Passed to NetworkRequest as the request tag.
     */
    private static final String TAG = "LoginActivity";
    /**
     * Both login flags are persisted to Paper after a sign-in reply.
     */
    private boolean loggedIn = false;
    private boolean isFirstTimeloggedIn = false;
    private ProgressDialog pDialog;
    /*views for editText validation*/
    private EditText et_username, et_password;
    private TextInputLayout til_username, til_password;
    /**
     * Error text views that validate() hands to ErrorShowInEditText along with their field and
     * layout.
     */
    private TextView tv_err_username, tv_err_password;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors can act on every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initViews must run first, because setListeners and setTopButtons dereference the views
        // it looks up.
        initViews();
        setListeners();
        setTopButtons();
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        iv_start.setVisibility(View.GONE);
        iv_end.setVisibility(View.GONE);

        btn_customer = findViewById(R.id.btn_customer);
        btn_agent = findViewById(R.id.btn_agent);

        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        til_username = findViewById(R.id.til_username);
        til_password = findViewById(R.id.til_password);
        tv_err_username = findViewById(R.id.tv_err_username);
        tv_err_password = findViewById(R.id.tv_err_password);

        tv_forogt_password = findViewById(R.id.tv_forogt_password);
        SpannableString spannableString_forgot = new SpannableString(getResources().getString(R.string.forgot_password));
        // The underline spans the whole string, from index 0 to its length, with no span flags.
        spannableString_forgot.setSpan(new UnderlineSpan(), 0, spannableString_forgot.length(), 0);
        tv_forogt_password.setText(spannableString_forgot);

        tv_signup_now = findViewById(R.id.tv_signup_now);
        SpannableString spannableString_signup = new SpannableString(getResources().getString(R.string.sign_up_now));
        spannableString_signup.setSpan(new UnderlineSpan(), 0, spannableString_signup.length(), 0);
        tv_signup_now.setText(spannableString_signup);

        btn_signin = findViewById(R.id.btn_signin);

        /*set initial user type*/
        Paper.book().write("user_type", "customer");
    }

    private void setListeners() {
        // Only these four views get this listener, and onClick switches on their ids.
        btn_customer.setOnClickListener(this);
        tv_forogt_password.setOnClickListener(this);
        tv_signup_now.setOnClickListener(this);
        btn_signin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_customer:
                isCustomer = true;
                Paper.book().write("user_type", "customer");
                setTopButtons();
                break;

            case R.id.tv_forogt_password:
                // Throttle check: the shared timestamp moves forward only when a tap is accepted,
                // so dropped taps do not extend the window.
                long currentClickTime = System.currentTimeMillis();
                long elapsedTime = currentClickTime - mLastClickTime;
                if (elapsedTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentClickTime;
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;

            case R.id.tv_signup_now:
                currentClickTime = System.currentTimeMillis();
                elapsedTime = currentClickTime - mLastClickTime;
                if (elapsedTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentClickTime;
                // The customer path adds isCustomer=true as an extra, and the other path starts
                // the same screen with no extra.
                if (isCustomer) {
                    Intent intent = new Intent(this, AgentSignUpActivity.class);
                    intent.putExtra("isCustomer", isCustomer);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, AgentSignUpActivity.class));
                }
                break;

            case R.id.btn_signin:
                // Validation runs before the throttle check, so error states refresh even on a tap
                // that is then dropped.
                isValid = validate();
                if (isValid) {
                    currentClickTime = System.currentTimeMillis();
                    elapsedTime = currentClickTime - mLastClickTime;
                    if (elapsedTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentClickTime;
                    loginAPI();
                }
                break;

            default:
                break;
        }
    }

    private void setTopButtons() {
        // Always paints the customer button as selected and the agent button as unselected,
        // whatever isCustomer holds.
        btn_customer.setBackground(getResources().getDrawable(R.drawable.ic_btn_left_selected));
        btn_customer.setTextColor(getResources().getColor(R.color.white));

        btn_agent.setBackground(getResources().getDrawable(R.drawable.ic_btn_right_unselected));
        btn_agent.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    private boolean validate() {
        // Reset first so a failure from an earlier call does not carry over, then both fields are
        // checked so both errors can show at once.
        isValid = true;
        //user name validation
        if (et_username.getText().toString().trim().equals("")) {
            // A name made only of spaces trims to "" and takes this empty-field branch.
            new ErrorShowInEditText(this, til_username, et_username, tv_err_username, R.drawable.layer_list_user, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_username_empty);
            isValid = false;
        } else if (!(et_username.getText().toString().trim().length() >= 6 && et_username.getText().toString().trim().length() <= 15)) {
            // Length is measured after trimming and must be 6 to 15: " abc12 " trims to "abc12",
            // length 5, and gets the length error.
            new ErrorShowInEditText(this, til_username, et_username, tv_err_username, R.drawable.layer_list_user, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_username_length);
            isValid = false;
        } else {
            // The valid state passes the normal background and zeros where the error branches pass
            // an indicator and a message.
            new ErrorShowInEditText(this, til_username, et_username, tv_err_username, R.drawable.layer_list_user, 0, R.drawable.layer_list_edittext, 0);
        }

        //password validation
        /*minimum 6 maximum 12*/
        if (et_password.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(this, til_password, et_password, tv_err_password, R.drawable.layer_list_password, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_password_empty);
            isValid = false;
        } else if (!(et_password.getText().toString().trim().length() >= 6 && et_password.getText().toString().trim().length() <= 12)) {
            // The password must be 6 to 12 characters after trimming, so a 13-character password
            // gets the length error.
            new ErrorShowInEditText(this, til_password, et_password, tv_err_password, R.drawable.layer_list_password, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_password_length);
            isValid = false;
        } else {
            new ErrorShowInEditText(this, til_password, et_password, tv_err_password, R.drawable.layer_list_password, 0, R.drawable.layer_list_edittext, 0);
        }

        return isValid;
    }

    private void loginAPI() {
        // With no connection, the no-internet dialog shows and no request is built.
        if (!NetworkUtil.isConnected(LoginActivity.this)) {
            BaseActivity.showNoInternetDialog(LoginActivity.this);
            return;
        }

        HashMap<String, String> stringStringMap = new HashMap<>();
        // Values are trimmed here as in validate(), so the lengths that were checked are the
        // lengths that get sent.
        stringStringMap.put("loginId", et_username.getText().toString().trim());
        stringStringMap.put("pwd", et_password.getText().toString().trim());
        if (isCustomer) {
            stringStringMap.put("user_type", "customer");
        } else {
            stringStringMap.put("user_type", "agent");
        }

        // The "WithLoader" variant is used, and the result arrives through exactly one of the two
        // callbacks below.
        NetworkRequest.getInstance(this).strReqPostWithLoader(this, "https://service.example/api/SignIn", TAG, stringStringMap, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    // A missing or non-boolean status reads as false, so the else branch toasts
                    // msg.
                    boolean status = jsonObject.optBoolean("status");
                    if (status) {
                        JSONObject json_data = jsonObject.optJSONObject("data");

                        // user_id uses optString, but every field below uses getString, which
                        // throws JSONException if its key is absent. The catch only prints the
                        // trace, and because nothing is written before all reads finish, a partial
                        // reply persists nothing and stays on this screen.
                        String user_id = json_data.optString("user_id");

                        String loginId = json_data.getString("loginId");
                        String email = json_data.getString("email");
                        String phone_no = json_data.getString("phone_no");
                        String fullName = json_data.getString("fullName");
                        String user_type = json_data.getString("user_type");
                        String about_link = json_data.getString("about_link");
                        String policy_link = json_data.getString("policy_link");
                        String term_link = json_data.getString("term_link");
                        String email_us = json_data.getString("email_us");
                        String contact_us = json_data.getString("contact_us");
                        String faq_link = json_data.getString("faq_link");
                        String bankName = json_data.getString("bankName");
                        String acc_no = json_data.getString("acc_no");
                        String NRIC = json_data.getString("NRIC");
                        String name_of_account_holder = json_data.getString("accHolderName");
                        String bankCode = json_data.getString("bankCode");

                        loggedIn = true;
                        isFirstTimeloggedIn = true;
                        // Stores the whole reply object, including status and msg, not only its
                        // data part.
                        Paper.book().write("user_json", jsonObject);
                        Paper.book().write("IsLoggedIn", loggedIn);
                        Paper.book().write("isFirstTimeloggedIn", isFirstTimeloggedIn);

                        Paper.book().write("user_id", user_id);
                        UserModel userModel = new UserModel();
                        userModel.setUser_id(user_id);
                        userModel.setEmail(email);
                        userModel.setUser_type(user_type);
                        userModel.setFullname(fullName);
                        userModel.setPhone_no(phone_no);
                        userModel.setUsername(loginId);
                        userModel.setAbout_link(about_link);
                        userModel.setContact_us(contact_us);
                        userModel.setEmail_us(email_us);
                        userModel.setFaq_link(faq_link);
                        userModel.setPolicy_link(policy_link);
                        userModel.setTerm_link(term_link);
                        userModel.setBank_name(bankName);
                        userModel.setAccount_number(acc_no);
                        userModel.setNric(NRIC);
                        userModel.setName_of_account_holder(name_of_account_holder);
                        userModel.setBank_code(bankCode);

                        // The assembled model is stored under "user_model" next to the separate
                        // user_id entry.
                        Paper.book().write("user_model", userModel);

                        Intent homeIntent = new Intent(LoginActivity.this, DashBoardActivity.class);
                        startActivity(homeIntent);
                        // Finishing after starting the dashboard removes this screen from the back
                        // stack, so Back does not return to login.
                        finish();
                        Toast.makeText(LoginActivity.this, "Login success", Toast.LENGTH_LONG).show();
                    } else {
                        loggedIn = false;
                        // A rejected login also overwrites any earlier stored IsLoggedIn value
                        // with false.
                        Paper.book().write("IsLoggedIn", loggedIn);
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // networkResponse is null when the failure produced no HTTP reply, and then
                // nothing is shown to the user.
                NetworkResponse response = volleyError.networkResponse;
                if (response != null && response.data != null) {
                    // The body is decoded with the platform default charset.
                    String result = new String(response.data);
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Error replies are read from "Message", unlike "msg" on the success path,
                        // and optString yields "" when it is absent, so the toast can be empty.
                        String message = obj.optString("Message");
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showProgressDialog() {
        // The dialog is built once and reused on later calls.
        if (pDialog == null) {
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Loading. Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so Back or an outside tap cannot close it while it shows.
            pDialog.setCancelable(false);
        }
        pDialog.show();

    }

    private void dismissProgressDialog() {
        // Dismisses only a dialog that exists and is showing, so it is a no-op before the first
        // show.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy() so the dialog's window does not outlive the activity.
        dismissProgressDialog();
        super.onDestroy();
    }
}
