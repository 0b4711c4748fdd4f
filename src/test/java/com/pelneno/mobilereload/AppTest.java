package com.pelneno.mobilereload;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneno.mobilereload.login_signup_section.LoginActivity;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpHandler;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import org.json.JSONObject;
import io.paperdb.Paper;

/** Runs the app under Robolectric (its host) against the backend stand-in in stubs/server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static BackendServer server;
    /** Seeded accounts (stubs/data.json). */
    public static final String CUSTOMER = "customer1", CUSTOMER_PWD = "cust1234", CUSTOMER_PIN = "123456";
    public static final String AGENT = "agent001", AGENT_PWD = "agent1234", AGENT_PIN = "654321";

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void hostDuties() {
        // the host creates the manifest's content providers; Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider.class);
        Paper.book().destroy();
    }

    /** Lets Volley answer on the main looper until the condition holds (bounded). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        do {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("timed out waiting");
    }

    /** Waits for the screen that `from` starts, checks its class and brings it up as the app would. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + screen.getName());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Signs in through the sign-in screen and returns the screen it opens (the dashboard). */
    public static Activity signIn(String loginId, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(loginId);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        pastClickInterval();
        login.findViewById(R.id.btn_signin).performClick();
        return next(login, com.pelneno.mobilereload.dashboard.DashBoardActivity.class);
    }

    /** Taps the dashboard's drawer row of that title, as a user would. */
    public static <T extends Activity> T drawer(Activity dashboard, String title, Class<T> screen) throws InterruptedException {
        ListView list = dashboard.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.tv_nav_title)).getText().toString())) {
                row.performClick();
                return next(dashboard, screen);
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** A backend route that answers every request with this code and JSON body. */
    public static HttpHandler answer(int code, String body) {
        return ex -> {
            byte[] bytes = body.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        };
    }

    /** Waits until the screen's first load has ended its spinner, so a pull can start another. */
    public static void pullable(SwipeRefreshLayout swipe) throws InterruptedException {
        shadowOf(getMainLooper()).idle(); // the first load and its spinner
        waitFor(() -> swipe.isEnabled() && !swipe.isRefreshing());
    }

    /** The stand-in's seed, stubs/data.json. */
    public static JSONObject seed() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The screens ignore taps within a second of opening or of the last accepted tap. */
    public static void pastClickInterval() throws InterruptedException {
        Thread.sleep(1100);
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts a person reads on the screen, one a line (an empty field shows its hint). */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
