/*
 * Central table of REST endpoint URLs, where each constant appends a path to a base chosen by the
 * environment flags, so one flag switch redirects every endpoint at once. Interface fields are
 * implicitly public static final constants built from constant expressions, so they are inlined
 * into callers and changing a flag needs those callers recompiled.
 */
package com.pelneno.mobilereload.gatewayNInterfaces;

public interface ApiUrls {

    String isTestUat = "N";
    boolean mProductionEnable = true; // mProductionEnable true : live
    boolean mLivePaymentGateAway = true;

    String URL_UAT = "https://topup-api.example/ServiceAPI_UAT/api/";
    String URL_Live = "https://topup-api.example/ServiceAPI/api/";

    /**
     * With mProductionEnable true, base_url resolves to URL_Live, and false gives URL_UAT; for
     * example, login_api becomes URL_Live + "SignIn".
     */
    String base_url = !mProductionEnable ? URL_UAT : URL_Live;

    String signup_api           =  base_url + "signupcontroller";
    String login_api            =  base_url + "SignIn";
    String forgotpwd            =  base_url + "forgotpwd";
    String changepwd            =  base_url + "changepwd";
    String changephonenumemail  =  base_url + "changephonenumemail";
    String service_provider_api =  base_url + "serviceprovider";
    String depositagent_api     =  base_url + "depositagent";
    String get_fee_api          =  base_url + "Fee";
    String reloaddtl            =  base_url + "reloaddtl";
    String banklist_api         =  base_url + "banklist";
    String orderdtlCust_api     =  base_url + "orderdtlCust";
    String txnpin_api           =  base_url + "txnpin";
    /**
     * This address is absolute and ignores base_url, so the environment flags never change it.
     */
    String get_ip_address       =  "https://checkip.amazonaws.com/";
    String checkloginid         =  base_url + "checkloginid";
    String historyrecords       =  base_url + "historyrecords";
    String prevhistoryrecords   =  base_url + "prevhistoryrecords";
    String autoreload           =  base_url + "autoreload";
    String callbackdata         =  base_url + "callbackdata";
    String dailytxnreport       =  base_url + "dailytxnreport";
    String notification         =  base_url + "notification";

    String PAYMENT_GATEWAY_URL_UAT = "https://uat.paygate.example";
    String PAYMENT_GATEWAY_URL_Live = "https://www.paygate.example";
    /**
     * Chosen by mLivePaymentGateAway independently of mProductionEnable, so the API and gateway
     * environments can differ.
     */
    String payment_gateway = !mLivePaymentGateAway ? PAYMENT_GATEWAY_URL_UAT : PAYMENT_GATEWAY_URL_Live ;

}
