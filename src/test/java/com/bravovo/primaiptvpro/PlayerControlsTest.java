/*
 * Robolectric tests for the home screen's player controls. Each test runs on a fresh local panel
 * with the demo account and the playlist already loaded. The tests act through clicks and direct
 * listener calls, read the player through HomeDriver, and move the main looper's clock so delayed
 * work such as channel loading and progress updates can run. The panel is stopped after each test.
 */
package com.bravovo.primaiptvpro;

import static com.bravovo.primaiptvpro.HomeDriver.openHome;
import static com.bravovo.primaiptvpro.HomeDriver.pickGroup;
import static com.bravovo.primaiptvpro.HomeDriver.player;
import static com.bravovo.primaiptvpro.HomeDriver.playing;
import static com.bravovo.primaiptvpro.HomeDriver.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    /**
     * These are the views whose LinearLayout weights the list toggle rewrites. Each must carry
     * LinearLayout.LayoutParams, or weights() fails with a cast error.
     */
    private static final int[] WEIGHTED = {R.id.grandLinear, R.id.moyenLinear, R.id.petitLinear,
            R.id.listLinear, R.id.videoLinear, R.id.SurfaceLinear, R.id.surface};

    private HttpServer panel;
    private ActivityController<ActivityHome> controller;
    private ActivityHome home;

    @Before
    public void openHomeOnAPanel() throws Exception {
        panel = HomeDriver.panel();
        controller = openHome(url(panel), "demo", "secret");
        home = controller.get();
    }

    @After
    public void stopPanel() {
        panel.stop(0);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    private static void wait(int seconds) {
        // Runs the main-looper tasks due within the given time. This also advances
        // SystemClock.uptimeMillis, which MediaPlayer uses to count time played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void tappingAChannelShowsLoadingThenPlaysIt() throws Exception {
        MediaPlayer first = player(home);
        ListView list = home.findViewById(R.id.custom_listview_example);
        // Position 2 of the full list is "Classic Movies". The tap must release the player already
        // playing the first channel and show a loading dialog. About a second later a new player
        // plays 301.ts and the dialog is gone.
        list.performItemClick(null, 2, 2);
        assertTrue(first.isReleased());

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading...", shadowOf(dialog).getMessage());
        wait(1);
        assertEquals("http://streams.test/301.ts", playing(home));
        assertTrue(player(home).isPlaying());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbourInTheListShown() throws Exception {
        // The News group holds one channel, so previous (imageView15) has nothing before it: it
        // only shows the end-of-list toast, and 101.ts keeps playing.
        pickGroup(home, "News");
        click(R.id.imageView15);
        assertEquals("list terminer", ShadowToast.getTextOfLatestToast());
        assertEquals("http://streams.test/101.ts", playing(home));

        pickGroup(home, "Sports HD");
        home.<ListView>findViewById(R.id.custom_listview_example).performItemClick(null, 0, 0);
        click(R.id.imageView16); // before the channel loads: nothing to step from yet
        wait(1);
        // After the loading delay, next moves from Football One to Tennis Live within the Sports
        // HD group.
        click(R.id.imageView16);
        wait(1);
        assertEquals("http://streams.test/202.ts", playing(home));
        // Clearing the toast record makes sure the assertion below sees a new toast and not the
        // one left from the News group.
        ShadowToast.reset();
        click(R.id.imageView16);
        assertEquals("list terminer", ShadowToast.getTextOfLatestToast());

        // In the full list, Tennis Live is at index 4, so previous plays Local Info at index 3.
        // Neighbours are taken from the list currently shown, not from the group the channel came
        // from.
        pickGroup(home, "1- ALL Channel");
        click(R.id.imageView15);
        wait(1);
        assertEquals("http://streams.test/401.ts", playing(home));
        assertTrue(player(home).isPlaying());
    }

    @Test
    public void eachPlayPauseButtonTogglesPlaybackAndSwapsBothImages() throws Exception {
        // The screen opens playing, so the first press pauses. The other button then resumes, and
        // after either press both buttons show the same image.
        click(R.id.vlc_button_play_pause);
        assertFalse(player(home).isPlaying());
        assertImages(R.drawable.selector_xml_btn_play);

        click(R.id.imageView12);
        assertTrue(player(home).isPlaying());
        assertImages(R.drawable.selector_xml_btn_pause);
    }

    private void assertImages(int drawable) {
        for (int id : new int[] {R.id.vlc_button_play_pause, R.id.imageView12}) {
            // getCreatedFromResId gives the drawable resource each image was built from, so both
            // buttons are checked against one resource.
            assertEquals(drawable, shadowOf(home.<ImageView>findViewById(id).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void seekBarAndTimeFollowThePlayerAndDraggingSeeks() throws Exception {
        SeekBar seekBar = home.findViewById(R.id.vlc_seekbar);
        TextView time = home.findViewById(R.id.vlc_duration);
        // Calls the listener directly with fromUser true, as a drag would. Progress 50 gives
        // position 0.5, so the bar runs from 0 to 100 over positions 0 to 1.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        assertEquals(0.5f, player(home).getPosition(), 0f);

        // After 3 s of play the bar still shows 50 and the label reads 00:03 / 00:06. The total is
        // 3000 ms played divided by position 0.5, which gives 6000 ms.
        wait(3);
        assertEquals(50, seekBar.getProgress());
        assertEquals("00:03 / 00:06", time.getText().toString());

        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 0, true);
        wait(1);
        assertTrue(time.getText().toString().endsWith(" / 00:00")); // position 0: no total yet
    }

    @Test
    public void volumeButtonsRaiseAndLowerTheMusicStream() {
        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        // Starting the music stream at 5 leaves room both ways, so each button moves it by exactly
        // one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // imageView13 raises the music stream by one step, and imageView11 lowers it by one.
        click(R.id.imageView13);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.imageView11);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void toggleGivesTheListTheScreenAndBackRestoresThenLogsOut() {
        // Weights before the toggle, kept for comparison after the first back press.
        float[] first = weights();
        // imageView6 gives the list the whole screen: listLinear gets weight 1 and every other
        // weighted view gets 0.
        click(R.id.imageView6);
        float[] full = weights();
        for (int i = 0; i < WEIGHTED.length; i++) {
            assertEquals(WEIGHTED[i] == R.id.listLinear ? 1f : 0f, full[i], 0f);
        }

        // The first back press only restores the saved weights and starts nothing. The second
        // starts the login screen, as the imageView5 button also does.
        home.onBackPressed();
        assertEquals(Arrays.toString(first), Arrays.toString(weights()));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        assertEquals(ActivityLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(R.id.imageView5);
        assertEquals(ActivityLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private float[] weights() {
        float[] weights = new float[WEIGHTED.length];
        for (int i = 0; i < WEIGHTED.length; i++) {
            weights[i] = ((LinearLayout.LayoutParams) home.findViewById(WEIGHTED[i]).getLayoutParams()).weight;
        }
        return weights;
    }

    @Test
    public void tappingTheVideoHidesAndShowsTheControls() {
        // Each tap on the player view switches the control bar between GONE and VISIBLE.
        click(R.id.player);
        assertEquals(View.GONE, home.findViewById(R.id.control).getVisibility());
        click(R.id.player);
        assertEquals(View.VISIBLE, home.findViewById(R.id.control).getVisibility());
    }

    @Test
    public void pausingOrDestroyingTheScreenStopsPlaybackAndDestroyingReleasesIt() throws Exception {
        // Pausing the activity pauses playback, and resume does not restart it, which is why the
        // play button is pressed before the destroy check.
        controller.pause();
        assertFalse(player(home).isPlaying());

        controller.resume();
        click(R.id.vlc_button_play_pause);
        assertTrue(player(home).isPlaying());
        // Destroying stops and releases the player. After idling, no task is left scheduled on the
        // main looper, so the repeating progress updates have stopped too.
        controller.destroy();
        assertFalse(player(home).isPlaying());
        assertTrue(player(home).isReleased());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
