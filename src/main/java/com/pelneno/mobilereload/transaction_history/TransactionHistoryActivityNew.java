/*
 * Shows a user's whole transaction history in one list that can be reloaded by pulling down.
 * onCreate reads the stored user id and type, builds the views and adapter, then posts the first
 * load. getHistoryAPI hides the list, shows the refresh indicator and posts user_id with empty
 * date bounds. The response clears and refills arrayList, which the adapter shares. Showing and
 * hiding the indicator both go through the layout's message queue, so they apply in the order they
 * were called.
 */
package com.pelneno.mobilereload.transaction_history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.pelneno.mobilereload.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryActivityNew extends AppCompatActivity implements View.OnClickListener
                    , SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "TransactionHistoryActivityNew";

    private ImageView iv_start;

    private ImageView iv_end;

    private TextView tv_title;

    private UserModel userModel;

    /**
     * Built once on arrayList; each update clears and refills that list in place before calling
     * notifyAdapter.
     */
    TransactionHistoryAdapter adapter;
    ArrayList<HistoryModel> arrayList;

    private String user_id = "";
    /**
     * Read before initViews, because the adapter receives it when it is built and is not given it
     * again.
     */
    private String user_type = "";


    private SwipeRefreshLayout transaction_swipe_refresh_layout;
    private RecyclerView recyclerView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history_new);

        // Without a stored user model, both strings stay empty and are sent or passed on as they
        // are.
        if (Paper.book().read("user_model") != null) {
            userModel = Paper.book().read("user_model");
            user_id = userModel.getUser_id();
            user_type = userModel.getUser_type();
        }

        initViews();
        setListeners();
        setVals();

        // Posting defers the first load to the layout's message queue, after onCreate returns,
        // instead of running it while the screen is still being built.
        transaction_swipe_refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                getHistoryAPI();
            }
        });

    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.transaction_history));
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);

        transaction_swipe_refresh_layout = findViewById(R.id.transaction_swipe_refresh_layout);
        // A pull-down gesture calls onRefresh, which reloads the whole list.
        transaction_swipe_refresh_layout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.rv_trans_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        arrayList = new ArrayList<>();
        // The adapter is given the RecyclerView and user_type as well as the shared list.
        adapter = new TransactionHistoryAdapter(recyclerView, arrayList, user_type);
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
                // Like the back icon's sibling, this closes activities above an existing dashboard
                // in the task rather than stacking another one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * Each call replaces the whole list; the list stays hidden until a success response arrives,
     * and empty startDate and endDate are sent as the date bounds.
     */
    private void getHistoryAPI() {

        recyclerView.setVisibility(View.GONE);

        // When a pull started this call, the layout is already refreshing, so this does nothing
        // and the layout stays enabled. For the first load it disables the layout, so a pull
        // cannot start a second request meanwhile.
        showRefreshProgressBar();

        // Offline, the hide is posted behind the show posted just above, so it runs after the show
        // and turns the indicator off; the list stays hidden.
        if (!NetworkUtil.isConnected(this)) {
            hideRefreshProgressBar();
            BaseActivity.showNoInternetDialog(this);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("startDate", "");
        params.put("endDate", "");
        // No loader dialog is used here; the swipe indicator is the only progress shown.
        NetworkRequest.getInstance(this).strReqPostWithoutLoader("https://topup.example/TopupAPI/api/historyrecords", TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String result) {
                recyclerView.setVisibility(View.VISIBLE);
                // Cleared before parsing, so each refresh replaces the rows, and shown cleared.
                arrayList.clear();
                adapter.notifyAdapter(arrayList);

                try {
                    JSONObject object = new JSONObject(result);
                    // optBoolean gives false for a missing status, and then msg is shown over the
                    // list that was just cleared.
                    if (object.optBoolean("status")) {
                        JSONArray dataArray = object.optJSONArray("data");

                        Log.d("transaction_hist",dataArray.toString());

                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object1 = dataArray.getJSONObject(i);

                                HistoryModel model = new HistoryModel();
                                // Unlike the other history screen, type goes to setType, and the
                                // provider, fee, balance, payment and commission fields are copied
                                // too; optString leaves any missing one as "".
                                model.setType(object1.optString("type"));
                                model.setImg(object1.optString("iconPath"));
                                model.setReload_hp_no(object1.optString("phoneNo"));
                                model.setStatus(object1.optString("status"));
                                model.setTransaction_id(object1.optString("TxnId"));
                                model.setAmount(object1.optString("amt"));
                                model.setHistoryDate(object1.optString("historyDate"));
                                model.setProviderName(object1.optString("providerName"));
                                model.setTotal(object1.optString("total"));
                                model.setPayment_total(object1.optString("payment_total"));
                                model.setAdminFee(object1.optString("adminFee"));
                                model.setBeginningBal(object1.optString("BeginningBal"));
                                model.setEndingBal(object1.optString("EndingBal"));
                                model.setPayment_type(object1.optString("payment_type"));
                                model.setAgentCommission(object1.optString("agentCommission"));
                                model.setCommission(object1.optString("Commission"));


                                arrayList.add(model);


                            }
                            // Each branch below, and the exception, hides the indicator after it
                            // updates the list or shows its message.
                            adapter.notifyAdapter(arrayList);
                            hideRefreshProgressBar();
                        } else {
                            Toast.makeText(TransactionHistoryActivityNew.this, "No transaction history found", Toast.LENGTH_SHORT).show();
                            hideRefreshProgressBar();
                        }

                    } else {
                        String msg = object.optString("msg");
                        Toast.makeText(TransactionHistoryActivityNew.this, msg, Toast.LENGTH_SHORT).show();
                        hideRefreshProgressBar();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideRefreshProgressBar();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The indicator goes off first, but the list stays hidden as set at the start; a
                // message appears only when the error carries a JSON body, and it uses the long
                // toast duration.
                hideRefreshProgressBar();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonErrorString = new String(networkResponse.data);
                    try {
                        JSONObject object1 = new JSONObject(jsonErrorString);
                        String msg = object1.optString("Message");
                        Toast.makeText(TransactionHistoryActivityNew.this, msg,Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The layout has already set itself refreshing on the pull, so the show step in
        // getHistoryAPI leaves it enabled.
        getHistoryAPI();
    }

    /**
     * Does nothing when the layout is already refreshing. Otherwise it posts the switch-on
     * together with disabling the layout, and the layout stays disabled until
     * hideRefreshProgressBar enables it again.
     */
    public void showRefreshProgressBar() {
        if (transaction_swipe_refresh_layout != null) {
            if (!transaction_swipe_refresh_layout.isRefreshing()) {
                transaction_swipe_refresh_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        transaction_swipe_refresh_layout.setEnabled(false);
                        transaction_swipe_refresh_layout.setRefreshing(true);
                    }
                });
            }
        }
    }

    /**
     * Posted behind a pending show, and acts only when the layout reports refreshing by then. It
     * turns the layout back on, so pull-to-refresh works again.
     */
    public void hideRefreshProgressBar() {
        if (transaction_swipe_refresh_layout != null) {
            transaction_swipe_refresh_layout.post(new Runnable() {
                @Override
                public void run() {
                    if (transaction_swipe_refresh_layout.isRefreshing()) {
                        transaction_swipe_refresh_layout.setRefreshing(false);
                        transaction_swipe_refresh_layout.setEnabled(true);
                    }
                }
            });
        }
    }
}
