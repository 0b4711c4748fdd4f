package com.pelneno.mobilereload.gatewayNInterfaces;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * One Volley queue for the whole app. Every call sends a StringRequest tagged with the caller's
 * tag; POST params go form-encoded. The "WithLoader" calls show CustomProgressDialog until the
 * answer or the error arrives, and close it before the caller's handler runs.
 */
public class NetworkRequest {

    private static NetworkRequest instance;
    private RequestQueue requestQueue;

    private NetworkRequest(Context context) {
        // The application context keeps the queue from holding on to the first caller's activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized NetworkRequest getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkRequest(context);
        }
        return instance;
    }

    public void strReqGetWithLoader(Context context, String url, String tag, final MyNetworkResponse myNetworkResponse) {
        ProgressDialog dialog = CustomProgressDialog.PD(context);
        addRequest(Request.Method.GET, url, tag, null, dialog, myNetworkResponse);
    }

    public void strReqGetWithoutLoader(Context context, String url, String tag, final MyNetworkResponse myNetworkResponse) {
        addRequest(Request.Method.GET, url, tag, null, null, myNetworkResponse);
    }

    public void strReqPostWithLoader(Context context, String url, String tag, HashMap<String, String> params, final MyNetworkResponse myNetworkResponse) {
        ProgressDialog dialog = CustomProgressDialog.PD(context);
        addRequest(Request.Method.POST, url, tag, params, dialog, myNetworkResponse);
    }

    public void strReqPostWithoutLoader(String url, String tag, HashMap<String, String> params, final MyNetworkResponse myNetworkResponse) {
        addRequest(Request.Method.POST, url, tag, params, null, myNetworkResponse);
    }

    private void addRequest(int method, String url, String tag, final HashMap<String, String> params, final ProgressDialog dialog, final MyNetworkResponse myNetworkResponse) {
        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismiss(dialog);
                myNetworkResponse.onSuccessResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(dialog);
                myNetworkResponse.onErrorResponse(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        stringRequest.setTag(tag);
        requestQueue.add(stringRequest);
    }

    /**
     * CustomProgressDialog.PD can return null, and the dialog may already be gone with its screen.
     */
    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
