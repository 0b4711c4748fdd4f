package com.pelneno.mobilereload;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): with the backend stand-in up, launches the manifest's launcher activity,
 * saves a screenshot of it to target/start.png and prints the texts on the screen.
 * Runs only by name: mvn test -Dtest=Launcher
 */
public class Launcher extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        waitFor(() -> true);
        screenshot(activity, "target/start.png");
        System.out.println("== " + launcher.getName() + " (screenshot: target/start.png)");
        System.out.println(texts(activity.getWindow().getDecorView()));
    }
}
