/*
 * Validates six sign-up inputs, reads the stored "user_type" to pick its title, and on Next passes
 * the trimmed values into a new SecondStepFragment. It then adds that fragment to the frame where
 * the host activity placed this step. validate checks each field in turn and marks it failed or
 * passed. The double-tap guard runs only after validation succeeds. The referral field is passed
 * on without any check, so it may be empty.
 */
package com.pelneno.mobilereload.login_signup_section.fragment;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.utils.ErrorShowInEditText;

import io.paperdb.Paper;

/**
 * First sign-up step: login id, phone, e-mail, password, 6-digit transaction PIN and an optional
 * referral code. Next hands the six values to a new SecondStepFragment and shows it over this
 * step, on the back stack.
 */
public class FirstStepFragment extends Fragment implements View.OnClickListener {

    /**
     * Starts at construction time, so a valid Next within a second of the fragment being created
     * is ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Milliseconds between accepted Next taps. For example, taps at 2000 and 2900 ms give one
     * transition.
     */
    private final long CLICK_TIME_INTERVAL = 1000;

    private ImageView iv_start, iv_end;
    private TextView tv_title;
    private Button btn_next;
    private EditText et_username, et_phone, et_email, et_password, et_pin, et_referral;
    private TextInputLayout til_username, til_phone, til_email, til_password, til_pin;
    private TextView tv_err_username, tv_err_phone, tv_err_email, tv_err_password, tv_err_pin;
    /**
     * Kept as a field but reset to true at the start of every validate call, so only that call's
     * checks decide the result.
     */
    private boolean isValid = true;

    /**
     * The framework recreates fragments through this public no-argument constructor, so no sign-up
     * values are passed in here.
     */
    public FirstStepFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_first_step, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be found first, since setListeners and setVals both use the fields that
        // initViews fills.
        initViews(view);
        setListeners();
        setVals();
    }

    private void initViews(View view) {
        iv_start = view.findViewById(R.id.iv_start);
        iv_end = view.findViewById(R.id.iv_end);
        tv_title = view.findViewById(R.id.tv_title);

        et_username = view.findViewById(R.id.et_username);
        et_phone = view.findViewById(R.id.et_phone);
        et_email = view.findViewById(R.id.et_email);
        et_password = view.findViewById(R.id.et_password);
        et_pin = view.findViewById(R.id.et_pin);
        et_referral = view.findViewById(R.id.et_referral);

        til_username = view.findViewById(R.id.til_username);
        til_phone = view.findViewById(R.id.til_phone);
        til_email = view.findViewById(R.id.til_email);
        til_password = view.findViewById(R.id.til_password);
        til_pin = view.findViewById(R.id.til_pin);

        tv_err_username = view.findViewById(R.id.tv_err_username);
        tv_err_phone = view.findViewById(R.id.tv_err_phone);
        tv_err_email = view.findViewById(R.id.tv_err_email);
        tv_err_password = view.findViewById(R.id.tv_err_password);
        tv_err_pin = view.findViewById(R.id.tv_err_pin);

        btn_next = view.findViewById(R.id.btn_next);
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        // Only back and Next are wired; setVals hides the end icon.
        btn_next.setOnClickListener(this);
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        // Nobody is signed in yet, so there is no home to go to.
        iv_end.setVisibility(View.GONE);
        // Comparing from the constant's side gives false on a null read, so a missing "user_type"
        // shows the agent title.
        if ("customer".equals(Paper.book().read("user_type"))) {
            tv_title.setText(getResources().getString(R.string.customer_signup));
        } else {
            tv_title.setText(getResources().getString(R.string.agent_signup));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_start:
                // Back is handed to the activity. This first step was added outside the back
                // stack, so Back here leaves the sign-up.
                requireActivity().onBackPressed();
                break;
            case R.id.btn_next:
                if (!validate()) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentTime;

                // A new second step is created on each accepted Next. After Back pops the earlier
                // one, the values are read again from these fields.
                SecondStepFragment fragmentTwo = new SecondStepFragment();
                // The values go to the new fragment through a direct method call, not through
                // arguments, before the transaction commits.
                fragmentTwo.onFragmentInteraction(
                        et_username.getText().toString().trim(),
                        et_phone.getText().toString().trim(),
                        et_email.getText().toString().trim(),
                        et_password.getText().toString().trim(),
                        et_pin.getText().toString().trim(),
                        et_referral.getText().toString().trim());

                // Hiding this step and adding the next share one back-stack entry, so Back shows
                // this step again with its typed values.
                getFragmentManager().beginTransaction()
                        .hide(this)
                        .add(R.id.fragment_back_stack_frame_layout, fragmentTwo, "Fragment Two")
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }

    /**
     * Every field is checked without stopping at the first failure, so all errors show together.
     */
    private boolean validate() {
        // Reset first so that an earlier failure does not stay once the fields are corrected.
        isValid = true;
        if (et_username.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(), til_username, et_username, tv_err_username, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_username_empty);
            isValid = false;
        } else if (!(et_username.getText().toString().trim().length() >= 6 && et_username.getText().toString().trim().length() <= 15)) {
            new ErrorShowInEditText(getActivity(), til_username, et_username, tv_err_username, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_username_length);
            isValid = false;
        } else {
            new ErrorShowInEditText(getActivity(), til_username, et_username, tv_err_username, 0, 0, R.drawable.layer_list_edittext, 0);
        }

        if (et_phone.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(), til_phone, et_phone, tv_err_phone, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_ph_empty);
            isValid = false;
        } else if (et_phone.getText().toString().trim().length() < 8 || et_phone.getText().toString().trim().length() > 16) {
            new ErrorShowInEditText(getActivity(), til_phone, et_phone, tv_err_phone, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_ph_length);
            isValid = false;
        } else {
            new ErrorShowInEditText(getActivity(), til_phone, et_phone, tv_err_phone, 0, 0, R.drawable.layer_list_edittext, 0);
        }

        if (et_email.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(), til_email, et_email, tv_err_email, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_email_empty);
            isValid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString().trim()).matches()) {
            new ErrorShowInEditText(getActivity(), til_email, et_email, tv_err_email, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_email_invalid);
            isValid = false;
        } else {
            new ErrorShowInEditText(getActivity(), til_email, et_email, tv_err_email, 0, 0, R.drawable.layer_list_edittext, 0);
        }

        if (et_password.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(), til_password, et_password, tv_err_password, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_password_empty);
            isValid = false;
        } else if (!(et_password.getText().toString().trim().length() >= 6 && et_password.getText().toString().trim().length() <= 12)) {
            new ErrorShowInEditText(getActivity(), til_password, et_password, tv_err_password, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_password_length);
            isValid = false;
        } else {
            new ErrorShowInEditText(getActivity(), til_password, et_password, tv_err_password, 0, 0, R.drawable.layer_list_edittext, 0);
        }

        if (et_pin.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(), til_pin, et_pin, tv_err_pin, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_pin_empty);
            isValid = false;
        } else if (!et_pin.getText().toString().trim().matches("\\d{6}")) {
            new ErrorShowInEditText(getActivity(), til_pin, et_pin, tv_err_pin, 0, R.drawable.layer_list_error_indicator, R.drawable.layer_list_edittext_err, R.string.err_pin_length);
            isValid = false;
        } else {
            new ErrorShowInEditText(getActivity(), til_pin, et_pin, tv_err_pin, 0, 0, R.drawable.layer_list_edittext, 0);
        }

        // True only if none of the five checked fields failed.
        return isValid;
    }

    public interface OnFirstStepFragmentInteractionListener {
        void onFragmentInteraction(String username, String phone, String email, String password, String pin, String referral);
    }
}
