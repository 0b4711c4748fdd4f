/*
 * Shows the signed-in user's login ID and stored balance, both read from Paper storage in
 * onCreate. The stored "user_json" has a "data" field that is itself a JSON string, so getData
 * parses it a second time to reach "loginId". Views must be looked up in initViews before the
 * listeners, header values and data are applied, because each later step uses those fields. The
 * header icons go back or to the dashboard, and the done button closes the screen.
 */
package com.pelneno.mobilereload.my_account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_start,iv_end;
    private TextView tv_title,tv_username,user_balance_txt;
    private Button btn_done;
    JSONObject user_json;
    private String availableBalance ="";
    /**
     * One formatter for the balance line; getData explains the pattern.
     */
    DecimalFormat decim = new DecimalFormat("0.00");


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        // Both stored values are optional. A missing "user_json" leaves the field null, and a
        // missing "availableBalance" leaves the empty string that getData treats as no balance.
        if(Paper.book().read("user_json")!=null)
        {
            user_json = Paper.book().read("user_json");
        }
        if(Paper.book().read("availableBalance")!=null)
        {
            availableBalance = Paper.book().read("availableBalance");
        }
        initViews();
        setListeners();
        setVals();
        getData();
    }

    private void getData()
    {
        try {
            // "data" is read as a string, not an object, and is parsed again on the next line. A
            // JSONException from either parse or from a missing "loginId" is only logged, and the
            // balance line is then skipped as well.
            String data = user_json.getString("data");
            JSONObject obj = new JSONObject(data);
            String username = obj.getString("loginId");
            tv_username.setText(username);
            // The "0.00" pattern keeps two decimals and at least one integer digit, e.g. "12.5"
            // shows as "RM 12.50" and ".5" as "RM 0.50". With no balance stored the layout's
            // "RM 0.00" stays.
            if(!availableBalance.isEmpty())
            {
                user_balance_txt.setText("RM "+decim.format(Double.parseDouble(availableBalance)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);
        tv_username = findViewById(R.id.tv_username);
        user_balance_txt = findViewById(R.id.user_balance_txt);
        btn_done = findViewById(R.id.btn_done);

    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        btn_done.setOnClickListener(this);
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.balance));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_end: {
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                // With CLEAR_TOP, an existing dashboard instance in the task is brought forward
                // and the activities above it, this one included, are finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }

            case R.id.iv_start: {
                onBackPressed();
                break;

            }

            case R.id.btn_done: {
                finish();
            }

        }
    }
}
