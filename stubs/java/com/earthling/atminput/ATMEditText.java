// Stand-in for the ATMEditText of com.earthling.atminput (no registry serves it): an EditText
// where typed digits fill an amount from the right, like an ATM. With Decimals the last two
// digits are cents (typing 1, 2, 3 shows 1.23); Delimiter groups thousands with commas and
// Spacing with spaces. With both off the text stays a plain number.
package com.earthling.atminput;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class ATMEditText extends AppCompatEditText {
    public boolean Delimiter;
    public boolean Spacing;
    public boolean Decimals;
    private boolean formatting;

    public ATMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String text = format(s.toString());
                if (!text.contentEquals(s)) {
                    formatting = true;
                    // the field's digit-only key filter (inputType number) must not strip the '.' and separators it lays out
                    InputFilter[] filters = s.getFilters();
                    s.setFilters(new InputFilter[0]);
                    s.replace(0, s.length(), text);
                    s.setFilters(filters);
                    formatting = false;
                }
                setSelection(s.length());
            }
        });
    }

    // Keeps only the digits, drops leading zeros and lays them out as an amount; no digits, no text.
    private String format(String raw) {
        String digits = raw.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        if (digits.isEmpty()) {
            return "";
        }
        String cents = "";
        if (Decimals) {
            while (digits.length() < 3) {
                digits = "0" + digits;
            }
            cents = "." + digits.substring(digits.length() - 2);
            digits = digits.substring(0, digits.length() - 2);
        }
        String separator = (Delimiter ? "," : "") + (Spacing ? " " : "");
        StringBuilder whole = new StringBuilder(digits);
        for (int i = whole.length() - 3; i > 0 && !separator.isEmpty(); i -= 3) {
            whole.insert(i, separator);
        }
        return whole + cents;
    }
}
