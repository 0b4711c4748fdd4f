/*
 * Checks the account screen reached from the drawer for both seeded roles. Each test reads the
 * expected profile values from the seed account with the same login, signs in and opens the
 * screen. It then compares each field's text and whether each section is shown. The agent must see
 * the balance, deposit and bank sections but not the withdraw section, and the customer only the
 * NRIC section.
 */
package com.pelneno.mobilereload.my_account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 13: the profile screen from the drawer, agent rows vs customer rows. */
public class MyAccountTest extends AppTest {

    @Test
    public void agentSeesProfileBalanceDepositAndBankRows() throws Exception {
        // Expected values come from the seed rather than literals, so the test keeps matching when
        // the seed data changes.
        JSONObject seed = account(AGENT);
        Activity screen = drawer(signIn(AGENT, AGENT_PWD), "My Account", MyAccountActivity.class);
        assertEquals(AGENT, text(screen, R.id.tv_username));
        assertEquals(seed.getString("phone_no"), text(screen, R.id.et_ph));
        assertEquals(seed.getString("email"), text(screen, R.id.et_email));
        assertEquals(seed.getString("NRIC"), text(screen, R.id.et_nric_number));
        assertEquals(seed.getString("bankName"), text(screen, R.id.et_bank));
        assertEquals(seed.getString("acc_no"), text(screen, R.id.et_account_number));
        assertEquals(seed.getString("accHolderName"), text(screen, R.id.et_name_of_account_holder));
        assertShown(screen, true, R.id.ll_balance, R.id.ll_deposit, R.id.nric_layout, R.id.bank_layout, R.id.acct_number_layout, R.id.card_holder_layout);
        assertShown(screen, false, R.id.ll_withdraw);
    }

    @Test
    public void customerSeesProfileAndNricOnly() throws Exception {
        JSONObject seed = account(CUSTOMER);
        Activity screen = drawer(signIn(CUSTOMER, CUSTOMER_PWD), "My Account", MyAccountActivity.class);
        assertEquals(CUSTOMER, text(screen, R.id.tv_username));
        assertEquals(seed.getString("phone_no"), text(screen, R.id.et_ph));
        assertEquals(seed.getString("NRIC"), text(screen, R.id.et_nric_number));
        assertShown(screen, true, R.id.nric_layout);
        assertShown(screen, false, R.id.ll_balance, R.id.ll_deposit, R.id.ll_withdraw, R.id.bank_layout, R.id.acct_number_layout, R.id.card_holder_layout);
    }

    private static void assertShown(Activity screen, boolean shown, int... ids) {
        for (int id : ids) {
            // The view's resource entry name is the assertion message, so a failure names the
            // section whose visibility was wrong, for example ll_withdraw.
            assertEquals(screen.getResources().getResourceEntryName(id), shown, screen.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private static String text(Activity screen, int id) {
        // The cast is unchecked, so each id passed must name a TextView or a subclass on this
        // screen.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The seeded account (stubs/data.json). */
    private static JSONObject account(String loginId) throws Exception {
        JSONArray all = seed().getJSONArray("accounts");
        // The loop has no upper bound: it returns the first account whose loginId matches, and if
        // none does, getJSONObject throws JSONException once i passes the end of the array.
        for (int i = 0; ; i++) {
            if (all.getJSONObject(i).getString("loginId").equals(loginId)) return all.getJSONObject(i);
        }
    }
}
