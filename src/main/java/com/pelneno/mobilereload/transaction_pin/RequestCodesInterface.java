/*
 * Declares a string key and three integer request codes, 1000 to 1002, as shared constants.
 */
package com.pelneno.mobilereload.transaction_pin;

public interface RequestCodesInterface {
    String REQUEST_CODE_STR = "request_code";


    int REQUEST_CODE_BALANCE = 1000;

    int REQUEST_CODE_DEPOSIT = 1001;

    int REQUEST_CODE_WITHDRAW = 1002;



}
