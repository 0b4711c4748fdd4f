/*
 * Loads the list of banks from a remote endpoint and shows it in a RecyclerView, letting the user
 * pick one and return it to the caller. The first load starts once the swipe-refresh layout is
 * attached, and a pull to refresh runs the same request again. Each load hides the list and shows
 * the spinner, then rebuilds the shared bank list from the JSON array and passes it to the
 * adapter. Tapping a bank sets RESULT_OK with "bank_name" and "bank_code" extras and finishes,
 * which WithdrawalActivity reads under request code 1.
 */
package com.pelneno.mobilereload.withdrawal;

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
import com.pelneno.mobilereload.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankListActivity extends AppCompatActivity implements View.OnClickListener, BankListAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView iv_start, iv_end;
    private TextView tv_title;

    private static final String TAG = "BankListActivity";

    private RecyclerView rv;

    private SwipeRefreshLayout bankList_swipe_refresh_layout;

    /**
     * The adapter gets this same list object, and each load clears and refills it in place rather
     * than replacing it.
     */
    private ArrayList<BankModel> bankModelArrayList = new ArrayList<>();

    private BankListAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        initViews();

        setListeners();

        setVals();

        // Posted to the layout's queue so that the first load, and its setRefreshing call, runs
        // after the view has been attached and laid out.
        bankList_swipe_refresh_layout.post(this::bankListAPI);
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.select_bank));

        adapter = new BankListAdapter(bankModelArrayList, this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);

        bankList_swipe_refresh_layout = findViewById(R.id.bankList_swipe_refresh_layout);
        bankList_swipe_refresh_layout.setOnRefreshListener(this);

        rv = findViewById(R.id.bank_list_recyclerview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                onBackPressed();
                break;
            // Unlike an item tap, this sets no result for the caller before going to the
            // dashboard.
            case R.id.iv_end:
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    private void bankListAPI() {
        // The list stays hidden until a success response arrives, so it remains hidden both when
        // offline and when the request fails.
        rv.setVisibility(View.GONE);
        showRefreshProgressBar();
        // Checked before any request is sent; when offline the spinner is removed and only the
        // no-internet dialog is shown.
        if (!NetworkUtil.isConnected(BankListActivity.this)) {
            hideRefreshProgressBar();
            BaseActivity.showNoInternetDialog(BankListActivity.this);
            return;
        }
        NetworkRequest.getInstance(this).strReqGetWithLoader(BankListActivity.this,
                "https://api.example/mobile/api/banklist",
                TAG, new MyNetworkResponse() {
                    @Override
                    public void onSuccessResponse(String response) {
                        rv.setVisibility(View.VISIBLE);
                        try {
                            JSONObject resObj = new JSONObject(response);
                            // optBoolean yields false when "status" is missing or not a boolean,
                            // which sends the response to the message branch.
                            boolean status = resObj.optBoolean("status");
                            if (status) {
                                // optString returns the text of a nested object as well as a
                                // JSON-encoded string, so "data" parses either way; if it is
                                // missing, the empty string fails to parse and the catch runs.
                                String data = resObj.optString("data");
                                JSONObject dataObj = new JSONObject(data);
                                // getJSONArray throws when "BankDtl" is missing, and since that
                                // happens before the clear below, the old list stays on screen.
                                JSONArray jsonArray = dataObj.getJSONArray("BankDtl");
                                // A refresh reloads the whole list
                                bankModelArrayList.clear();
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                                        BankModel model = new BankModel();
                                        // optString returns "" for any missing key, so a bank
                                        // entry without a code is still added, with an empty code.
                                        model.setBank_id(jsonObj.optString("Bank_Id"));
                                        model.setBank_name(jsonObj.optString("BankName"));
                                        model.setBank_code(jsonObj.optString("BankCode"));
                                        model.setIconPath(jsonObj.optString("IconPath"));

                                        bankModelArrayList.add(model);
                                    }
                                }
                                // The adapter is given the list even when it is empty, so an empty
                                // array clears the screen.
                                adapter.notifyAdapter(bankModelArrayList);
                                hideRefreshProgressBar();
                            } else {
                                String msg = resObj.optString("msg");
                                Toast.makeText(BankListActivity.this, msg, Toast.LENGTH_LONG).show();
                                hideRefreshProgressBar();
                            }
                        } catch (JSONException e) {
                            // The list was already made visible above, so after malformed JSON the
                            // user sees whatever list was last loaded.
                            e.printStackTrace();
                            hideRefreshProgressBar();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideRefreshProgressBar();
                        // Volley leaves networkResponse null when no response came back (for
                        // example on a timeout), and in that case no message is shown at all.
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            // The error body is decoded with the platform default charset, and its
                            // text is read from "Message", not from the "msg" key used on success.
                            String jsonError = new String(response.data);
                            try {
                                JSONObject errorObj = new JSONObject(jsonError);
                                String msg = errorObj.optString("Message");
                                Toast.makeText(BankListActivity.this, msg, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onItemClick(BankModel model) {
        Intent intent = new Intent();
        intent.putExtra("bank_name", model.getBank_name());
        intent.putExtra("bank_code", model.getBank_code());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRefresh() {
        bankListAPI();
    }

    /**
     * Skipped when a user swipe has already set refreshing; in that case the layout stays enabled
     * while the request runs.
     */
    public void showRefreshProgressBar() {
        if (bankList_swipe_refresh_layout != null && !bankList_swipe_refresh_layout.isRefreshing()) {
            bankList_swipe_refresh_layout.post(new Runnable() {
                @Override
                public void run() {
                    // Disabling the layout keeps a second pull from starting another request
                    // during a load that the code itself started.
                    bankList_swipe_refresh_layout.setEnabled(false);
                    bankList_swipe_refresh_layout.setRefreshing(true);
                }
            });
        }
    }

    public void hideRefreshProgressBar() {
        // Checked in the posted runnable, so it runs after a show that is still pending.
        if (bankList_swipe_refresh_layout != null) {
            bankList_swipe_refresh_layout.post(new Runnable() {
                @Override
                public void run() {
                    if (bankList_swipe_refresh_layout.isRefreshing()) {
                        bankList_swipe_refresh_layout.setRefreshing(false);
                        bankList_swipe_refresh_layout.setEnabled(true);
                    }
                }
            });
        }
    }
}
