/*
 * Runs the app end to end under Robolectric against the panel named by system properties. It
 * launches the package's launcher activity, logs in through its fields, starts whichever activity
 * login started, waits for the playlist, and prints the groups, channels, playing stream, latest
 * toast and any activity home started. It asserts nothing; the printed lines are the result.
 */
package com.bravovo.primaiptvpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start. Robolectric hosts the app and runs only under JUnit, so this runs as a test,
 * left out of the default run (see the README):
 * mvn -B test -Dtest=Start -Dserver=URL -Dusername=NAME -Dpassword=PASSWORD
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the manifest. The cast to ActivityHome below assumes that
        // this launcher, once logged in, starts ActivityHome.
        Activity login = launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // A missing property arrives as null, which setText shows as empty text.
        HomeDriver.logIn(login, System.getProperty("server"), System.getProperty("username"),
                System.getProperty("password"));

        ActivityHome home = (ActivityHome) launch(shadowOf(login).getNextStartedActivity());
        HomeDriver.awaitPlaylist();
        System.out.println("Groups:   " + HomeDriver.groups(home));
        System.out.println("Channels: " + HomeDriver.titles(home));
        System.out.println("Playing:  " + HomeDriver.playing(home));
        System.out.println("Toast:    " + ShadowToast.getTextOfLatestToast());
        // ActivityHome may start another activity itself, such as ErrorApps; it is only printed,
        // not followed.
        Intent opened = shadowOf(home).getNextStartedActivity();
        System.out.println("Opened:   " + (opened == null ? null : opened.getComponent().getClassName()));
    }

    private static Activity launch(Intent intent) throws Exception {
        System.out.println("Starting " + intent.getComponent().getClassName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the activity's views
        // exist on return.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
