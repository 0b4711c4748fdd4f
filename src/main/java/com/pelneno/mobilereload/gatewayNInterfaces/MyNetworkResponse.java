package com.pelneno.mobilereload.gatewayNInterfaces;

import com.android.volley.VolleyError;

/**
 * Receives the outcome of a NetworkRequest call on the main thread: the body of a success, or the
 * Volley error (whose networkResponse carries the body of an HTTP error, when there was one).
 */
public interface MyNetworkResponse {

    void onSuccessResponse(String response);

    void onErrorResponse(VolleyError error);
}
