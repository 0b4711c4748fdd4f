/*
 * Reads the UserModel stored under "user_model", puts its contact number, e-mail and FAQ link into
 * three rows, and sends every tap to one click handler. onCreate must find the views before it
 * sets listeners and values, and getData runs last. Each tap builds its intent from the text the
 * row shows, not from the model, so what is dialed, mailed or opened always matches the screen.
 */
package com.pelneno.mobilereload.help_and_support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.dashboard.UserModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

/**
 * Shows the stored user's contact number, e-mail and FAQ link (set at sign-in). Each opens the
 * dialer, the mail app or the browser.
 */
public class HelpAndSupportActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_start, iv_end;
    private TextView tv_title, tv_contact_us, tv_email_us, tv_faq_link;
    private UserModel userModel;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump take part in view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_support);
        initViews();
        setListeners();
        setVals();
        getData();
    }

    private void getData() {
        // When nothing is stored under this key the rows keep the text the layout gives them. The
        // model is read a second time only after this check passes.
        if (Paper.book().read("user_model") != null) {
            userModel = Paper.book().read("user_model");
            tv_contact_us.setText(userModel.getContact_us());
            tv_email_us.setText(userModel.getEmail_us());
            tv_faq_link.setText(userModel.getFaq_link());
        }
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);
        tv_contact_us = findViewById(R.id.tv_contact_us);
        tv_email_us = findViewById(R.id.tv_email_us);
        tv_faq_link = findViewById(R.id.tv_faq_link);
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        tv_contact_us.setOnClickListener(this);
        tv_email_us.setOnClickListener(this);
        tv_faq_link.setOnClickListener(this);
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.help_and_support));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                onBackPressed();
                break;
            case R.id.iv_end:
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                // CLEAR_TOP goes back to a dashboard already in the task and closes the screens
                // above it, instead of stacking a second dashboard.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.tv_contact_us:
                // Prefixing the shown number with tel: opens the dialer with it filled in, but the
                // call is not placed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_contact_us.getText())));
                break;
            case R.id.tv_email_us:
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + tv_email_us.getText())));
                break;
            case R.id.tv_faq_link:
                // The link text is parsed as it stands, so it must carry its own scheme for a
                // browser to take the intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tv_faq_link.getText().toString())));
                break;
        }
    }
}
