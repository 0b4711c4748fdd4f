package com.pelneno.mobilereload.login_signup_section;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.login_signup_section.fragment.FirstStepFragment;
import com.pelneno.mobilereload.login_signup_section.fragment.SecondStepFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

/**
 * Hosts the sign-up steps in one frame. LoginActivity sends "isCustomer" for a customer; with no
 * extra this is an agent sign-up. The second step reads the stored "user_type" and, for agents,
 * hands its values here so the third step can send the whole sign-up. Back steps back, because
 * each later step is added on the back stack.
 */
public class AgentSignUpActivity extends AppCompatActivity implements SecondStepFragment.OnSecondStepFragmentInteractionListener {

    /**
     * The values of steps one and two, kept for the third step.
     */
    public String username, phone, email, password, pin, referral, fullName, nric, gender, race, dob;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_sign_up);

        Paper.book().write("user_type", getIntent().getBooleanExtra("isCustomer", false) ? "customer" : "agent");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_back_stack_frame_layout, new FirstStepFragment(), "Fragment One")
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(String username, String phone, String email, String password, String pin, String referral,
                                      String fullName, String nric, String gender, String race, String dob) {
        this.username = username;
        this.phone = phone;
        this.email = email;
        this.password = password;
        this.pin = pin;
        this.referral = referral;
        this.fullName = fullName;
        this.nric = nric;
        this.gender = gender;
        this.race = race;
        this.dob = dob;
    }
}
