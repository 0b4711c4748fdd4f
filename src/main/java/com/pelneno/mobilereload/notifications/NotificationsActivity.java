/*
 * Lists the user's notifications, fetched when the screen is created from a POST endpoint using
 * the stored user ID. The activity owns the list of NotificationsModel objects and passes that
 * same list to the adapter, so the response handler fills it in place and then asks the adapter to
 * redraw. A successful response is an object with a boolean "status" and a "data" array whose
 * entries carry "msg" and "notificationDt". A false status shows the server's "msg" as a toast,
 * and HTTP errors show the "Message" field of the error body.
 */
package com.pelneno.mobilereload.notifications;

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

public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_start,iv_end;
    private TextView tv_title;
    private RecyclerView rv_notifications;
    private NotificationsRecyclerAdapter adapter;
    /**
     * Shared with the adapter by reference; it is cleared and refilled on each successful
     * response.
     */
    private ArrayList<NotificationsModel> notificationsModels = new ArrayList<>();
    private static final String TAG = "NotificationsActivity";
    private UserModel userModel;
    /**
     * Stays empty when no "user_model" is stored, and the request then sends an empty "user_id".
     */
    private String user_id = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so it can intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        if(Paper.book().read("user_model")!=null)
        {
            userModel = Paper.book().read("user_model");
            user_id = userModel.getUser_id();
        }
        // setVals builds the adapter and attaches it before getNotificationAPI runs, so the
        // response handler has an adapter to notify.
        initViews();
        setListeners();
        setVals();
       getNotificationAPI();
    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        tv_title = findViewById(R.id.tv_title);
        rv_notifications = findViewById(R.id.rv_notifications);
    }


    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
    }

    private void setVals() {
        iv_start.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        iv_end.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        tv_title.setText(getResources().getString(R.string.notifications));
        adapter = new NotificationsRecyclerAdapter(NotificationsActivity.this,notificationsModels);
        rv_notifications.setLayoutManager(new LinearLayoutManager(NotificationsActivity.this));
        rv_notifications.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_end: {
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }

            case R.id.iv_start: {
                onBackPressed();
                break;
            }
        }
    }

    private void getNotificationAPI()
    {
        // Offline, only the dialog is shown and no request is sent.
        if(!NetworkUtil.isConnected(NotificationsActivity.this))
        {
            BaseActivity.showNoInternetDialog(NotificationsActivity.this);
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("user_id",user_id);
        String url="https://service.example/api/notification";

        // Posts the params map to the URL, tagged with TAG, through the wrapper's variant that
        // shows a loader. Results come back through the two callbacks below.
        NetworkRequest.getInstance(NotificationsActivity.this).strReqPostWithLoader(
                NotificationsActivity.this,
                url,
                TAG,
                params,
                new MyNetworkResponse() {
                    @Override
                    public void onSuccessResponse(String responseString) {
                        // Clearing first means each response replaces the earlier rows instead of
                        // adding to them. The adapter holds this same list but is told to redraw
                        // only when the array has at least one entry.
                        notificationsModels.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // optBoolean gives false for a missing or non-boolean "status", which
                            // leads to the toast branch.
                            boolean status = jsonObject.optBoolean("status");
                            if(status)
                            {
                                JSONArray data_ary = jsonObject.optJSONArray("data");
                                if(data_ary!=null && data_ary.length()>0)
                                {
                                    for(int i=0;i<data_ary.length();i++)
                                    {
                                        JSONObject obj = data_ary.getJSONObject(i);
                                        // optString returns an empty string for a missing key, so
                                        // an entry without "msg" or "notificationDt" still becomes
                                        // a row with blank text.
                                        String notification_text = obj.optString("msg");
                                        String notification_date = obj.optString("notificationDt");
                                        NotificationsModel notificationsModel = new NotificationsModel();
                                        notificationsModel.setNotification_text(notification_text);
                                        notificationsModel.setDate(notification_date);
                                        notificationsModels.add(notificationsModel);
                                    }
                                    adapter.notifyAdapter(notificationsModels);
                                }
                            }
                            else {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(NotificationsActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // If a JSON error happens midway, the entries added so far stay in the
                            // list and the adapter is not notified.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError responseError) {
                        NetworkResponse response = responseError.networkResponse;
                        // Errors that carry no response or no body show nothing.
                        if(response != null && response.data != null){
                            // new String decodes the body with the platform default charset. This
                            // body is read for "Message", with a capital M, unlike the "msg" key
                            // in the success body.
                            String stringData = new String(response.data);
                            try {
                                JSONObject jsonObject = new JSONObject(stringData);
                                String message = jsonObject.optString("Message");
                                Toast.makeText(NotificationsActivity.this, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

}
