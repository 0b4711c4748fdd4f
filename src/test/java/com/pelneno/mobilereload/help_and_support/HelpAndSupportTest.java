/*
 * Signs in as the customer, opens the drawer's third row (position 2, checked to read "Help &
 * Support"), and checks each of the three contact views on the screen it opens. For each view,
 * assertOpens checks the shown text against the seed's links and checks the action and URI of the
 * activity its tap starts.
 */
package com.pelneno.mobilereload.help_and_support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;

import org.json.JSONObject;
import org.junit.Test;

/** Job 20: drawer → help and support: the stored user's contact number, e-mail and FAQ link, each opening its app. */
public class HelpAndSupportTest extends AppTest {

    @Test
    public void contactsShowAndOpenTheirApps() throws Exception {
        // The expected texts and URIs come from the seeded links, so the test follows the seed
        // rather than fixed strings.
        JSONObject links = seed().getJSONObject("links");
        Activity dashboard = signIn(CUSTOMER, CUSTOMER_PWD);
        ListView drawer = dashboard.findViewById(R.id.list_slidermenu);
        // getView builds row 2 straight from the adapter rather than reading a laid-out child;
        // clicking that row is what opens the screen.
        View row = drawer.getAdapter().getView(2, null, drawer);
        assertEquals("Help & Support", ((TextView) row.findViewById(R.id.tv_nav_title)).getText().toString());
        row.performClick();
        Activity screen = next(dashboard, HelpAndSupportActivity.class);

        // The number is dialled through a tel: URI and the address mailed through a mailto: URI,
        // while the FAQ link is viewed as given.
        assertOpens(screen, R.id.tv_contact_us, links.getString("contact_us"), Intent.ACTION_DIAL, "tel:" + links.getString("contact_us"));
        assertOpens(screen, R.id.tv_email_us, links.getString("email_us"), Intent.ACTION_SENDTO, "mailto:" + links.getString("email_us"));
        assertOpens(screen, R.id.tv_faq_link, links.getString("faq_link"), Intent.ACTION_VIEW, links.getString("faq_link"));
    }

    private static void assertOpens(Activity screen, int id, String shown, String action, String uri) {
        TextView view = screen.findViewById(id);
        assertEquals(shown, view.getText().toString());
        view.performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so each call sees only
        // what this click started; had nothing started, started is null and the next line throws.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(Uri.parse(uri), started.getData());
    }
}
