/*
 * Drives the About screen through Robolectric and checks which URL its WebView last loaded against
 * the "links" object of the seed data. One path signs in, builds the drawer row at a given
 * position, checks that its title reads About and taps it. The other builds AboutActivity directly
 * with a "type" extra. Each tab click is judged by the URL recorded on the shadow WebView, not by
 * page content.
 */
package com.pelneno.mobilereload.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.mobilereload.AppTest;
import com.pelneno.mobilereload.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 21: drawer / summary links → AboutActivity: the stored user's links in the WebView, three tabs. */
public class AboutTest extends AppTest {

    @Test
    public void tabsLoadTheStoredLinks() throws Exception {
        JSONObject links = links();
        // Position 3 is About in the customer's five-row drawer; in the agent's eight-row drawer
        // it sits at 6.
        Activity screen = fromDrawer(CUSTOMER, CUSTOMER_PWD, 3);
        assertEquals(links.getString("about_link"), shown(screen));
        screen.findViewById(R.id.btn_terms).performClick();
        assertEquals(links.getString("term_link"), shown(screen));
        screen.findViewById(R.id.btn_privacy_policy).performClick();
        assertEquals(links.getString("policy_link"), shown(screen));
        // Going back to the About tab after the other two shows that the tab loads its link again
        // rather than keeping the last page.
        screen.findViewById(R.id.btn_about).performClick();
        assertEquals(links.getString("about_link"), shown(screen));
    }

    @Test
    public void firstPageFollowsTheTypeExtra() throws Exception {
        JSONObject links = links();
        assertEquals(links.getString("about_link"), shown(fromDrawer(AGENT, AGENT_PWD, 6))); // agents' row sends no type
        for (String[] link : new String[][] {{"terms", "term_link"}, {"privacy", "policy_link"}}) { // the summary screens' links
            // "terms" must open term_link and "privacy" policy_link. A fresh activity per extra
            // means only the first page each extra selects is checked.
            Intent intent = new Intent().putExtra("type", link[0]);
            assertEquals(links.getString(link[1]), shown(Robolectric.buildActivity(AboutActivity.class, intent).setup().get()));
        }
    }

    private static Activity fromDrawer(String login, String pwd, int position) throws Exception {
        Activity dashboard = signIn(login, pwd);
        ListView drawer = dashboard.findViewById(R.id.list_slidermenu);
        // A row built by the adapter with no recycled view can be clicked without laying out the
        // list. The title check catches a row position that no longer points at About.
        View row = drawer.getAdapter().getView(position, null, drawer);
        assertEquals("About", ((TextView) row.findViewById(R.id.tv_nav_title)).getText().toString());
        row.performClick();
        return next(dashboard, AboutActivity.class);
    }

    private static String shown(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static JSONObject links() throws Exception {
        return seed().getJSONObject("links");
    }
}
