/*
 * Covers the sign-up screen in its customer and agent modes, whose steps are fragments tagged
 * "Fragment One" to "Fragment Three". A customer is signed in after step two, and an agent adds a
 * bank account in step three, picking the bank from BankListActivity. step() idles the main looper
 * and returns a tag's view, and firstStep, secondStep and pickBank fill a step the way a person
 * would. The check tests walk tables of inputs through each step and read errors through
 * SignInTest.error, and the loader dialog count tells whether a request was sent. The last test
 * covers the server's refusal and an HTTP error answer.
 */
package com.pelneno.mobilereload.login_signup_section;

import static android.os.Looper.getMainLooper;
import static com.pelneno.mobilereload.login_signup_section.SignInTest.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.dashboard.DashBoardActivity;
import com.pelneno.mobilereload.dashboard.UserModel;
import com.pelneno.mobilereload.withdrawal.BankListActivity;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import io.paperdb.Paper;

/** Jobs 2 and 3 (customer and agent sign-up) and the checks of their three steps. */
public class SignUpTest extends AppTest {
    @Test
    public void customerSignsUpFromTheSignInScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pastClickInterval();
        login.findViewById(R.id.tv_signup_now).performClick();
        // Reached through the sign-in screen's link, the screen opens in customer mode, as the
        // title check shows.
        AgentSignUpActivity signUp = next(login, AgentSignUpActivity.class);
        assertEquals(signUp.getString(R.string.customer_signup), text(step(signUp, "Fragment One"), R.id.tv_title));
        firstStep(signUp, "newcust01");
        secondStep(signUp);
        // In customer mode the second step's Next sends the request, so the dashboard follows with
        // no third step.
        next(signUp, DashBoardActivity.class);
        UserModel user = Paper.book().read("user_model");
        assertEquals("newcust01", user.getUsername());
        assertEquals("customer", user.getUser_type());
        assertEquals("Nur Aina", user.getFullname());
        assertEquals(true, Paper.book().read("IsLoggedIn"));
        assertTrue(signUp.isFinishing());
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agentSignsUpWithTheBankPickedFromTheList() throws Exception {
        // Built with no extras, the screen runs in agent mode, with the agent title and a third
        // step.
        AgentSignUpActivity signUp = Robolectric.buildActivity(AgentSignUpActivity.class).setup().get();
        assertEquals(signUp.getString(R.string.agent_signup), text(step(signUp, "Fragment One"), R.id.tv_title));
        firstStep(signUp, "newagent01");
        secondStep(signUp);
        View three = step(signUp, "Fragment Three");
        // Row 1 is the second seeded bank, whose name and code must reach the stored user.
        JSONObject bank = pickBank(signUp, three, 1);
        type(three, R.id.et_account_number, "1234567890");
        type(three, R.id.et_acc_holder_name, "Nur Aina");
        pastClickInterval();
        three.findViewById(R.id.btn_submit).performClick();
        next(signUp, DashBoardActivity.class);
        UserModel user = Paper.book().read("user_model");
        assertEquals("newagent01", user.getUsername());
        assertEquals("agent", user.getUser_type());
        assertEquals(bank.getString("BankName"), user.getBank_name());
        assertEquals(bank.getString("BankCode"), user.getBank_code());
        assertEquals("1234567890", user.getAccount_number());
        assertEquals("Nur Aina", user.getName_of_account_holder());
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void firstStepChecks() throws Exception {
        AgentSignUpActivity signUp = Robolectric.buildActivity(AgentSignUpActivity.class).setup().get();
        View one = step(signUp, "Fragment One");
        // fields, errors and the bound arrays below are parallel, all indexed by the same f.
        int[] fields = {R.id.et_username, R.id.et_phone, R.id.et_email, R.id.et_password, R.id.et_pin};
        int[] errors = {R.id.tv_err_username, R.id.tv_err_phone, R.id.tv_err_email, R.id.tv_err_password, R.id.tv_err_pin};
        String[] lowerBounds = {"abcdef", "12345678", "aina@mail.example", "123456", "654321"};
        // Field -1 puts the value into every field and expects the five errors listed; otherwise
        // the other fields get their lowerBounds values and must show no error.
        Object[][] cases = {   // {field, value, error}: all empty at once, then each failing alone
                {-1, " ", new int[] {R.string.err_username_empty, R.string.err_ph_empty, R.string.err_email_empty,
                        R.string.err_password_empty, R.string.err_pin_empty}},
                {0, "abcde", R.string.err_username_length}, {0, "abcdefghijklmnop", R.string.err_username_length},
                {1, "1234567", R.string.err_ph_length}, {1, "12345678901234567", R.string.err_ph_length},
                {2, "aina@mail", R.string.err_email_invalid}, {2, "aina.mail.example", R.string.err_email_invalid},
                {3, "12345", R.string.err_password_length}, {3, "1234567890123", R.string.err_password_length},
                {4, "12345", R.string.err_pin_length},
        };
        pastClickInterval();
        for (Object[] c : cases) {
            int field = (int) c[0];
            for (int f = 0; f < fields.length; f++) type(one, fields[f], field < 0 ? (String) c[1] : f == field ? (String) c[1] : lowerBounds[f]);
            one.findViewById(R.id.btn_next).performClick();
            for (int f = 0; f < fields.length; f++) {
                // want is 0 where no error is expected, which maps to null below.
                int want = field < 0 ? ((int[]) c[2])[f] : f == field ? (int) c[2] : 0;
                assertEquals(c[1] + " in field " + f, want == 0 ? null : signUp.getString(want), error(one, errors[f]));
            }
        }
        // Idling runs any fragment transaction a tap committed, so a wrongly accepted tap would
        // have added step two by now.
        shadowOf(getMainLooper()).idle();
        assertNull("no step two yet", signUp.getSupportFragmentManager().findFragmentByTag("Fragment Two"));
        // The largest accepted values: 15 username characters, 16 phone digits and 12 password
        // characters; the PIN stays at 6 digits.
        String[] upperBounds = {"abcdefghijklmno", "1234567890123456", "aina@mail.example", "123456789012", "654321"};
        for (int f = 0; f < fields.length; f++) type(one, fields[f], upperBounds[f]);
        one.findViewById(R.id.btn_next).performClick();
        for (int error : errors) assertNull(error(one, error));
        step(signUp, "Fragment Two");
        // Moving on hides step one rather than removing it.
        assertTrue(signUp.getSupportFragmentManager().findFragmentByTag("Fragment One").isHidden());
    }

    @Test
    public void secondAndThirdStepChecks() throws Exception {
        AgentSignUpActivity signUp = Robolectric.buildActivity(AgentSignUpActivity.class).setup().get();
        firstStep(signUp, "newagent02");
        View two = step(signUp, "Fragment Two");
        View next = two.findViewById(R.id.btn_next);
        // the date picker opens at 1 July, forty years back
        two.findViewById(R.id.dob_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 40, picker.getDatePicker().getYear());
        // Calendar months count from 0, so 6 is July.
        assertEquals(6, picker.getDatePicker().getMonth());
        assertEquals(1, picker.getDatePicker().getDayOfMonth());
        picker.dismiss();
        // Next stays off until all five fields have text; gender and race keep a real choice over the placeholder
        type(two, R.id.et_fullname, "  ");
        type(two, R.id.et_nric, "950202-10-5566");
        // Choosing 1 and then the placeholder at 0 must leave item 1 in et_gender, as the
        // assertion below checks.
        select(two, R.id.genderSpinner, 1);
        select(two, R.id.genderSpinner, 0);
        select(two, R.id.raceSpinner, 1);
        assertEquals(spinnerItem(two, R.id.genderSpinner, 1), text(two, R.id.et_gender));
        // The full name holds only spaces yet counts as text; Next is still off because no date is
        // set.
        assertFalse(next.isEnabled());
        // Month 4 is May, so the field reads 17/5/1990: day, one-based month and year, with no
        // zero padding.
        pickDate(two, 1990, 4, 17);
        assertEquals("17/5/1990", text(two, R.id.et_dob));
        assertTrue(next.isEnabled());
        // spaces pass the enabling but not the check; NRIC has at most 30 characters
        String[][] cases = {{"  ", "950202-10-5566"}, {"Nur Aina", "  "}, {"Nur Aina", "1234567890123456789012345678901"}};
        // Each pair gives the expected full-name and NRIC errors, 0 meaning none; the 31-character
        // NRIC is one over the limit.
        int[][] expected = {{R.string.err_fn_empty, 0}, {0, R.string.err_nric_signup_empty}, {0, R.string.err_nric_length}};
        pastClickInterval();
        for (int c = 0; c < cases.length; c++) {
            type(two, R.id.et_fullname, cases[c][0]);
            type(two, R.id.et_nric, cases[c][1]);
            next.performClick();
            assertEquals(expected[c][0] == 0 ? null : signUp.getString(expected[c][0]), error(two, R.id.tv_err_fullname));
            assertEquals(expected[c][1] == 0 ? null : signUp.getString(expected[c][1]), error(two, R.id.tv_err_nric));
        }
        shadowOf(getMainLooper()).idle();
        assertNull("no step three yet", signUp.getSupportFragmentManager().findFragmentByTag("Fragment Three"));
        // Exactly 30 characters is accepted and moves on to step three.
        type(two, R.id.et_nric, "123456789012345678901234567890");
        next.performClick();
        assertNull(error(two, R.id.tv_err_nric));

        // step three: all three at once, then each alone; the account number has 7 to 20 digits
        View three = step(signUp, "Fragment Three");
        assertTrue(signUp.getSupportFragmentManager().findFragmentByTag("Fragment Two").isHidden());
        View submit = three.findViewById(R.id.btn_submit);
        pastClickInterval();
        // Submitting with all three fields empty shows all three errors at once.
        submit.performClick();
        assertThirdStepErrors(three, R.string.err_bank_empty, R.string.err_account_number_empty, R.string.err_acc_holder_name_empty);
        type(three, R.id.et_account_number, "12345678901234567890");
        type(three, R.id.et_acc_holder_name, "Nur Aina");
        submit.performClick();
        assertThirdStepErrors(three, R.string.err_bank_empty, 0, 0);
        // The picked bank clears the bank error for the rest of the test.
        pickBank(signUp, three, 0);
        // 6 and 21 digits lie one below and one above the range of 7 to 20.
        for (String number : new String[] {"123456", "123456789012345678901"}) {
            type(three, R.id.et_account_number, number);
            submit.performClick();
            assertThirdStepErrors(three, 0, R.string.err_account_number_length, 0);
        }
        type(three, R.id.et_account_number, "1234567");
        type(three, R.id.et_acc_holder_name, " ");
        submit.performClick();
        assertThirdStepErrors(three, 0, 0, R.string.err_acc_holder_name_empty);
        // loaders counts every ProgressDialog shown since the test began, so the bank list's
        // loader is counted here.
        assertEquals("only the bank list's loader: nothing sent", 1, loaders());
        type(three, R.id.et_acc_holder_name, "Nur Aina");
        submit.performClick();
        assertThirdStepErrors(three, 0, 0, 0);
        // A second loader means the valid submit sent the request; the wait lets its answer start
        // the next activity before the test ends.
        assertEquals(2, loaders());
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
    }

    @Test
    public void refusalShowsMsgAndHttpErrorShowsMessage() throws Exception {
        // a customer taking a login id that exists: the server's msg, no sign-in
        AgentSignUpActivity customer = Robolectric.buildActivity(AgentSignUpActivity.class,
                new Intent().putExtra("isCustomer", true)).setup().get();
        firstStep(customer, CUSTOMER);
        secondStep(customer);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Login ID " + CUSTOMER + " is already taken", ShadowToast.getTextOfLatestToast());
        assertEquals(false, Paper.book().read("IsLoggedIn"));
        assertNull(shadowOf(customer).getNextStartedActivity());

        // an agent's sign-up answered with an HTTP error: its Message
        AgentSignUpActivity agent = Robolectric.buildActivity(AgentSignUpActivity.class).setup().get();
        firstStep(agent, "newagent03");
        secondStep(agent);
        View three = step(agent, "Fragment Three");
        pickBank(agent, three, 0);
        type(three, R.id.et_account_number, "1234567890");
        type(three, R.id.et_acc_holder_name, "Nur Aina");
        HttpHandler signUpRoute = server.routes.get("signupcontroller");
        // As in SignInTest, the route gets a 400 answer and is restored in finally.
        server.routes.put("signupcontroller", SignInTest.httpError("The request is invalid."));
        try {
            pastClickInterval();
            three.findViewById(R.id.btn_submit).performClick();
            // The count to reach is 2 because the customer's refusal toast above stays counted.
            waitFor(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            server.routes.put("signupcontroller", signUpRoute);
        }
        assertEquals("The request is invalid.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(agent).getNextStartedActivity());
    }

    /** Step one filled with good values and Next tapped. */
    private static void firstStep(AgentSignUpActivity signUp, String loginId) throws InterruptedException {
        View one = step(signUp, "Fragment One");
        type(one, R.id.et_username, loginId);
        type(one, R.id.et_phone, "0112345678");
        // Building the e-mail from the login ID gives each account its own address; the other
        // values lie inside the bounds checked in firstStepChecks.
        type(one, R.id.et_email, loginId + "@mail.example");
        type(one, R.id.et_password, "secret12");
        type(one, R.id.et_pin, "112233");
        pastClickInterval();
        one.findViewById(R.id.btn_next).performClick();
    }

    /** Step two filled as a person does (spinners, date picker) and Next tapped. */
    private static void secondStep(AgentSignUpActivity signUp) throws InterruptedException {
        View two = step(signUp, "Fragment Two");
        type(two, R.id.et_fullname, "Nur Aina");
        type(two, R.id.et_nric, "950202-10-5566");
        // Position 0 of each spinner is the placeholder, so 2 and 1 are real choices.
        select(two, R.id.genderSpinner, 2);
        select(two, R.id.raceSpinner, 1);
        // pickDate takes a zero-based month, so this is 2 February 1995.
        pickDate(two, 1995, 1, 2);
        pastClickInterval();
        two.findViewById(R.id.btn_next).performClick();
    }

    /** Taps the bank field, picks row `row` in BankListActivity and hands its result back; returns that seeded bank. */
    private static JSONObject pickBank(AgentSignUpActivity signUp, View three, int row) throws Exception {
        // The bank field starts BankListActivity for a result; its request intent is kept so the
        // result can be handed back to the screen.
        three.findViewById(R.id.et_bank).performClick();
        ShadowActivity shadow = shadowOf(signUp);
        Intent request = shadow.peekNextStartedActivityForResult().intent;
        BankListActivity banks = next(signUp, BankListActivity.class);
        RecyclerView list = banks.findViewById(R.id.bank_list_recyclerview);
        // Rows appear only once the bank list has loaded, so the wait needs more children than
        // row.
        waitFor(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        assertTrue(banks.isFinishing());
        // receiveResult hands the finishing list's result code and intent back to the screen that
        // asked, in place of the framework's delivery.
        shadow.receiveResult(request, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        // The bank is taken from the seed at the tapped row's index, so the name check below holds
        // only while the list keeps the seed's order.
        JSONObject bank = seed()
                .getJSONArray("banks").getJSONObject(row);
        assertEquals(bank.getString("BankName"), text(three, R.id.et_bank));
        return bank;
    }

    private static void assertThirdStepErrors(View three, int bank, int account, int holder) {
        // errors and want are parallel; a 0 in want means that error must be hidden.
        int[] errors = {R.id.tv_err_bank, R.id.tv_err_account, R.id.tv_err_acc_holder_name}, want = {bank, account, holder};
        for (int i = 0; i < errors.length; i++) {
            assertEquals(want[i] == 0 ? null : three.getContext().getString(want[i]), error(three, errors[i]));
        }
    }

    /** The loaders shown so far: one for each request sent with a loader. */
    private static long loaders() {
        // Counts every ProgressDialog shown during the test, including ones already dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }

    private static void pickDate(View two, int year, int month, int day) {
        two.findViewById(R.id.dob_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate followed by the positive button stands for a person choosing a date; idling
        // runs the resulting callbacks before the caller reads the fields.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void select(View step, int spinner, int position) {
        ((Spinner) step.findViewById(spinner)).setSelection(position);
        // Idling lets the selection listener run, which fills the step's matching text field, as
        // et_gender shows.
        shadowOf(getMainLooper()).idle();
    }

    private static String spinnerItem(View step, int spinner, int position) {
        return (String) ((Spinner) step.findViewById(spinner)).getAdapter().getItem(position);
    }

    private static View step(AgentSignUpActivity signUp, String tag) {
        // Idling first finishes pending fragment transactions, so a step added by the last tap can
        // be found; requireView fails if the fragment has no view.
        shadowOf(getMainLooper()).idle();
        Fragment fragment = signUp.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", fragment);
        return fragment.requireView();
    }

    private static void type(View step, int id, String text) {
        ((EditText) step.findViewById(id)).setText(text);
    }

    private static String text(View step, int id) {
        return ((TextView) step.findViewById(id)).getText().toString();
    }
}
