/*
 * Collects the agent's bank, account number and account holder's name. On Submit it merges them
 * with the eleven values the hosting AgentSignUpActivity keeps and sends them in one POST. The
 * bank field opens BankListActivity for a result, and onActivityResult shows the returned name and
 * keeps the name and code for the request. A successful reply is copied into a UserModel and into
 * Paper keys that mark the user signed in, then the dashboard opens and the host closes; a refusal
 * clears those flags. The cast in signUpAPI means this step works only inside AgentSignUpActivity.
 */
package com.pelneno.mobilereload.login_signup_section.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.pelneno.mobilereload.login_signup_section.AgentSignUpActivity;
import com.pelneno.mobilereload.utils.ErrorShowInEditText;
import com.pelneno.mobilereload.withdrawal.BankListActivity;

import io.paperdb.Paper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Third sign-up step, for agents: the bank (picked in BankListActivity), the account number and
 * the account holder's name. Submit sends the whole agent sign-up with the values of the first
 * two steps that AgentSignUpActivity keeps.
 */
public class ThirdStepFragment extends Fragment implements View.OnClickListener {

    /**
     * Public, and passed to NetworkRequest as the tag when the sign-up is posted.
     */
    public static final String TAG = "ThirdStepFragment";

    /**
     * Starts at construction time, so a valid Submit within a second of creation is dropped. After
     * that it holds the time of the last accepted Submit.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private final long CLICK_TIME_INTERVAL = 1000;

    private ImageView iv_start, iv_end;
    private TextView tv_title;
    private Button btn_submit;
    private EditText et_bank, et_account_number, et_acc_holder_name;
    private TextInputLayout til_select_bank, til_account_number, til_acc_holder_name;
    private TextView tv_err_bank, tv_err_account, tv_err_acc_holder_name;
    /**
     * Reset to true at the start of each validate call.
     */
    private boolean isValid = true;

    /**
     * Set only from BankListActivity's result, like WithdrawalActivity's.
     */
    private String bank_name, bank_code;

    /**
     * The framework recreates fragments through this public no-argument constructor, so nothing is
     * passed in here. The earlier steps' values are read from the activity when Submit is pressed.
     */
    public ThirdStepFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_third_step, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because setListeners and setVals use the fields it fills.
        initViews(view);
        setListeners();
        setVals();
    }

    private void initViews(View view) {
        iv_start = view.findViewById(R.id.iv_start);
        iv_end = view.findViewById(R.id.iv_end);
        tv_title = view.findViewById(R.id.tv_title);

        et_bank = view.findViewById(R.id.et_bank);
        et_account_number = view.findViewById(R.id.et_account_number);
        et_acc_holder_name = view.findViewById(R.id.et_acc_holder_name);

        til_select_bank = view.findViewById(R.id.til_select_bank);
        til_account_number = view.findViewById(R.id.til_account_number);
        til_acc_holder_name = view.findViewById(R.id.til_acc_holder_name);

        tv_err_bank = view.findViewById(R.id.tv_err_bank);
        tv_err_account = view.findViewById(R.id.tv_err_account);
        tv_err_acc_holder_name = view.findViewById(R.id.tv_err_acc_holder_name);

        btn_submit = view.findViewById(R.id.btn_submit);
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        // A tap on the bank field goes to onClick, which opens the bank list.
        et_bank.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setVisibility(View.GONE);
        tv_title.setText(getResources().getString(R.string.agent_signup));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_start:
                requireActivity().onBackPressed();
                break;
            case R.id.et_bank:
                // Request code 1 must match the check in onActivityResult.
                startActivityForResult(new Intent(getActivity(), BankListActivity.class), 1);
                break;
            case R.id.btn_submit:
                if (!validate()) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                // The timer moves only after validation, so taps that validate rejects never block
                // a later valid one.
                mLastClickTime = currentTime;
                signUpAPI();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous bank selection unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Both extras are kept for the request, but only the name is shown. A result without
            // these extras stores nulls.
            bank_name = data.getStringExtra("bank_name");
            bank_code = data.getStringExtra("bank_code");
            et_bank.setText(bank_name);
        }
    }

    /**
     * Every field is checked without stopping at the first failure, so all errors show together.
     */
    private boolean validate() {
        isValid = true;
        // Only the shown bank name is checked here. bank_code is set in the same onActivityResult
        // step that fills this field.
        if (et_bank.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(), til_select_bank, et_bank, tv_err_bank, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_bank_empty);
            isValid = false;
        } else {
            new ErrorShowInEditText(getActivity(), til_select_bank, et_bank, tv_err_bank, 0, 0, R.drawable.layer_list_edittext, 0);
        }

        if (et_account_number.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(), til_account_number, et_account_number, tv_err_account, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_account_number_empty);
            isValid = false;
        } else if (et_account_number.getText().toString().trim().length() < 7
                || et_account_number.getText().toString().trim().length() > 20) {
            new ErrorShowInEditText(getActivity(), til_account_number, et_account_number, tv_err_account, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_account_number_length);
            isValid = false;
        } else {
            new ErrorShowInEditText(getActivity(), til_account_number, et_account_number, tv_err_account, 0, 0, R.drawable.layer_list_edittext, 0);
        }

        // The holder's name only has to be non-blank after trimming.
        if (et_acc_holder_name.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(), til_acc_holder_name, et_acc_holder_name, tv_err_acc_holder_name, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_acc_holder_name_empty);
            isValid = false;
        } else {
            new ErrorShowInEditText(getActivity(), til_acc_holder_name, et_acc_holder_name, tv_err_acc_holder_name, 0, 0, R.drawable.layer_list_edittext, 0);
        }

        // True only when the bank, the account number and the holder's name all passed.
        return isValid;
    }

    /**
     * Builds the agent sign-up request as SecondStepFragment.signUpAPI builds the customer's, plus
     * the bank details. On success the user is stored the same way, bank details included.
     */
    private void signUpAPI() {
        // The cast throws unless the host is AgentSignUpActivity. Its public fields hold the first
        // two steps' values, set through its onFragmentInteraction.
        final AgentSignUpActivity activity = (AgentSignUpActivity) requireActivity();
        if (!NetworkUtil.isConnected(activity)) {
            BaseActivity.showNoInternetDialog(activity);
            // Returning here leaves the form as it is, so the user can submit again after
            // reconnecting.
            return;
        }
        // Read once before the request, so the success callback stores the same values that were
        // sent even if the fields change meanwhile.
        final String acc_no = et_account_number.getText().toString().trim();
        final String accHolderName = et_acc_holder_name.getText().toString().trim();

        HashMap<String, String> params = new HashMap<>();
        params.put("loginId", activity.username);
        params.put("pwd", activity.password);
        params.put("phone_no", activity.phone);
        params.put("os_type", "android");
        params.put("AppVersion", getString(R.string.app_version));
        params.put("email", activity.email);
        params.put("fullName", activity.fullName);
        // Sent as agent whatever the stored user_type holds.
        params.put("user_type", "agent");
        params.put("txn_pin", activity.pin);
        params.put("referral", activity.referral);
        params.put("NRIC", activity.nric);
        params.put("gender", activity.gender);
        params.put("race", activity.race);
        params.put("DOB", activity.dob);
        params.put("FrontImage", "");
        params.put("BackImage", "");
        params.put("SelfieImage", "");
        // bank_name and bank_code come from onActivityResult, not from the text field, so they
        // match the chosen list entry.
        params.put("bankName", bank_name);
        params.put("bankCode", bank_code);
        params.put("acc_no", acc_no);
        params.put("accHolderName", accHolderName);

        NetworkRequest.getInstance(activity).strReqPostWithLoader(activity, ApiUrls.signup_api, TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.optString("msg");
                    if (jsonObject.optBoolean("status")) {
                        // Each getString below throws JSONException when its key is missing. The
                        // catch then stops everything before any Paper write, and the user stays
                        // on this step.
                        JSONObject data_jsonObject = jsonObject.optJSONObject("data");
                        String user_id = data_jsonObject.optString("user_id");
                        UserModel userModel = new UserModel();
                        userModel.setUser_id(user_id);
                        userModel.setUsername(data_jsonObject.getString("loginId"));
                        userModel.setEmail(data_jsonObject.getString("email"));
                        userModel.setPhone_no(data_jsonObject.getString("phone_no"));
                        userModel.setFullname(data_jsonObject.getString("fullName"));
                        userModel.setUser_type(data_jsonObject.getString("user_type"));
                        userModel.setAbout_link(data_jsonObject.getString("about_link"));
                        userModel.setPolicy_link(data_jsonObject.getString("policy_link"));
                        userModel.setTerm_link(data_jsonObject.getString("term_link"));
                        userModel.setEmail_us(data_jsonObject.getString("email_us"));
                        userModel.setContact_us(data_jsonObject.getString("contact_us"));
                        userModel.setFaq_link(data_jsonObject.getString("faq_link"));
                        userModel.setNric(data_jsonObject.getString("NRIC"));
                        // The bank details come from this screen, not from the reply, so the
                        // stored user holds what was entered.
                        userModel.setBank_name(bank_name);
                        userModel.setBank_code(bank_code);
                        userModel.setAccount_number(acc_no);
                        userModel.setName_of_account_holder(accHolderName);

                        // The whole reply, not only "data", is stored under "user_json".
                        Paper.book().write("user_json", jsonObject);
                        Paper.book().write("IsLoggedIn", true);
                        Paper.book().write("isFirstTimeloggedIn", true);
                        Paper.book().write("user_id", user_id);
                        Paper.book().write("user_model", userModel);
                        // Stores the referral the user entered, not one returned by the server.
                        BaseActivity.setREFERAL_CODE(activity.referral);

                        // Finishing the host activity takes every sign-up step with it, so Back
                        // from the dashboard cannot land on any of them.
                        startActivity(new Intent(activity, DashBoardActivity.class));
                        activity.finish();
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    } else {
                        // A refused sign-up resets both sign-in flags, and the form stays open
                        // with the server's message.
                        Paper.book().write("IsLoggedIn", false);
                        Paper.book().write("isFirstTimeloggedIn", false);
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        JSONObject json_error = new JSONObject(new String(networkResponse.data));
                        // Error bodies carry their text under "Message", unlike "msg" in normal
                        // replies. Errors with no body show nothing.
                        Toast.makeText(activity, json_error.optString("Message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
