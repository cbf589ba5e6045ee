/*
 * Test helpers that drive the home screen against a local panel server. panel() serves five fixed
 * channels to the demo/secret account on a free port, and url() builds its address. openHome()
 * stores the account the way the login screen does, builds ActivityHome and waits for its
 * playlist. The other helpers read the screen back (the player's media, the spinner's groups, the
 * list's row texts) or pick a group.
 */
package com.bravovo.primaiptvpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.MediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import panel.PanelServer;

/** Drives the home screen for the tests and the start: its account, its panel, what it shows. */
final class HomeDriver {

    /**
     * Each line is GROUP|NAME|LOGO|STREAM_URL. One group is lower case, one channel has no group
     * and two channels share "Sports HD"; the group and navigation tests rely on this mix.
     */
    static final List<String> CHANNELS = Arrays.asList(
            "News|World News|http://logos.test/world.png|http://streams.test/101.ts",
            "Sports HD|Football One||http://streams.test/201.ts",
            "movies|Classic Movies||http://streams.test/301.ts",
            "|Local Info||http://streams.test/401.ts",
            "Sports HD|Tennis Live||http://streams.test/202.ts");

    static HttpServer panel() throws Exception {
        // Port 0 lets the system choose a free port, so callers must reach the server through
        // url().
        return PanelServer.start(0, "demo", "secret", CHANNELS);
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Types the account into the login screen and presses its button, as a user does. */
    static void logIn(Activity login, String serverUrl, String username, String password) {
        ((EditText) login.findViewById(R.id.server_url)).setText(serverUrl);
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /** Logs in as login does, then starts the home screen and lets it settle. */
    static ActivityController<ActivityHome> openHome(String serverUrl, String username, String password)
            throws Exception {
        // commit() writes synchronously, so the account is stored before the activity is built and
        // set up.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", 0).edit()
                .putBoolean("s", true).putString("z", serverUrl)
                .putString("u", username).putString("p", password).commit();
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        awaitPlaylist();
        // Clears the activity starts made during setup, so a test sees only the starts caused by
        // its own actions.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    /** Waits for the playlist, which loads on AsyncTask's serial executor, and lets it reach the screen. */
    static void awaitPlaylist() throws Exception {
        // The serial executor runs tasks one at a time in submission order. This empty task
        // therefore completes only after the playlist task queued before it, and idling the main
        // looper then delivers the result to the views.
        FutureTask<Void> afterLoad = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterLoad);
        afterLoad.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MediaPlayer player(ActivityHome home) throws Exception {
        // Reads ActivityHome's private player field by reflection, so renaming or retyping that
        // field breaks these helpers at run time.
        Field player = ActivityHome.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(home);
    }

    static String playing(ActivityHome home) throws Exception {
        MediaPlayer player = player(home);
        // Gives null when no media was ever set, for example when no playlist loaded.
        return player.getMedia() == null ? null : player.getMedia().getUri().toString();
    }

    static List<String> groups(ActivityHome home) {
        List<String> groups = new ArrayList<>();
        Adapter adapter = ((Spinner) home.findViewById(R.id.spinner)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            groups.add((String) adapter.getItem(i));
        }
        return groups;
    }

    /** The text each row of the channel list shows. */
    static List<String> titles(ActivityHome home) {
        List<String> titles = new ArrayList<>();
        ListView list = home.findViewById(R.id.custom_listview_example);
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Has the adapter build each row, so the text read is what getView puts there (the
            // channel title) rather than the item's toString().
            titles.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        return titles;
    }

    static void pickGroup(ActivityHome home, String group) {
        Spinner spinner = home.findViewById(R.id.spinner);
        spinner.setSelection(groups(home).indexOf(group));
        // Idling lets the spinner's selection callback filter the list before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HomeDriver() {
    }
}
