/*
 * Shows a user's top-up history in two lists: the current month, and one earlier month picked from
 * a spinner. onCreate reads the stored user model for its id, builds the views and adapters, then
 * sends the current-month request. Its success handler fills the current-month list and rebuilds
 * the spinner's months from the same response. A spinner selection stores that month and year in
 * fields and sends the second request, which fills the lower list. Each adapter is built on one of
 * the three backing lists, and every update clears and refills that same list in place before
 * calling notifyAdapter.
 */
package com.pelneno.mobilereload.transaction_history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "TransactionHistoryActivity";

    private ImageView iv_start;

    private ImageView iv_end;

    private TextView tv_title;

    private RecyclerView rv_current_month;

    private RecyclerView rv_prev_months;

    /**
     * Rows for the current month; the same object backs currentMonthAdapter, so it is cleared and
     * refilled rather than replaced.
     */
    private ArrayList<HistoryModel> currentMonthHistoryModels = new ArrayList<>();

    /**
     * Rows for the month chosen in the spinner; backs prevMonthAdapter in the same way.
     */
    private ArrayList<HistoryModel> prevMonthHistoryModels = new ArrayList<>();

    private HistoryRecyclerAdapter currentMonthAdapter;

    private HistoryRecyclerAdapter prevMonthAdapter;

    private UserModel userModel;

    /**
     * Stays empty when no user model is stored, and is then sent as an empty user_id.
     */
    private String user_id = "";

    /**
     * Month and year strings of the spinner's current choice, copied from its MonthsModel and sent
     * as the second request's parameters.
     */
    private String previous_month = "";

    private String previous_year = "";

    private int mLastSpinnerPosition = 0;

    private MonthYearArrayAdapter monthsAdapter;

    private Spinner sp_months;

    private int current_year = 0;

    private int current_month = 0;

    private Calendar calendar;

    /**
     * Spinner entries backing monthsAdapter, rebuilt from PrevMonthDtl whenever a current-month
     * response lists at least one month.
     */
    private ArrayList<MonthsModel> monthsModels = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump's inflation interceptors apply to the views inflated
        // here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        // The stored user model is optional; without it user_id stays empty and the requests still
        // go out with it.
        if (Paper.book().read("user_model") != null) {
            userModel = Paper.book().read("user_model");
            user_id = userModel.getUser_id();
        }

        calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        calendar.add(Calendar.MONTH, -1);


        // Views must be found before listeners and adapters are attached, and the adapters must
        // exist before the request's callbacks notify them.
        initViews();
        setListeners();
        setVals();

        getCurrentMonthHistoryAPI();
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);
        sp_months = findViewById(R.id.sp_months);
        rv_current_month = findViewById(R.id.rv_current_month);
        rv_prev_months = findViewById(R.id.rv_prev_months);
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.transaction_history));

        currentMonthAdapter = new HistoryRecyclerAdapter(this, currentMonthHistoryModels);
        rv_current_month.setLayoutManager(new LinearLayoutManager(this));
        rv_current_month.setAdapter(currentMonthAdapter);

        prevMonthAdapter = new HistoryRecyclerAdapter(this, prevMonthHistoryModels);
        rv_prev_months.setLayoutManager(new LinearLayoutManager(this));
        rv_prev_months.setAdapter(prevMonthAdapter);

        // The spinner's adapter shares monthsModels, which is empty until the current-month
        // response fills it.
        monthsAdapter = new MonthYearArrayAdapter(this, R.layout.row_months_spinner, R.id.tv_month, monthsModels);
        sp_months.setAdapter(monthsAdapter);
        // Selecting a month loads that month's history
        sp_months.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android spinners report a selection once their adapter has items, so the first
                // listed month loads after the first response without a tap.
                previous_month = monthsModels.get(position).getMonth_number();
                previous_year = monthsModels.get(position).getYear_number();

                getPreviousMonthHistoryAPI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_start:
                onBackPressed();
                break;

            case R.id.iv_end:
                // Goes to the dashboard; FLAG_ACTIVITY_CLEAR_TOP closes the activities above an
                // existing dashboard in the task rather than stacking another one on top.
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * Works out today's month and year, then posts them with user_id. The single response carries
     * both the current month's rows and the earlier months offered in the spinner.
     */
    private void getCurrentMonthHistoryAPI() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        SimpleDateFormat ysdf = new SimpleDateFormat("yyyy");
        try {
            // Round-trips Date.toString() through the same pattern, in English as Date.toString()
            // always is. If parsing fails, current_year and current_month keep their previous
            // values (0 on the first call), and the request still goes out with them.
            Date d = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).parse((new Date()).toString());

            current_year = Integer.parseInt(ysdf.format(d));
            // The month comes from the "MM" pattern, so "03" parses to 3 and is later sent as "3",
            // with no leading zero.
            current_month = Integer.parseInt(sdf.format(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // With no connection nothing is requested and both lists stay empty; the dialog is the
        // only feedback.
        if (!NetworkUtil.isConnected(this)) {
            BaseActivity.showNoInternetDialog(this);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("month", String.valueOf(current_month));
        params.put("year", String.valueOf(current_year));
        NetworkRequest.getInstance(this).strReqPostWithLoader(this, "https://topup.example/TopupAPI/api/prevhistoryrecords", TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String result) {
                // Cleared before parsing, so a repeated response replaces the rows instead of
                // adding to them.
                currentMonthHistoryModels.clear();
                try {
                    JSONObject object = new JSONObject(result);

                    // optBoolean gives false for a missing status, so that case also shows the
                    // server's msg text and neither list is touched.
                    if (object.optBoolean("status")) {
                        JSONObject dataObject = object.optJSONObject("data");

                        JSONArray arrayHistory = dataObject.optJSONArray("PrevHistoryDtl");

                        // The current-month adapter is notified only when at least one row
                        // arrived.
                        if (arrayHistory.length() > 0) {
                            for (int i = 0; i < arrayHistory.length(); i++) {
                                JSONObject jsonObject = arrayHistory.getJSONObject(i);
                                HistoryModel model = new HistoryModel();

                                // optString gives "" for a missing key, so an absent field shows
                                // blank instead of failing the whole response.
                                model.setName(jsonObject.optString("type"));
                                model.setImg(jsonObject.optString("iconPath"));
                                model.setReload_hp_no(jsonObject.optString("phoneNo"));
                                model.setStatus(jsonObject.optString("status"));
                                model.setTransaction_id(jsonObject.optString("TxnId"));
                                model.setAmount(jsonObject.optString("amt"));
                                model.setHistoryDate(jsonObject.optString("historyDate"));

                                currentMonthHistoryModels.add(model);
                            }
                            currentMonthAdapter.notifyAdapter(currentMonthHistoryModels);
                        }

                        JSONArray prevMonthArray = dataObject.optJSONArray("PrevMonthDtl");

                        // PrevMonthDtl entries are read with the "MM - yyyy" pattern; an entry
                        // that does not parse is skipped and the rest still load.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM - yyyy");

                        if (prevMonthArray.length() > 0) {
                            // The spinner list is rebuilt only when the response names at least
                            // one month; otherwise the earlier entries stay.
                            monthsModels.clear();
                            for (int i = 0; i < prevMonthArray.length(); i++) {
                                JSONObject obj = prevMonthArray.getJSONObject(i);
                                String full_date = obj.optString("PrevMonth");

                                try {
                                    Date month_date = simpleDateFormat.parse(full_date);

                                    // The label parts come from the parsed date, formatted by
                                    // Android's DateFormat in the device locale, while the values
                                    // sent later are the raw text on each side of the hyphen.
                                    String month_name = DateFormat.format("MMM", month_date).toString();
                                    String year = DateFormat.format("yyyy", month_date).toString();
                                    // Splitting on the hyphen keeps the spaces around it in the
                                    // pattern, so "MM - yyyy" gives "MM " and " yyyy", and those
                                    // strings go into the request unchanged when the month is
                                    // picked.
                                    String[] split = full_date.split("-");
                                    String month_number = split[0];
                                    String year_number = split[1];

                                    MonthsModel monthsModel = new MonthsModel();
                                    monthsModel.setMonth_name(month_name);
                                    monthsModel.setYear(year);
                                    monthsModel.setMonth_number(month_number);
                                    monthsModel.setYear_number(year_number);
                                    monthsModels.add(monthsModel);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                            monthsAdapter.notifyAdapter(monthsModels);
                        }
                        monthsAdapter.notifyAdapter(monthsModels);

                    } else {
                        String msg = object.optString("msg");
                        Toast.makeText(TransactionHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an error that carries a body is reported: the body is read as JSON and its
                // Message field shown. An error with no response, such as a timeout, ends
                // silently, as does a body that is not JSON.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonErrorString = new String(networkResponse.data);
                    try {
                        JSONObject object1 = new JSONObject(jsonErrorString);
                        String msg = object1.optString("Message");
                        Toast.makeText(TransactionHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the spinner's chosen month and year with user_id and shows the rows in the lower list;
     * runs on each spinner selection.
     */
    private void getPreviousMonthHistoryAPI() {
        if (!NetworkUtil.isConnected(this)) {
            BaseActivity.showNoInternetDialog(this);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("month", previous_month);
        params.put("year", previous_year);
        NetworkRequest.getInstance(this).strReqPostWithLoader(this, "https://topup.example/TopupAPI/api/historyrecords", TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String result) {
                // Cleared before parsing, like the current-month list, and shown cleared, so a
                // month without rows shows none.
                prevMonthHistoryModels.clear();
                prevMonthAdapter.notifyAdapter(prevMonthHistoryModels);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optBoolean("status")) {
                        // Here data is an array of rows itself, unlike the object holding two
                        // arrays that the current-month response carries.
                        JSONArray dataArray = object.optJSONArray("data");

                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object1 = dataArray.getJSONObject(i);

                                HistoryModel model = new HistoryModel();
                                model.setName(object1.optString("type"));
                                model.setImg(object1.optString("iconPath"));
                                model.setReload_hp_no(object1.optString("phoneNo"));
                                model.setStatus(object1.optString("status"));
                                model.setTransaction_id(object1.optString("TxnId"));
                                model.setAmount(object1.optString("amt"));
                                model.setHistoryDate(object1.optString("historyDate"));

                                prevMonthHistoryModels.add(model);
                            }
                            prevMonthAdapter.notifyAdapter(prevMonthHistoryModels);
                        } else {
                            // An empty data array gives only this toast, over the list emptied
                            // above.
                            Toast.makeText(TransactionHistoryActivity.this, "No previous history found", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        String msg = object.optString("msg");
                        Toast.makeText(TransactionHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonErrorString = new String(networkResponse.data);
                    try {
                        JSONObject object1 = new JSONObject(jsonErrorString);
                        String msg = object1.optString("Message");
                        Toast.makeText(TransactionHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
