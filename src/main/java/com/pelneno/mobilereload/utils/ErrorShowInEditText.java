/*
 * Applies a validation look to an input as soon as it is constructed. It sets the EditText
 * background and its left and right compound drawables. It then either shows the err string
 * resource in the TextView and focuses the field, or hides and clears the TextView when err is 0.
 */
package com.pelneno.mobilereload.utils;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public class ErrorShowInEditText {

    private Context c;
    private TextInputLayout til;
    private EditText et;
    private TextView tv;
    private int dLeft,dRight,dBG,err;

    public ErrorShowInEditText(Context c, TextInputLayout til, EditText et, TextView tv, int dLeft, int dRight, int dBG, int err) {
        this.c = c;
        this.til = til;
        this.et = et;
        this.tv = tv;
        this.dLeft = dLeft;
        this.dRight = dRight;
        this.dBG = dBG;
        this.err = err;
        // When c is null the views are left untouched.
        if (c != null) {
            et.setBackground(c.getResources().getDrawable(dBG));
            // Passing 0 leaves that side without a drawable, so dLeft or dRight of 0 clears the
            // left or right icon.
            et.setCompoundDrawablesWithIntrinsicBounds(dLeft,0,dRight,0);
            if(err != 0){
                tv.setVisibility(View.VISIBLE);
                tv.setText(c.getResources().getString(err));
                et.requestFocus();
            }else {
                tv.setVisibility(View.GONE);
                tv.setText("");
            }
        }
    }
}
