/*
 * Lets the user choose a target phone number and a reload denomination for the selected provider,
 * then opens the agent or customer summary screen. getData reads the user model, provider model
 * and provider list from Paper; initViews reads user_type, so it must follow getData. setData
 * fills the list behind the adapter from the matching provider's TelcoDtl entries. On Next,
 * validate writes the chosen amount and trimmed phone to Paper under the keys
 * CustomerReloadSummary reads.
 */
package com.pelneno.mobilereload.reload_details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.dashboard.ProviderModel;
import com.pelneno.mobilereload.dashboard.UserModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReloadDetailsActivity extends AppCompatActivity implements View.OnClickListener, ReloadDetailsRecyclerAdapter.SingleClickListener {

    private ArrayList<ReloadDetails> reloadDetailsModels = new ArrayList<>();
    private ImageView iv_start, iv_end;
    private EditText phone_edt;
    private TextView value_message, selected_value;
    private RadioButton select_number_rButton;
    /**
     * Tracks by hand whether the user's own number is chosen, because tapping a checked
     * RadioButton does not uncheck it.
     */
    private boolean isRadioButtonClicked;
    private Button nextBtn;
    private RecyclerView rv;

    private String user_type, phone_number = "", service_id = "";
    private ReloadDetailsRecyclerAdapter mAdapter;

    /**
     * Starts at construction time, so a Next tap within one second of opening is ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private final long CLICK_TIME_INTERVAL = 1000;
    /**
     * isValid is reset to true at the start of each validate call.
     */
    private boolean isCustomer = false, isValid = true;
    ProviderModel providerModel;
    private JSONArray providerDtl;
    UserModel userModel;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reload_details);

        getData();
        initViews();
        setListeners();
        setVals();
        setData();
    }

    /**
     * user_type and phone_number come from the stored user model; without one, user_type stays
     * null.
     */
    private void getData() {
        if (Paper.book().read("user_model") != null) {
            userModel = Paper.book().read("user_model");
            user_type = userModel.getUser_type();
            phone_number = userModel.getPhone_no();
        }

        if (Paper.book().read("providerModel") != null) {
            providerModel = Paper.book().read("providerModel");
        }
        if (Paper.book().read("providerDtl") != null) {
            providerDtl = Paper.book().read("providerDtl");
        }
    }


    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));

        // The adapter wraps the same list that setData fills afterwards, so notifyDataSetChanged
        // is enough to show the items.
        mAdapter = new ReloadDetailsRecyclerAdapter(reloadDetailsModels);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        select_number_rButton.setOnClickListener(this);
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        phone_edt = findViewById(R.id.et_ph);
        value_message = findViewById(R.id.value_message);
        selected_value = findViewById(R.id.selected_value);
        select_number_rButton = findViewById(R.id.select_number_rButton);

        selected_value.setVisibility(View.INVISIBLE);
        nextBtn = findViewById(R.id.btn_next);
        rv = findViewById(R.id.value_recyclerview);

        // Agents start with an empty number field; other user types start with the option checked
        // and their own number filled in.
        if (user_type.equals("agent")) {
            isRadioButtonClicked = false;
            select_number_rButton.setChecked(false);
        } else {
            isRadioButtonClicked = true;
            select_number_rButton.setChecked(true);
            phone_edt.setText(phone_number);
        }
    }


    /**
     * Every TelcoDtl entry of each provider entry whose service_id matches becomes an unselected
     * item holding its reloadAmt and colorCode. Entries of other services are skipped and
     * duplicates are kept; a JSONException is only printed.
     */
    private void setData() {
        service_id = providerModel.getService_id();

        try {
// -----------\get all providerDtl array list and then loop it--------------------------------------------------------
            if (providerDtl.length() > 0) {

                for (int i = 0; i < providerDtl.length(); i++) {

                    JSONObject jsonObject = providerDtl.getJSONObject(i);
                    String service_id1 = jsonObject.optString("service_id");

                    if (service_id1.equals(service_id)) {

                        JSONArray TelcoDtl = jsonObject.getJSONArray("TelcoDtl");

                        if (TelcoDtl.length() > 0) {
                            for (int k = 0; k < TelcoDtl.length(); k++) {
                                JSONObject object = TelcoDtl.getJSONObject(k);

                                ReloadDetails reloadDetail = new ReloadDetails();
                                reloadDetail.setAmount(object.optString("reloadAmt"));
                                reloadDetail.setHexColor(object.optString("colorCode"));
                                reloadDetail.setSelected(false);
                                reloadDetailsModels.add(reloadDetail);
                            }
                        }
                    }
                }
            }// -----------------end of providerDtl array list------------------------------------------------------


            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
            case R.id.btn_next:

                if (validate()) {
                    // ignore repeated taps within CLICK_TIME_INTERVAL
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentTime;

                    // The destination depends on the stored user model's type: "agent" opens the
                    // agent summary, and every other type opens the customer summary.
                    if (userModel.getUser_type().equals("agent")) {
                        startActivity(new Intent(this, AgentReloadSummaryActivity.class));
                    } else {
                        startActivity(new Intent(this, CustomerReloadSummary.class));
                    }
                }
                break;
            case R.id.select_number_rButton:

                // toggles between the user's own number and an empty field
                if (isRadioButtonClicked) {
                    isRadioButtonClicked = false;
                    select_number_rButton.setChecked(false);
                    phone_edt.getText().clear();
                } else {
                    isRadioButtonClicked = true;
                    select_number_rButton.setChecked(true);
                    phone_edt.setText(phone_number);
                }

                break;

        }
    }

    @Override
    public void onItemClickListener(int pos, View holder) {

        // Notifies the adapter of the selection before showing the tapped item's amount, read by
        // position from the list the adapter wraps.
        mAdapter.selectedItem();

        value_message.setVisibility(View.VISIBLE);
        selected_value.setVisibility(View.VISIBLE);
        value_message.setText("Selected reload value: ");
        selected_value.setText(reloadDetailsModels.get(pos).getAmount());

    }

    @Override
    public void onBackPressed() {
        mAdapter.clearSelection();
        finish();
    }

    /**
     * The phone check fails when the field is empty or when its trimmed length is outside 8 to 16,
     * e.g. 7 characters fails and 16 passes. The selection check runs only when a phone is
     * entered. Its else branch writes both values to Paper whenever that check passes, even if the
     * phone check already failed, so only the return value decides whether navigation happens.
     */
    private boolean validate() {

        String selected_item = "";
        isValid = true;
        selected_item = mAdapter.getSelectedItem();


        if (phone_edt.getText().toString().trim().equals("")) {
            Toast.makeText(this, R.string.err_ph_empty, Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (phone_edt.getText().toString().trim().length() < 8 || phone_edt.getText().toString().trim().length() > 16) {
            Toast.makeText(this, R.string.err_ph_length, Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        if (!phone_edt.getText().toString().trim().equals("") && selected_item.isEmpty()) {
            Toast.makeText(this, "Please select the reload value", Toast.LENGTH_SHORT).show();
            isValid = false;

        } else {
            Paper.book().write("selected_amount",selected_item);
            Paper.book().write("reload_phone_number",phone_edt.getText().toString().trim());
        }


        return isValid;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The same adapter call as in onBackPressed; it also runs when this screen is left for a
        // summary screen.
        mAdapter.clearSelection();
    }
}
