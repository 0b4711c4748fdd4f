/*
 * Shows the signed-in user's transactions for the current day in a RecyclerView with
 * pull-to-refresh. onCreate posts the first load, and each swipe starts another. Each load posts
 * user_id and today's date without a dialog, clears the shared list, fills it with one
 * HistoryModel per element of "data" and then tells the adapter. The list object is the same one
 * the adapter was built with, so it is changed in place rather than replaced. The swipe indicator
 * is shown at the start of a load and hidden again on the offline, success and error paths.
 */
package com.pelneno.mobilereload.daily_transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.pelneno.mobilereload.BaseActivity;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.dashboard.UserModel;
import com.pelneno.mobilereload.gatewayNInterfaces.ApiUrls;
import com.pelneno.mobilereload.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mobilereload.transaction_history.HistoryModel;
import com.pelneno.mobilereload.transaction_history.HistoryRecyclerAdapter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the agent's transactions of today. A pull-to-refresh gesture reloads them.
 */
public class DailyTransactionReportActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tags this screen's Volley requests.
     */
    private static final String TAG = "DailyTransactionReportActivity";

    private ImageView iv_start, iv_end;
    private TextView tv_title;
    private UserModel userModel;
    /**
     * This stays "" when no user is stored, and that value is still sent.
     */
    private String user_id = "";
    private SwipeRefreshLayout daily_swipe_refresh_layout;
    private RecyclerView recyclerView;
    /**
     * The same instance is handed to the adapter in setVals, so it must never be reassigned, only
     * cleared and refilled.
     */
    private ArrayList<HistoryModel> arrayList = new ArrayList<>();
    private HistoryRecyclerAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_transaction_report);

        // The stored user is read before the views are bound because only user_id is needed, and
        // it must be ready before the posted first load runs.
        if (Paper.book().read("user_model") != null) {
            userModel = Paper.book().read("user_model");
            user_id = userModel.getUser_id();
        }

        initViews();
        setListeners();
        setVals();

        // Posted so the first load runs after the layout is attached, which lets the refresh
        // indicator appear.
        daily_swipe_refresh_layout.post(this::getDailyReportAPI);
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);
        daily_swipe_refresh_layout = findViewById(R.id.daily_swipe_refresh_layout);
        recyclerView = findViewById(R.id.rv_daily_transaction);
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        daily_swipe_refresh_layout.setOnRefreshListener(this);
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.daily_transaction_report));

        // The adapter is built once around arrayList; later loads only notify it.
        adapter = new HistoryRecyclerAdapter(this, arrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_start:
                onBackPressed();
                break;
            case R.id.iv_end:
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    private void getDailyReportAPI() {
        // The indicator is shown before the connection check, so even the offline path briefly
        // turns it on before hiding it.
        showRefreshProgressBar();
        if (!NetworkUtil.isConnected(this)) {
            hideRefreshProgressBar();
            BaseActivity.showNoInternetDialog(this);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        // Today's date in the date part of the rows' historyDate (MM/dd/yyyy).
        params.put("date", new SimpleDateFormat("MM/dd/yyyy").format(new Date()));
        // Without a loader, because the swipe layout's indicator shows progress instead.
        NetworkRequest.getInstance(this).strReqPostWithoutLoader(ApiUrls.dailytxnreport, TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String result) {
                // The indicator is hidden first, so it stops even if the body fails to parse.
                hideRefreshProgressBar();
                // Cleared before parsing, so each refresh replaces the rows.
                arrayList.clear();
                try {
                    JSONObject object = new JSONObject(result);
                    // With a false status, the list stays empty and the server's msg is shown.
                    // notifyAdapter still runs, so the earlier rows disappear.
                    if (object.optBoolean("status")) {
                        JSONArray dataArray = object.optJSONArray("data");
                        // Each element is read with getJSONObject, so an element that is not an
                        // object throws and ends parsing in the catch.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object1 = dataArray.getJSONObject(i);
                            HistoryModel model = new HistoryModel();
                            // optString gives "" for a missing key. The "type" value becomes the
                            // row name and "TxnId" becomes the transaction id.
                            model.setName(object1.optString("type"));
                            model.setImg(object1.optString("iconPath"));
                            model.setReload_hp_no(object1.optString("phoneNo"));
                            model.setStatus(object1.optString("status"));
                            model.setTransaction_id(object1.optString("TxnId"));
                            model.setAmount(object1.optString("amt"));
                            model.setHistoryDate(object1.optString("historyDate"));
                            arrayList.add(model);
                        }
                        // A true status with an empty data array is the only case that shows this
                        // message.
                        if (arrayList.isEmpty()) {
                            Toast.makeText(DailyTransactionReportActivity.this, "No transaction found today", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DailyTransactionReportActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    // This runs for both status outcomes, after the list has been rebuilt.
                    adapter.notifyAdapter(arrayList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The indicator is hidden on every error, so the layout is enabled again for the
                // next swipe.
                hideRefreshProgressBar();
                NetworkResponse networkResponse = error.networkResponse;
                // When there is no body, as on a timeout, the only effect is that the indicator
                // stops.
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        JSONObject object1 = new JSONObject(new String(networkResponse.data));
                        // Error bodies carry "Message" with a capital M, shown here as a long
                        // toast.
                        Toast.makeText(DailyTransactionReportActivity.this, object1.optString("Message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A swipe has already turned the indicator on before this runs, so the load keeps the
        // layout enabled.
        getDailyReportAPI();
    }

    /**
     * Does nothing while a swipe already shows the indicator. Otherwise it shows it and disables
     * the layout, so a swipe cannot start a second load while this one runs.
     */
    public void showRefreshProgressBar() {
        if (!daily_swipe_refresh_layout.isRefreshing()) {
            daily_swipe_refresh_layout.setEnabled(false);
            daily_swipe_refresh_layout.setRefreshing(true);
        }
    }

    public void hideRefreshProgressBar() {
        // Re-enables the layout, which showRefreshProgressBar disabled for a load that a swipe did
        // not start.
        daily_swipe_refresh_layout.setRefreshing(false);
        daily_swipe_refresh_layout.setEnabled(true);
    }
}
