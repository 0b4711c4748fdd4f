/*
 * Keeps one order's values in static String fields that last as long as the app process and are
 * shared by every screen, with getters and setters that only read or replace them. It also offers
 * two static helpers any activity can call: a no-connection alert and a call that hides the soft
 * keyboard. Nothing here is saved to disk, so the values are lost when the process ends. Calling a
 * setter again overwrites the earlier value.
 */
package com.pelneno.mobilereload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds the current order's values in statics, so the payment screen and the receipts read what
 * the summary and deposit screens set. Unset values are null.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Each value is kept as the String it was given, with no parsing or check, so amounts such as
     * totalAmount stay text until a reader converts them.
     */
    private static String orderID, totalAmount, reloadAmt, priceAddService, paymentMethod, paymentType;
    private static String REFERAL_CODE, ipAddress, productTelcoName;
    /**
     * Read by the payment screen but set by nothing, so they stay null.
     */
    private static String phoneNumber, productID, productIDTelco, serviceId, service, email, storeOrderID;

    /**
     * Tells the user there is no connection; the OK button only closes the dialog.
     */
    public static void showNoInternetDialog(Activity activity) {
        // The dialog attaches to the given activity's window, so that activity must still be
        // showing when this is called.
        new AlertDialog.Builder(activity, R.style.MyAlertDialog)
                .setMessage(activity.getResources().getString(R.string.no_internet_text))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        // This works from any activity because it uses the decor view's window token, whichever
        // view has focus. Flag 0 asks for a plain hide with no conditions.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static String getOrderID() {
        return orderID;
    }

    /**
     * This writes the shared static, so every screen that later calls getOrderID sees the value,
     * including screens that are already open.
     */
    public static void setOrderID(String orderID) {
        BaseActivity.orderID = orderID;
    }

    public static String getTotalAmount() {
        return totalAmount;
    }

    public static void setTotalAmount(String totalAmount) {
        BaseActivity.totalAmount = totalAmount;
    }

    public static String getReloadAmt() {
        return reloadAmt;
    }

    public static void setReloadAmt(String reloadAmt) {
        BaseActivity.reloadAmt = reloadAmt;
    }

    public static String getPriceAddService() {
        return priceAddService;
    }

    public static void setPriceAddService(String priceAddService) {
        BaseActivity.priceAddService = priceAddService;
    }

    public static String getPaymentMethod() {
        return paymentMethod;
    }

    public static void setPaymentMethod(String paymentMethod) {
        BaseActivity.paymentMethod = paymentMethod;
    }

    public static String getPaymentType() {
        return paymentType;
    }

    public static void setPaymentType(String paymentType) {
        BaseActivity.paymentType = paymentType;
    }

    public static String getREFERAL_CODE() {
        return REFERAL_CODE;
    }

    public static void setREFERAL_CODE(String REFERAL_CODE) {
        BaseActivity.REFERAL_CODE = REFERAL_CODE;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static void setIpAddress(String ipAddress) {
        BaseActivity.ipAddress = ipAddress;
    }

    public static String getProductTelcoName() {
        return productTelcoName;
    }

    public static void setProductTelcoName(String productTelcoName) {
        BaseActivity.productTelcoName = productTelcoName;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static String getProductID() {
        return productID;
    }

    public static String getProductIDTelco() {
        return productIDTelco;
    }

    public static String getServiceId() {
        return serviceId;
    }

    public static String getService() {
        return service;
    }

    public static String getEmail() {
        return email;
    }

    public static String getStoreOrderID() {
        return storeOrderID;
    }
}
