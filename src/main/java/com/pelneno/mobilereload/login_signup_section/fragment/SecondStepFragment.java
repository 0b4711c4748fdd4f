/*
 * Collects the second sign-up step (full name, NRIC, gender, race and date of birth) and joins it
 * with the first-step credentials that arrive through onFragmentInteraction into static fields. A
 * TextWatcher enables Next only while all five inputs are non-empty. A tap then runs
 * validateAgent, which re-checks the fields with trimming and marks each failing field. When Paper
 * holds user_type "customer", signUpAPI posts everything, stores the session in Paper and opens
 * DashBoardActivity. Otherwise the eleven values go to the host activity's listener and
 * ThirdStepFragment is pushed on the back stack. The spinners copy the chosen labels into
 * et_gender and et_race, which the watcher and validation then read.
 */
package com.pelneno.mobilereload.login_signup_section.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click, touch and item-selected listener for its own views, so each
 * callback switches on the view id to find which control fired.
 */
public class SecondStepFragment extends Fragment implements FirstStepFragment.OnFirstStepFragmentInteractionListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener {

    public static final String TAG = "SecondStepFragment";
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is only usable while
     * the fragment is attached.
     */
    private OnSecondStepFragmentInteractionListener mListener;

    /**
     * Seeded with the creation time rather than zero, so a Next tap within CLICK_TIME_INTERVAL of
     * the fragment being built is also ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private final long CLICK_TIME_INTERVAL = 1000;

    private Button btn_next;

    /**
     * Start position for the date picker, set in onViewCreated. month is zero-based as
     * DatePickerDialog expects, so 6 opens on July.
     */
    int year = 0, month = 0, current_day = 0;

    private TextView tv_title;
    private TextInputLayout til_fullname, til_nric, til_select_gender, til_select_race, til_select_dob;
    private EditText et_fullname, et_nric, et_gender, et_race, et_dob;
    private TextView tv_err_fullname, tv_err_nric, tv_err_gender, tv_err_race, tv_err_dob;
    private RelativeLayout dob_layout;
    /**
     * Server-format date (year-month-day, no zero padding) filled by dateSetListener; stays null
     * until a date is picked.
     */
    private String date_of_birth;

    /**
     * Static, so these first-step values are shared by every instance of this fragment and outlive
     * any single one; they remain null until onFragmentInteraction has run.
     */
    private static String username_string;
    private static String password_string;
    private static String pin_string;
    private static String email_string;
    private static String phone_string;
    private static String referral_string;

    private Spinner genderSpinner, raceSpinner;
    /**
     * Both flags are written to Paper in signUpAPI's callback: true on a successful sign-up, false
     * on a rejected one.
     */
    private boolean loggedIn = false;
    private boolean isFirstTimeloggedIn = false;

    private String user_type;
    /**
     * True only when the stored user_type equals "customer"; it chooses between the direct sign-up
     * call and the hand-off to the third step.
     */
    private boolean isCustomer = false;

    /**
     * Replaced in onViewCreated with the resource arrays; onItemSelected indexes these same lists,
     * so they must stay in step with the adapters built from them.
     */
    ArrayList<String> genderArraylist = new ArrayList<>();
    ArrayList<String> raceArraylist = new ArrayList<>();

    /**
     * Reset to true at the start of every validateAgent call, and cleared by any failing check.
     */
    private boolean isAgentValid = true;

    public SecondStepFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reading twice avoids calling equals on null when no user_type has been stored; in that
        // case isCustomer stays false and the agent path is used.
        if (Paper.book().read("user_type") != null) {
            user_type = Paper.book().read("user_type");
            isCustomer = user_type.equals("customer");
        }

        // With the current year Y, the picker opens on 1 July of Y minus 40.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        year -= 40;
        month = 6;
        current_day = 1;

        tv_title = view.findViewById(R.id.tv_title);

        genderSpinner = view.findViewById(R.id.genderSpinner);
        raceSpinner = view.findViewById(R.id.raceSpinner);

        dob_layout = view.findViewById(R.id.dob_layout);

        et_fullname = view.findViewById(R.id.et_fullname);
        et_nric = view.findViewById(R.id.et_nric);
        et_gender = view.findViewById(R.id.et_gender);
        et_race = view.findViewById(R.id.et_race);
        et_dob = view.findViewById(R.id.et_dob);

        til_fullname = view.findViewById(R.id.til_fullname);
        til_nric = view.findViewById(R.id.til_nric);
        til_select_gender = view.findViewById(R.id.til_select_gender);
        til_select_race = view.findViewById(R.id.til_select_race);
        til_select_dob = view.findViewById(R.id.til_select_dob);

        tv_err_fullname = view.findViewById(R.id.tv_err_fullname);
        tv_err_nric = view.findViewById(R.id.tv_err_nric);
        tv_err_gender = view.findViewById(R.id.tv_err_gender);
        tv_err_race = view.findViewById(R.id.tv_err_race);
        tv_err_dob = view.findViewById(R.id.tv_err_dob);

        // One shared watcher on all five inputs re-evaluates the whole form after any change,
        // including the programmatic setText from the spinners and the date picker.
        et_fullname.addTextChangedListener(watcher);
        et_nric.addTextChangedListener(watcher);
        et_gender.addTextChangedListener(watcher);
        et_race.addTextChangedListener(watcher);
        et_dob.addTextChangedListener(watcher);

        btn_next = view.findViewById(R.id.btn_next);
        // Next starts dimmed and disabled because every input is empty; the watcher is the only
        // thing that enables it.
        btn_next.setAlpha(0.3f);
        btn_next.setEnabled(false);

        dob_layout.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        genderArraylist = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.gender_array)
        ));

        CustomGenderSpinnerAdapter customGenderSpinnerAdapter = new CustomGenderSpinnerAdapter(getContext(), genderArraylist);
        genderSpinner.setAdapter(customGenderSpinnerAdapter);

        raceArraylist = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.race_arrays)
        ));

        CustomRaceSpinnerAdapter customRaceSpinnerAdapter = new CustomRaceSpinnerAdapter(getContext(), raceArraylist);
        raceSpinner.setAdapter(customRaceSpinnerAdapter);

        // The touch listener returns false for both spinners, so touches are not consumed and the
        // spinners open normally.
        genderSpinner.setOnTouchListener(this);
        genderSpinner.setOnItemSelectedListener(this);

        raceSpinner.setOnTouchListener(this);
        raceSpinner.setOnItemSelectedListener(this);

        // Only the title differs between customer and agent; the same fields and checks apply to
        // both.
        if(isCustomer){
            tv_title.setText(getResources().getString(R.string.customer_signup));
        } else {
            tv_title.setText(getResources().getString(R.string.agent_signup));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_second_step, container, false);
    }

    /**
     * Handles the date-of-birth row and the Next button; any other id falls through with no
     * effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dob_layout:
                // The dialog opens at the fixed year, month and day fields each time, not at the
                // last picked date, because those fields are never updated.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        view.getContext(),
                        R.style.MyDialogTheme,
                        dateSetListener,
                        year, month, current_day);

                datePickerDialog.show();

                break;
            case R.id.btn_next:
                // Validation runs before the debounce check, so an invalid tap does not move
                // mLastClickTime and the next tap is not delayed.
                if (!validateAgent()) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // Taps closer together than one second are dropped, for example a second tap 400
                // ms after the first, so a double tap cannot start two requests or push two
                // fragments.
                if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentTime;

                if (isCustomer) {
                    signUpAPI();
                } else {
                    String fullname_string = et_fullname.getText().toString().trim();
                    String nric_string = et_nric.getText().toString().trim();
                    String gender_string = et_gender.getText().toString().trim();
                    String race_string = et_race.getText().toString().trim();

                    // The first six values come from the static fields, so they are null if the
                    // first step never reported them. date_of_birth is sent in its server form,
                    // not the text shown in et_dob.
                    mListener.onFragmentInteraction(
                            username_string,
                            phone_string,
                            email_string,
                            password_string,
                            pin_string,
                            referral_string,
                            fullname_string,
                            nric_string,
                            gender_string,
                            race_string,
                            date_of_birth
                    );

                    FragmentManager fragmentManager = getFragmentManager();
                    Fragment fragmentThree = new ThirdStepFragment();

                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    FragmentUtil.printActivityFragmentList(fragmentManager);

                    // If a fragment tagged "Fragment Two" is present it is hidden instead of
                    // removed, so going back from step three shows it again.
                    Fragment temp_fragment = FragmentUtil.getFragmentByTagName(fragmentManager, "Fragment Two");
                    if (temp_fragment != null) {
                        Log.d("ACTIVITY_FRAGMENT", "Fragment Two exist in back stack, will hide it now.");
                        transaction.hide(temp_fragment);
                    }

                    // Added with addToBackStack, so the back button undoes both the add and the
                    // hide in one step.
                    transaction.add(R.id.fragment_back_stack_frame_layout, fragmentThree, "Fragment Three");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;
        }
    }

    /**
     * Customer-only sign-up. It needs a connection, otherwise a dialog is shown and nothing is
     * sent. The response is handled asynchronously in the callback below.
     */
    private void signUpAPI() {
        if (!NetworkUtil.isConnected(getActivity())) {
            BaseActivity.showNoInternetDialog(getActivity());
            return;
        }
        String fullname_string = et_fullname.getText().toString().trim();
        String nric_string = et_nric.getText().toString().trim();
        String gender_string = et_gender.getText().toString().trim();
        String race_string = et_race.getText().toString().trim();

        // The three image fields are sent as empty strings. referral and the other first-step
        // values are put in as they are, even if null.
        HashMap<String, String> params = new HashMap<>();
        params.put("loginId", username_string);
        params.put("pwd", password_string);
        params.put("phone_no", phone_string);
        params.put("os_type", "android");
        params.put("AppVersion", getString(R.string.app_version));
        params.put("email", email_string);
        params.put("fullName", fullname_string);
        params.put("user_type", "customer");
        params.put("txn_pin", pin_string);
        params.put("referral", referral_string);
        params.put("NRIC", nric_string);
        params.put("gender", gender_string);
        params.put("race", race_string);
        params.put("DOB", date_of_birth);
        params.put("FrontImage", "");
        params.put("BackImage", "");
        params.put("SelfieImage", "");

        NetworkRequest.getInstance(getActivity())
                .strReqPostWithLoader(getActivity(),
                        "https://mobile-signup.example/api/signupcontroller",
                        TAG, params,
                        new MyNetworkResponse() {
                            @Override
                            public void onSuccessResponse(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    String msg = jsonObject.optString("msg");
                                    boolean status = jsonObject.optBoolean("status");
                                    String username;
                                    String email;
                                    String phone_no;
                                    String fullName;
                                    String user_type;
                                    String about_link;
                                    String contact_us;
                                    String email_us;
                                    String faq_link;
                                    String policy_link;
                                    String term_link;
                                    String nric;

                                    // A false or missing status goes to the else branch. On
                                    // success every data key read with getString must be present:
                                    // a missing one throws JSONException before anything is
                                    // written, so no session is stored and no navigation happens.
                                    if (status) {
                                        JSONObject data_jsonObject = jsonObject.optJSONObject("data");
                                        String user_id = data_jsonObject.optString("user_id");
                                        username = data_jsonObject.getString("loginId");
                                        email = data_jsonObject.getString("email");
                                        phone_no = data_jsonObject.getString("phone_no");
                                        fullName = data_jsonObject.getString("fullName");
                                        user_type = data_jsonObject.getString("user_type");
                                        about_link = data_jsonObject.getString("about_link");
                                        policy_link = data_jsonObject.getString("policy_link");
                                        term_link = data_jsonObject.getString("term_link");
                                        email_us = data_jsonObject.getString("email_us");
                                        contact_us = data_jsonObject.getString("contact_us");
                                        faq_link = data_jsonObject.getString("faq_link");
                                        nric = data_jsonObject.getString("NRIC");

                                        // Session flags, the raw response and user_id are
                                        // persisted so other screens can read them from Paper
                                        // after this activity finishes.
                                        loggedIn = true;
                                        isFirstTimeloggedIn = true;
                                        Paper.book().write("user_json", jsonObject);
                                        Paper.book().write("IsLoggedIn", loggedIn);
                                        Paper.book().write("isFirstTimeloggedIn", isFirstTimeloggedIn);
                                        Paper.book().write("user_id", user_id);

                                        // Bank and account-holder fields are set to empty strings
                                        // because the sign-up response does not carry them.
                                        UserModel userModel = new UserModel();
                                        userModel.setUser_id(user_id);
                                        userModel.setEmail(email);
                                        userModel.setUser_type(user_type);
                                        userModel.setFullname(fullName);
                                        userModel.setPhone_no(phone_no);
                                        userModel.setUsername(username);
                                        userModel.setAbout_link(about_link);
                                        userModel.setContact_us(contact_us);
                                        userModel.setEmail_us(email_us);
                                        userModel.setFaq_link(faq_link);
                                        userModel.setPolicy_link(policy_link);
                                        userModel.setTerm_link(term_link);
                                        userModel.setBank_name("");
                                        userModel.setAccount_number("");
                                        userModel.setNric(nric);
                                        userModel.setName_of_account_holder("");

                                        Paper.book().write("user_model", userModel);
                                        BaseActivity.setREFERAL_CODE(referral_string);

                                        // Starts the dashboard, then finishes the hosting
                                        // activity, so back from the dashboard does not return to
                                        // the sign-up flow.
                                        startActivity(new Intent(getActivity(), DashBoardActivity.class));
                                        Objects.requireNonNull(getActivity()).finish();

                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                    } else {
                                        // On a rejected sign-up the stored flags are set back to
                                        // false, so an earlier session state does not persist.
                                        String message = jsonObject.optString("msg");
                                        loggedIn = false;
                                        Paper.book().write("IsLoggedIn", loggedIn);
                                        isFirstTimeloggedIn = false;
                                        Paper.book().write("isFirstTimeloggedIn", isFirstTimeloggedIn);

                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Only responses that carry a body produce a message. The error
                                // text is read from the key "Message", unlike "msg" in the success
                                // body, and a body that is not JSON is caught and only printed.
                                NetworkResponse networkResponse = error.networkResponse;
                                if (networkResponse != null && networkResponse.data != null) {
                                    String jsonError = new String(networkResponse.data);
                                    try {
                                        Toast.makeText(getActivity(), new JSONObject(jsonError).optString("Message"), Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
    }

    /**
     * Builds two forms of the same date. For day 5 of month index 2 in year Y, it shows "5/3/Y"
     * and stores "Y-3-5"; the +1 turns the zero-based month into a calendar month.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            String selected_date_of_birth = datePicker.getDayOfMonth() + "/" + (datePicker.getMonth() + 1) + "/" + datePicker.getYear();
            date_of_birth = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + (datePicker.getDayOfMonth());
            // Setting the text triggers the watcher, which can enable Next once the other fields
            // are filled.
            et_dob.setText(selected_date_of_birth);
        }
    };

    /**
     * Returning false leaves the event unconsumed so the spinner's own handling still runs. The
     * default branch would swallow touches, but it is only registered on the two spinners.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.genderSpinner:
            case R.id.raceSpinner:
                return false;
            default:
                return true;
        }
    }

    /**
     * Position i indexes the same list the adapter was built from. A label equal to the
     * placeholder "Gender" or "Race" is not copied, so the field stays empty and Next stays
     * disabled.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.genderSpinner:
                String gender_string = genderArraylist.get(i);
                if (!gender_string.equals("Gender")) {
                    et_gender.setText(gender_string);
                }
                break;
            case R.id.raceSpinner:
                String race_string = raceArraylist.get(i);
                if (!race_string.equals("Race")) {
                    et_race.setText(race_string);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Implemented by the host activity (enforced in onAttach) to receive both steps' values in one
     * call before the third step is shown.
     */
    public interface OnSecondStepFragmentInteractionListener {
        void onFragmentInteraction(String username, String phone, String email, String password, String pin, String referral,
                                   String fullName, String nric, String gender, String race, String dob);
    }

    /**
     * Called with the first-step values. It only stores them in the static fields, so it must run
     * before Next is tapped for those values to be sent.
     */
    @Override
    public void onFragmentInteraction(String username, String phone, String email, String password, String pin, String referral) {
        username_string = username;
        phone_string = phone;
        email_string = email;
        password_string = password;
        pin_string = pin;
        referral_string = referral;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time instead of later, when
        // Next is tapped.
        if (context instanceof OnSecondStepFragmentInteractionListener) {
            mListener = (OnSecondStepFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private final TextWatcher watcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // Name, NRIC, gender and race are not trimmed here, but dob is. A name of only spaces
        // enables Next, and validateAgent then rejects it.
        public void afterTextChanged(Editable editable) {
            boolean isInputValid = et_fullname.getText().toString().length() != 0
                    && et_nric.getText().toString().length() != 0
                    && et_gender.getText().toString().length() != 0
                    && et_race.getText().toString().length() != 0
                    && et_dob.getText().toString().trim().length() != 0;
            if (isInputValid) {
                btn_next.setAlpha(1);
                btn_next.setEnabled(true);
            } else {
                btn_next.setAlpha(0.3f);
                btn_next.setEnabled(false);
            }
        }
    };

    /**
     * Checks every field rather than stopping at the first failure, so all errors are marked in
     * one pass. Each field gets ErrorShowInEditText with the error drawables and a message id when
     * it fails, and with the plain drawable and zeros when it passes.
     */
    private boolean validateAgent() {
        isAgentValid = true;
        //full name
        if (et_fullname.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(),
                    til_fullname,
                    et_fullname,
                    tv_err_fullname,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_fn_empty);
            isAgentValid = false;
        } else {
            new ErrorShowInEditText(getActivity(),
                    til_fullname,
                    et_fullname,
                    tv_err_fullname,
                    0,
                    0,
                    R.drawable.layer_list_edittext,
                    0);
        }

        if (et_nric.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(),
                    til_nric,
                    et_nric,
                    tv_err_nric,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_nric_signup_empty);
            isAgentValid = false;
        } else if (et_nric.getText().toString().trim().length() > 30) {
            new ErrorShowInEditText(getActivity(),
                    til_nric,
                    et_nric,
                    tv_err_nric,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_nric_length);
            isAgentValid = false;
        } else {
            new ErrorShowInEditText(getActivity(),
                    til_nric,
                    et_nric,
                    tv_err_nric,
                    0,
                    0,
                    R.drawable.layer_list_edittext,
                    0);
        }

        // The placeholder label counts as empty, matching onItemSelected's rule.
        if (et_gender.getText().toString().trim().equals("Gender") || et_gender.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(),
                    til_select_gender,
                    et_gender,
                    tv_err_gender,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_gender_empty);
            isAgentValid = false;
        } else {
            new ErrorShowInEditText(getActivity(),
                    til_select_gender,
                    et_gender,
                    tv_err_gender,
                    0,
                    0,
                    R.drawable.layer_list_edittext,
                    0);
        }

        if (et_race.getText().toString().trim().equals("Race") || et_race.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(),
                    til_select_race,
                    et_race,
                    tv_err_race,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_race_empty);
            isAgentValid = false;
        } else {
            new ErrorShowInEditText(getActivity(),
                    til_select_race,
                    et_race,
                    tv_err_race,
                    0,
                    0,
                    R.drawable.layer_list_edittext,
                    0);
        }

        if (et_dob.getText().toString().trim().equals("")) {
            new ErrorShowInEditText(getActivity(),
                    til_select_dob,
                    et_dob,
                    tv_err_dob,
                    0,
                    R.drawable.layer_list_error_indicator,
                    R.drawable.layer_list_edittext_err,
                    R.string.err_dob_empty);
            isAgentValid = false;
        } else {
            new ErrorShowInEditText(getActivity(),
                    til_select_dob,
                    et_dob,
                    tv_err_dob,
                    0,
                    0,
                    R.drawable.layer_list_edittext,
                    0);
        }

        // Used for customers too, although the name refers to agents; both paths call it from
        // onClick.
        return isAgentValid;
    }

    /**
     * Both adapters share the list passed in, so getItem and onItemSelected see the same entries
     * by position.
     */
    private class CustomGenderSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private ArrayList<String> items;

        public CustomGenderSpinnerAdapter(Context context, ArrayList<String> list_data) {
            this.items = list_data;
            this.activity = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position, since the entries have no other key.
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new TextView is created for each row, ignoring convertView. Each dropdown row
            // shows its entry in black 16sp text.
            TextView txt = new TextView(activity);
            txt.setPadding(30, 16, 16, 16);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txt.setGravity(Gravity.LEFT);
            txt.setText(items.get(position));
            txt.setTextColor(getResources().getColor(R.color.black));
            return txt;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows a styled TextView with no text; the chosen value appears in
            // et_gender through onItemSelected.
            TextView txt = new TextView(activity);
            txt.setGravity(Gravity.LEFT);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txt.setPadding(30, 16, 10, 16);
            return txt;
        }
    }

    /**
     * Same structure as the gender adapter, built over the race list. onItemSelected reads
     * raceArraylist by the same positions.
     */
    private class CustomRaceSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private ArrayList<String> items;

        public CustomRaceSpinnerAdapter(Context context, ArrayList<String> list_data) {
            this.items = list_data;
            this.activity = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Each dropdown row shows its race entry in black 16sp text and is built new each
            // time.
            TextView txt = new TextView(activity);
            txt.setPadding(30, 16, 16, 16);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txt.setGravity(Gravity.LEFT);
            txt.setText(items.get(position));
            txt.setTextColor(getResources().getColor(R.color.black));
            return txt;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Left blank on purpose in the closed state; the selection appears in et_race, which
            // the watcher and validateAgent read.
            TextView txt = new TextView(activity);
            txt.setGravity(Gravity.LEFT);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txt.setPadding(30, 16, 10, 16);
            return txt;
        }
    }
}
