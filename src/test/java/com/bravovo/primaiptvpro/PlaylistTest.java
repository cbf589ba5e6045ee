/*
 * Robolectric tests of how the home screen loads and shows the panel's playlist, each against a
 * fresh local panel serving HomeDriver's five channels to demo/secret. They cover the channel
 * list, the group spinner and its filtering, loading without blocking the screen, and what is
 * shown when the panel refuses the account or returns a body that is not a playlist.
 */
package com.bravovo.primaiptvpro;

import static com.bravovo.primaiptvpro.HomeDriver.groups;
import static com.bravovo.primaiptvpro.HomeDriver.openHome;
import static com.bravovo.primaiptvpro.HomeDriver.pickGroup;
import static com.bravovo.primaiptvpro.HomeDriver.playing;
import static com.bravovo.primaiptvpro.HomeDriver.titles;
import static com.bravovo.primaiptvpro.HomeDriver.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private HttpServer panel;

    @Before
    public void startPanel() throws Exception {
        panel = HomeDriver.panel();
    }

    @After
    public void stopPanel() {
        panel.stop(0);
    }

    @Test
    public void homeListsEveryChannelAndPlaysTheFirst() throws Exception {
        ActivityHome home = openHome(url(panel), "demo", "secret").get();

        assertEquals(Arrays.asList("World News", "Football One", "Classic Movies", "Local Info", "Tennis Live"),
                titles(home));
        // Once loaded, the first channel of the full list plays without any tap.
        assertEquals("http://streams.test/101.ts", playing(home));
    }

    @Test(timeout = 30000)
    public void homeOpensWithoutWaitingForThePlaylistThenListsIt() throws Exception {
        List<Runnable> downloads = new ArrayList<>();
        // Holding the playlist task in a list instead of running it shows that the screen opens
        // with an empty list.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        ActivityHome home = openHome(url(panel), "demo", "secret").get();

        assertTrue(titles(home).isEmpty());
        // Runs the held download on the test thread, and idling the looper then fills the list.
        downloads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, titles(home).size());
        assertEquals("http://streams.test/101.ts", playing(home));
    }

    @Test
    public void groupsAreListedOnceSortedAndPickingOneFiltersTheList() throws Exception {
        // The expected order puts "movies" before "News", which a case-sensitive sort would
        // reverse, and puts "1- ALL Channel" first.
        ActivityHome home = openHome(url(panel), "demo", "secret").get();

        // "Sports HD" stays whole; the channel without group-title adds no group.
        assertEquals(Arrays.asList("1- ALL Channel", "movies", "News", "Sports HD"), groups(home));
        // Filtering keeps the two Sports HD channels in playlist order, and the ALL entry brings
        // back all five channels.
        pickGroup(home, "Sports HD");
        assertEquals(Arrays.asList("Football One", "Tennis Live"), titles(home));
        pickGroup(home, "1- ALL Channel");
        assertEquals(5, titles(home).size());
    }

    @Test
    public void refusedCredentialsLeaveNoChannelsAndAToast() throws Exception {
        // The panel answers a wrong password with 401. Nothing is listed or played, and the same
        // toast as for an unreadable body appears.
        ActivityHome home = openHome(url(panel), "demo", "wrong").get();

        assertTrue(groups(home).isEmpty());
        assertTrue(titles(home).isEmpty());
        assertEquals(null, playing(home));
        assertEquals("Could not Playe URL", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBodyWithoutTheM3uSignatureGivesNoChannels() throws Exception {
        // Every path except /get.php now returns 200 with a body lacking the #EXTM3U first line.
        // With the server set to .../raw, the app's request falls outside /get.php and lands here.
        panel.createContext("/", exchange -> {
            byte[] body = "#EXTINF:-1,Lost\nhttp://streams.test/9.ts\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        ActivityHome home = openHome(url(panel) + "/raw", "demo", "secret").get();

        assertTrue(titles(home).isEmpty());
        assertEquals("Could not Playe URL", ShadowToast.getTextOfLatestToast());
    }
}
