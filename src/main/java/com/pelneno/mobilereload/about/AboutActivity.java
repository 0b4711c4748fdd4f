/*
 * Shows one of three web pages (about, terms or privacy policy) inside a WebView, with three top
 * buttons to switch between them. The starting page comes from the "type" intent extra, and the
 * page links are read from the user model stored in Paper. onCreate runs a fixed order: views are
 * looked up, listeners attached, the page flags set from the type, the buttons styled from those
 * flags, and the stored links loaded. The three boolean flags are the shared selection state:
 * setTopButtons reads them for styling, and getData and onClick read them to choose a URL.
 */
package com.pelneno.mobilereload.about;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.dashboard.UserModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

/**
 * The isAbout/isPrivacy/isTerms flags are kept so that exactly one is true once setVals has run,
 * and every branch that changes them sets all three.
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_start, iv_end;
    private TextView tv_title;
    /**
     * X position of the last ACTION_DOWN, reused by the touch listener to pin later events of the
     * same gesture to that column.
     */
    private float m_downX;
    private WebView webView;
    private Button btn_about, btn_privacy_policy, btn_terms;
    private UserModel userModel;
    private String type, about_link, privacy_link, terms_link;
    private boolean isAbout = false, isPrivacy = false, isTerms = false;
    private NestedScrollView webView_container;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so inflated views pass through its interceptors
        // before the activity uses them.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // A missing extra falls back to the about page.
        if (getIntent().getStringExtra("type") != null) {
            type = getIntent().getStringExtra("type");
        } else {
            type = "about";
        }
        // The order matters: views must exist before listeners and styling touch them, and setVals
        // must set the flags before setTopButtons and getData read them.
        initViews();
        setListeners();
        setVals();
        setTopButtons();
        getData();
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.about));

        // The match ignores case, so "Terms" also selects terms; any value other than about or
        // terms, including "privacy" or an unknown string, selects the privacy page.
        if (type.equalsIgnoreCase("about")) {
            isAbout = true;
            isPrivacy = false;
            isTerms = false;
        } else if (type.equalsIgnoreCase("terms")) {
            isTerms = true;
            isPrivacy = false;
            isAbout = false;
        } else {
            isPrivacy = true;
            isTerms = false;
            isAbout = false;
        }
    }

    private void getData() {
        // When no user model is stored, the WebView is neither configured nor loaded and the three
        // link fields stay unset.
        if (Paper.book().read("user_model") != null) {
            userModel = Paper.book().read("user_model");
            about_link = userModel.getAbout_link();
            privacy_link = userModel.getPolicy_link();
            terms_link = userModel.getTerm_link();

            // Clients and settings are applied before the first loadUrl so the first page already
            // gets JavaScript and the touch filter.
            initWebView();
            if (isAbout) {

                webView.loadUrl(about_link);
            } else if (isTerms) {
                webView.loadUrl(terms_link);
            } else {
                webView.loadUrl(privacy_link);
            }
        }
    }

    private void initWebView() {
        webView.setWebChromeClient(new MyWebChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Start, finish and error all call invalidateOptionsMenu so the options menu is
                // rebuilt whenever the page state changes.
                invalidateOptionsMenu();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Loading the new URL here and returning true keeps followed links inside this
                // WebView instead of handing them to another app.
                webView.loadUrl(urlNewString);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                invalidateOptionsMenu();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                invalidateOptionsMenu();
            }
        });
        // Clearing the cache and history makes each visit fetch fresh content, and Back does not
        // step through earlier pages inside the view.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Do not allow more than one PointerCount on WebView(e.g. zoom)
                if (event.getPointerCount() > 1)
                    return true;

                // Returning true for multi-touch consumes the event so the WebView never sees a
                // pinch; single-pointer events fall through here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remember the start X so that horizontal movement is suppressed
                        m_downX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Replacing X with the down position makes the WebView see purely vertical
                        // motion, e.g. a drag from (120,400) to (300,250) arrives as (120,250).
                        event.setLocation(m_downX, event.getY());
                        break;
                }
                // False lets the WebView handle the adjusted event, so vertical scrolling and link
                // taps still work.
                return false;
            }
        });
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);

        btn_about = findViewById(R.id.btn_about);
        btn_privacy_policy = findViewById(R.id.btn_privacy_policy);
        btn_terms = findViewById(R.id.btn_terms);
        webView = findViewById(R.id.webView);
    }

    private void setTopButtons() {
        if (isAbout) {
            // Each branch styles the selected button with white text and the other two with accent
            // text, using left and right drawables for the outer buttons.
            btn_about.setBackground(getResources().getDrawable(R.drawable.ic_btn_left_selected));
            btn_about.setTextColor(getResources().getColor(R.color.white));
            btn_privacy_policy.setBackground(getResources().getDrawable(R.drawable.ic_btn_rectangle));
            btn_privacy_policy.setTextColor(getResources().getColor(R.color.colorAccent));
            btn_terms.setBackground(getResources().getDrawable(R.drawable.ic_btn_right_unselected));
            btn_terms.setTextColor(getResources().getColor(R.color.colorAccent));
        } else if (isPrivacy) {
            // The selected privacy button gets a flat primary colour rather than a drawable, while
            // the unselected state uses the rectangle drawable.
            btn_privacy_policy.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btn_privacy_policy.setTextColor(getResources().getColor(R.color.white));
            btn_about.setBackground(getResources().getDrawable(R.drawable.ic_btn_left_unselected));
            btn_about.setTextColor(getResources().getColor(R.color.colorAccent));
            btn_terms.setBackground(getResources().getDrawable(R.drawable.ic_btn_right_unselected));
            btn_terms.setTextColor(getResources().getColor(R.color.colorAccent));
        } else {
            btn_terms.setBackground(getResources().getDrawable(R.drawable.ic_btn_right_selected));
            btn_terms.setTextColor(getResources().getColor(R.color.white));
            btn_about.setBackground(getResources().getDrawable(R.drawable.ic_btn_left_unselected));
            btn_about.setTextColor(getResources().getColor(R.color.colorAccent));
            btn_privacy_policy.setBackground(getResources().getDrawable(R.drawable.ic_btn_rectangle));
            btn_privacy_policy.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    private void setListeners() {
        btn_about.setOnClickListener(this);
        btn_privacy_policy.setOnClickListener(this);
        btn_terms.setOnClickListener(this);

        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab case updates the flags, restyles the buttons and then loads that page's stored
        // link.
        switch (v.getId()) {
            case R.id.btn_about:
                isAbout = true;
                isPrivacy = false;
                isTerms = false;
                setTopButtons();
                webView.loadUrl(about_link);
                break;
            case R.id.btn_privacy_policy:
                isAbout = false;
                isPrivacy = true;
                isTerms = false;
                setTopButtons();
                webView.loadUrl(privacy_link);
                break;
            case R.id.btn_terms:
                isAbout = false;
                isPrivacy = false;
                isTerms = true;
                setTopButtons();
                webView.loadUrl(terms_link);
                break;
            case R.id.iv_start:
                onBackPressed();
                break;
            case R.id.iv_end:
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                // With CLEAR_TOP, an existing dashboard in the task has the activities above it
                // finished, so Home returns to it instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * Adds no overrides, so the WebView gets WebChromeClient's default behaviour.
     */
    private class MyWebChromeClient extends WebChromeClient {
        Context context;

        public MyWebChromeClient(Context context) {
            this.context = context;
        }
    }

}
