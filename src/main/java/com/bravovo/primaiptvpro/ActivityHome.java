/*
 * Shows a channel browser and video player. On creation it reads saved server credentials from
 * SharedPreferences and downloads an M3U playlist on a background task, which turns each #EXTINF
 * entry and the URL line after it into a Channel object. When the download finishes, the group
 * names fill a spinner and the first channel starts playing. Each spinner selection rebuilds
 * channelAdapter, and the list, the next button and the previous button all index into it. A
 * channel switch throws away the LibVLC MediaPlayer, builds a new one on the same SurfaceView and
 * starts the chosen URL one second later, while a one-second Handler loop copies playback time
 * into a seek bar.
 */
package com.bravovo.primaiptvpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import com.bravovo.primaiptvpro.app.AppContextHolder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class ActivityHome extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Replaced by a fresh instance on every action that requests an ad, so showInterstitial works
     * on whichever request was made last.
     */
    private InterstitialAd interstitialAd;
    private AdView topAdView;
    private AdView bottomAdView;
    /**
     * Opened in onCreate on the "loginPrefs" file; the editor is created but this class only reads
     * through prefs.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Filled from preferences only when the saved logged-in flag is true; otherwise they stay null
     * and building the playlist URL fails.
     */
    String username;
    String password;
    String serverUrl;
    /**
     * Boxed Boolean read from key "s" with default false, so it is non-null once the preferences
     * read succeeds.
     */
    private Boolean loggedIn;
    private ListView channelListView;
    private Spinner groupSpinner;
    private SurfaceView videoSurface;
    /**
     * Recreated on each channel switch, so listeners read this field at click time rather than
     * capturing an instance.
     */
    private MediaPlayer player;
    /**
     * Weighted containers that the layout toggle sets to list-only mode and the back press
     * restores to split mode.
     */
    private LinearLayout grandLayout;
    private LinearLayout moyenLayout;
    private LinearLayout petitLayout;
    private LinearLayout videoLayout;
    private LinearLayout surfaceLayout;
    private LinearLayout surfaceContainer;
    private LinearLayout listLayout;
    private LinearLayout controlLayout;
    private ImageView layoutToggleButton;
    private ImageView playPauseButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView volumeDownButton;
    private ImageView smallPlayPauseButton;
    private ImageView volumeUpButton;
    private ImageView logoutButton;

    private SeekBar playbackSeekBar;
    private TextView durationText;
    private Handler progressHandler;
    private Runnable progressUpdater;
    /**
     * Rebuilt on every spinner selection; list clicks and the next and previous buttons use
     * positions in this adapter, so they refer to the currently shown, possibly filtered, list.
     */
    ChannelAdapter channelAdapter = null;
    /**
     * Full parsed playlist, replaced wholesale when the download task finishes; filtering reads
     * from it and leaves it untouched.
     */
    private ArrayList<Channel> channels = new ArrayList<>();
    /**
     * Spinner entries: the all-channels label at index 0, followed by the distinct group names.
     */
    ArrayList<String> channelGroups;
    ArrayAdapter<String> groupAdapter;
    /**
     * Channels of the selected group, rebuilt from scratch on each selection.
     */
    ArrayList<Channel> filteredChannels;
    
    /**
     * Wraps the URL in a Media object on the shared LibVLC instance and starts it on the current
     * player. Any exception is discarded without a message, so a failed start leaves the screen as
     * it was.
     */
    private void playUrl(String videoUrl) {
        try {
            final Media media = new Media(AppContextHolder.getLibVlc(), Uri.parse(videoUrl));
            player.setMedia(media);
            player.play();
        } catch (Exception ex) {

        }

    }
    
    /**
     * Wires the big play/pause button, starts the once-a-second progress loop and hooks the seek
     * bar. onCreate calls it before the player exists, so the first tick of the loop runs with
     * player still null.
     */
    private void setupPlayer() {
            // Chooses the action from isPlaying at click time and sets both play/pause icons, so
            // the big and small buttons stay in step; the small button's listener repeats the same
            // logic.
            playPauseButton.setOnClickListener(v -> {
                if (player.isPlaying()) {
                    player.pause();
                    playPauseButton.setImageResource(R.drawable.selector_xml_btn_play);
                    smallPlayPauseButton.setImageResource(R.drawable.selector_xml_btn_play);
                } else {
                    player.play();
                    playPauseButton.setImageResource(R.drawable.selector_xml_btn_pause);
                    smallPlayPauseButton.setImageResource(R.drawable.selector_xml_btn_pause);
                }
            });

            // ---- Seekbar progress updater ----
            progressHandler = new Handler();
            // Runs on the main thread through progressHandler and reposts itself at the end of
            // every run, even when player is null, so it keeps polling until onDestroy removes it.
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    // Needed because the first run happens inside setupPlayer, before onCreate has
                    // built the player.
                    if (player != null) {
                        long current = player.getTime();
                        // getPosition is the played fraction, so time divided by it gives the
                        // total length; for example 30000 ms at 0.25 gives 120000 ms and the label
                        // "00:30 / 02:00". A position of 0 yields a total of 0, which avoids
                        // dividing by zero.
                        long total = player.getPosition() > 0 ? (long) (current / player.getPosition()) : 0;
                        int curMin = (int) ((current / 1000) / 60);
                        int curSec = (int) ((current / 1000) % 60);
                        int totMin = (int) ((total / 1000) / 60);
                        int totSec = (int) ((total / 1000) % 60);
                        String timeText = String.format("%02d:%02d / %02d:%02d", curMin, curSec, totMin, totSec);
                        // Scales the 0–1 fraction to whole percent, so a position of 0.25 puts the
                        // bar at 25.
                        playbackSeekBar.setProgress((int) (player.getPosition() * 100));
                        durationText.setText(timeText);
                    }
                    // Reposting here keeps the loop alive; the callback removal in onDestroy is
                    // the only thing that ends it.
                    progressHandler.postDelayed(this, 1000);
                }
            };
            // Runs the first tick at once instead of waiting one second.
            progressUpdater.run();

            playbackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The updater's own setProgress also fires this callback; without the fromUser
                    // check every tick would seek the player back to its rounded percentage.
                    if (fromUser) {
                        // Turns the bar value back into a fraction, so 25 seeks to 0.25 of the
                        // stream.
                        player.setPosition(progress / 100.0f);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        };


    /**
     * Must run after setContentView and before any listener is attached, since every later setup
     * step reads these fields.
     */
    private void bindViews() {
        channelListView = findViewById(R.id.custom_listview_example);
        groupSpinner = findViewById(R.id.spinner);
        videoSurface = findViewById(R.id.player);
        nextButton = findViewById(R.id.imageView16);
        prevButton = findViewById(R.id.imageView15);
        volumeDownButton = findViewById(R.id.imageView11);
        volumeUpButton = findViewById(R.id.imageView13);
        logoutButton = findViewById(R.id.imageView5);
        smallPlayPauseButton = findViewById(R.id.imageView12);
        layoutToggleButton = findViewById(R.id.imageView6);

        grandLayout = findViewById(R.id.grandLinear);
        moyenLayout = findViewById(R.id.moyenLinear);
        petitLayout = findViewById(R.id.petitLinear);
        videoLayout = findViewById(R.id.videoLinear);
        controlLayout = findViewById(R.id.control);
        surfaceLayout = findViewById(R.id.SurfaceLinear);
        surfaceContainer = findViewById(R.id.surface);
        listLayout = findViewById(R.id.listLinear);
        playPauseButton = findViewById(R.id.vlc_button_play_pause);
        playbackSeekBar = findViewById(R.id.vlc_seekbar);
        durationText = findViewById(R.id.vlc_duration);


    }



    /**
     * Builds the spinner list: the all-channels label first, then each channel's group, then
     * duplicates removed and the whole list sorted case-insensitively. Any exception, such as a
     * null channel list, is printed and leaves the spinner without a new adapter.
     */
    public void populateGroups(ArrayList<Channel> channels) {
        try {
            String value = "";
            channelGroups = new ArrayList<>();
            // onItemSelected treats index 0 as "show everything", so this label must sort first;
            // its leading "1-" places it ahead of group names that start with a letter.
            channelGroups.add("1- ALL Channel");
            for (int i = 0; i < channels.size(); i++) {
                value = channels.get(i).getGroup();
                if (value != "")
                    channelGroups.add(value);
            }

            // Done before sorting so that each group appears once, whatever its spelling order in
            // the playlist.
            channelGroups = removeDuplicates(channelGroups);
            Collections.sort(channelGroups, String.CASE_INSENSITIVE_ORDER);

            // Setting the adapter makes the spinner report its initial selection, and that
            // callback is what first fills the channel list through onItemSelected.
            groupAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, channelGroups);
            groupAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            groupSpinner.setAdapter(groupAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first occurrence of each string in its original order, using a linear contains
     * check per element. For example ["News", "Sport", "News"] becomes ["News", "Sport"]. If
     * anything throws, the input list is returned unchanged.
     */
    public ArrayList<String> removeDuplicates(ArrayList<String> list) {
        try {

            // Create a new ArrayList
            ArrayList<String> newList = new ArrayList<String>();

            // Traverse through the first list
            for (String element : list) {

                // If this element is not present in newList
                // then add it
                if (!newList.contains(element)) {

                    newList.add(element);
                }
            }

            // Reassigns only the local parameter; the caller gets the new list through the return
            // value.
            list = newList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Called from each onAdLoaded callback; the isLoaded check skips showing when the current
     * instance has not finished loading.
     */
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Back does not call super, so the activity never finishes through the default path. In
     * list-only mode, which the toggle marks by giving grandLayout a weight of 0, it restores the
     * split layout; in any other mode it opens the login screen and finishes. Each press also
     * requests an interstitial.
     */
    @Override
    public void onBackPressed() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.prepare(getString(R.string.bosofa))))))));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
        LinearLayout.LayoutParams grandParam = (LinearLayout.LayoutParams) grandLayout.getLayoutParams();
        // A weight of exactly 0 is the marker the layout toggle leaves behind, so this test tells
        // list-only mode apart from split mode.
        if (grandParam.weight == 0) {

            try {
                // Split-layout weights; together with the toggle's values they are the only two
                // layouts this class switches between.
                grandParam.weight = 0.2f;
                grandLayout.setLayoutParams(grandParam);
                LinearLayout.LayoutParams moyenParam = (LinearLayout.LayoutParams) moyenLayout.getLayoutParams();
                moyenParam.weight = 0.05f;
                moyenLayout.setLayoutParams(moyenParam);
                LinearLayout.LayoutParams petitParam = (LinearLayout.LayoutParams) petitLayout.getLayoutParams();
                petitParam.weight = 0.4f;
                petitLayout.setLayoutParams(petitParam);
                LinearLayout.LayoutParams listParam = (LinearLayout.LayoutParams) listLayout.getLayoutParams();
                listParam.weight = 0.65f;
                listLayout.setLayoutParams(listParam);
                LinearLayout.LayoutParams videoParam = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
                videoParam.weight = 0.3f;
                videoLayout.setLayoutParams(videoParam);
                LinearLayout.LayoutParams surfaceParam = (LinearLayout.LayoutParams) surfaceLayout.getLayoutParams();
                surfaceParam.weight = 0.2f;
                surfaceLayout.setLayoutParams(surfaceParam);
                LinearLayout.LayoutParams containerParam = (LinearLayout.LayoutParams) surfaceContainer.getLayoutParams();
                containerParam.weight = 0.1f;
                surfaceContainer.setLayoutParams(containerParam);


            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Leaves the player running until onPause and onDestroy stop and release it as the
            // activity goes away.
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, which
        // requesting a window feature requires.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Compares the running package name with a value built from a string resource. On a
        // mismatch it starts ErrorApps and calls finish, but onCreate carries on to the end
        // because there is no return.
        if (!getPackageName().equals(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.prepare(getString(R.string.ramos))))))))) {
            Intent intent = new Intent(this, ErrorApps.class);
            startActivity(intent);
            finish();
        }

        // Every later step uses these view fields, so binding has to come first.
        bindViews();


        // top ads
        try {

            // Requests an interstitial when the screen opens; the listener shows it once it loads.
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.prepare(getString(R.string.bosofa))))))));
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showInterstitial();
                }
            });

            // Two banner views are built in code and added to the lin1 and lin2 containers; any
            // failure is printed and the rest of onCreate still runs.
            topAdView = new AdView(this);
            topAdView.setAdSize(AdSize.BANNER);
            topAdView.setAdUnitId(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.prepare(getString(R.string.toni))))))));
            LinearLayout lin1 = findViewById(R.id.lin1);
            lin1.addView(topAdView);
            topAdView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());

            // bottom ads
            bottomAdView = new AdView(this);
            bottomAdView.setAdSize(AdSize.BANNER);
            bottomAdView.setAdUnitId(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.prepare(getString(R.string.toni))))))));
            LinearLayout lin2 = findViewById(R.id.lin2);
            lin2.addView(bottomAdView);
            bottomAdView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            prefs = getSharedPreferences("loginPrefs",MODE_PRIVATE);
            prefsEditor = prefs.edit();
            // Credentials under keys "z", "u" and "p" are read only when flag "s" is true.
            loggedIn = prefs.getBoolean("s",false);
            if(loggedIn){
                serverUrl = prefs.getString("z","");
                username = prefs.getString("u","");
                password = prefs.getString("p","");
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        try {
            // The task is started before the player is built; its result comes back later on the
            // main thread, by which time onCreate has finished and created the player.
            PlaylistLoadTask process = new PlaylistLoadTask();
            // URLEncoder encodes each credential, so a space becomes "+" and "&" becomes "%26" and
            // cannot split the query. When the credentials are null, encode throws and the catch
            // skips loading the playlist.
            String playlistUrl = serverUrl+"/get.php?username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&type=m3u_plus&output=ts";
            process.execute(playlistUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // setupPlayer must run before the player is created below; its null check covers the
            // gap.
            groupSpinner.setOnItemSelectedListener(this);
            setupPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Built on the shared LibVLC instance; detaching first clears any earlier view
            // binding, then the SurfaceView is attached as the video output.
            player = new MediaPlayer(AppContextHolder.getLibVlc());
            final IVLCVout vlcVout = player.getVLCVout();
            vlcVout.detachViews();
            vlcVout.setVideoView(videoSurface);
            vlcVout.attachViews();
            // Keeps the display from sleeping while this surface is shown.
            videoSurface.setKeepScreenOn(true);


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not Playe URL", Toast.LENGTH_LONG).show();
        }


        // Plays the tapped entry of the currently shown list. The old player is stopped and
        // released and a new one is bound to the same surface, then the URL is played one second
        // later and the loading dialog is dismissed at the same moment.
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd = new InterstitialAd(ActivityHome.this);
                    interstitialAd.setAdUnitId(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.prepare(getString(R.string.bosofa))))))));
                    interstitialAd.loadAd(adRequest);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            showInterstitial();
                        }
                    });
                    final ProgressDialog dialog = new ProgressDialog(ActivityHome.this, R.style.AppTheme_Dark_Dialog);
                    dialog.setIndeterminate(true);
                    dialog.setMessage("Loading...");
                    dialog.show();
                    // Stopping before release, then swapping the field, means every listener uses
                    // the new instance from here on.
                    player.stop();
                    player.release();
                    player = new MediaPlayer(AppContextHolder.getLibVlc());
                    final IVLCVout vlcVout = player.getVLCVout();
                    vlcVout.detachViews();
                    vlcVout.setVideoView(videoSurface);
                    vlcVout.attachViews();
                    videoSurface.setKeepScreenOn(true);

                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {

                                    // position is the tapped row in channelAdapter, so after
                                    // filtering it points into the filtered list, not the full
                                    // playlist.
                                    playUrl(channelAdapter.getItem(position).getUrl());
                                    dialog.dismiss();
                                }
                            }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ActivityHome.this, "Could not Playe URL", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Switches to list-only mode: every container gets a weight of 0 except the list, which
        // gets 1. The 0 on grandLayout is what the back press checks to restore the split layout.
        layoutToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd = new InterstitialAd(ActivityHome.this);
                    interstitialAd.setAdUnitId(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.prepare(getString(R.string.bosofa))))))));
                    interstitialAd.loadAd(adRequest);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            showInterstitial();
                        }
                    });

                    LinearLayout.LayoutParams grandParam = (LinearLayout.LayoutParams) grandLayout.getLayoutParams();
                    grandParam.weight = 0f;
                    grandLayout.setLayoutParams(grandParam);
                    LinearLayout.LayoutParams moyenParam = (LinearLayout.LayoutParams) moyenLayout.getLayoutParams();
                    moyenParam.weight = 0f;
                    moyenLayout.setLayoutParams(moyenParam);
                    LinearLayout.LayoutParams petitParam = (LinearLayout.LayoutParams) petitLayout.getLayoutParams();
                    petitParam.weight = 0f;
                    petitLayout.setLayoutParams(petitParam);
                    LinearLayout.LayoutParams listParam = (LinearLayout.LayoutParams) listLayout.getLayoutParams();
                    listParam.weight = 1f;
                    listLayout.setLayoutParams(listParam);
                    LinearLayout.LayoutParams videoParam = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
                    videoParam.weight = 0f;
                    videoLayout.setLayoutParams(videoParam);
                    LinearLayout.LayoutParams surfaceParam = (LinearLayout.LayoutParams) surfaceLayout.getLayoutParams();
                    surfaceParam.weight = 0f;
                    surfaceLayout.setLayoutParams(surfaceParam);
                    LinearLayout.LayoutParams containerParam = (LinearLayout.LayoutParams) surfaceContainer.getLayoutParams();
                    containerParam.weight = 0f;
                    surfaceContainer.setLayoutParams(containerParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        // Finds the playing URL in the current adapter and plays the next entry. With 10 entries
        // and the current one at index 3, it plays index 4; at index 9 it only shows a toast. If
        // the playing channel is not in the shown list, nothing happens.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd = new InterstitialAd(ActivityHome.this);
                interstitialAd.setAdUnitId(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.prepare(getString(R.string.bosofa))))))));
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });

                // A player that was just rebuilt has no media until its delayed play fires, so a
                // press in that one-second window returns here.
                if (player.getMedia() == null) return;
                // The match depends on the Uri's string form being equal to the URL stored in the
                // Channel.
                String currentUrl = player.getMedia().getUri().toString();

                for (int i = 0; i < channelAdapter.getCount(); i++) {

                    if (channelAdapter.getItem(i).getUrl().equals(currentUrl)) {

                        // Stops at the last index, so the loop never reads past the end of the
                        // adapter.
                        if (i < channelAdapter.getCount() - 1) {
                            final ProgressDialog dialog = new ProgressDialog(ActivityHome.this, R.style.AppTheme_Dark_Dialog);
                            dialog.setIndeterminate(true);
                            dialog.setMessage("Loading...");
                            dialog.show();
                            player.stop();
                            player.release();
                            player = new MediaPlayer(AppContextHolder.getLibVlc());
                            final IVLCVout vlcVout = player.getVLCVout();
                            vlcVout.detachViews();
                            vlcVout.setVideoView(videoSurface);
                            vlcVout.attachViews();
                            videoSurface.setKeepScreenOn(true);
                            // Copied into a final local so the delayed Runnable can read the
                            // index.
                            final int position = i;
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {

                                            playUrl(channelAdapter.getItem(position+1).getUrl());
                                            dialog.dismiss();
                                        }
                                    }, 1000);

                        } else {
                            Toast.makeText(ActivityHome.this, "list terminer", Toast.LENGTH_LONG).show();
                        }


                    }
                }
            }
        });

        // Mirror of the next button: plays the entry before the current one, and at index 0 only
        // shows a toast.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd = new InterstitialAd(ActivityHome.this);
                interstitialAd.setAdUnitId(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.prepare(getString(R.string.bosofa))))))));
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });



                if (player.getMedia() == null) return;
                String currentUrl = player.getMedia().getUri().toString();

                for (int i = 0; i < channelAdapter.getCount(); i++) {

                    if (channelAdapter.getItem(i).getUrl().equals(currentUrl)) {

                        if (i > 0) {
                            final ProgressDialog dialog = new ProgressDialog(ActivityHome.this, R.style.AppTheme_Dark_Dialog);
                            dialog.setIndeterminate(true);
                            dialog.setMessage("Loading...");
                            dialog.show();
                            player.stop();
                            player.release();
                            player = new MediaPlayer(AppContextHolder.getLibVlc());
                            final IVLCVout vlcVout = player.getVLCVout();
                            vlcVout.detachViews();
                            vlcVout.setVideoView(videoSurface);
                            vlcVout.attachViews();
                            videoSurface.setKeepScreenOn(true);
                            final int position = i;
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {

                                            // Index 0 was excluded above, so position-1 stays at 0
                                            // or above.
                                            playUrl(channelAdapter.getItem(position-1).getUrl());
                                            dialog.dismiss();
                                        }
                                    }, 1000);

                        } else {
                            Toast.makeText(ActivityHome.this, "list terminer", Toast.LENGTH_LONG).show();
                        }


                    }
                }
            }
        });
        // Same toggle as the big play/pause button, and it updates both icons too.
        smallPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.isPlaying()) {
                    player.pause();
                    playPauseButton.setImageResource(R.drawable.selector_xml_btn_play);
                    smallPlayPauseButton.setImageResource(R.drawable.selector_xml_btn_play);
                } else {
                    player.play();
                    playPauseButton.setImageResource(R.drawable.selector_xml_btn_pause);
                    smallPlayPauseButton.setImageResource(R.drawable.selector_xml_btn_pause);
                }
            }
        });
        // Lowers the device's music stream by one step and shows the system volume panel; the
        // player's own volume is not touched.
        volumeDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
            }
        });
        volumeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
            }
        });
        // Opens the login screen and finishes this one; the saved preferences are not changed
        // here.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd = new InterstitialAd(ActivityHome.this);
                interstitialAd.setAdUnitId(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.prepare(getString(R.string.bosofa))))))));
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                Intent intent = new Intent(ActivityHome.this, ActivityLogin.class);
                startActivity(intent);
                finish();


            }
        });

        // Tapping the video shows or hides the control bar.
        videoSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlLayout.getVisibility() == View.GONE) {
                    controlLayout.setVisibility(View.VISIBLE);
                } else {
                    controlLayout.setVisibility(View.GONE);
                }
            }
        });



    }

    /**
     * The progress loop is removed before the player is touched, so it stops even if stopping or
     * releasing the player throws.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            progressHandler.removeCallbacks(progressUpdater);
            player.stop();
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the playlist on a background thread and parses it into Channel objects;
     * onPostExecute hands the result to the activity on the main thread.
     */
    private class PlaylistLoadTask extends AsyncTask<String, Void, ArrayList<Channel>> {

        /**
         * Parses the text after "#EXTINF:". For -1 tvg-logo="l.png" group-title="News",Channel One
         * the result is title "Channel One", tvg-logo "l.png" and group-title "News"; "-1" has no
         * '=' and is dropped. The title is only the text between the first and second comma, and a
         * comma inside a quoted value also splits the line. Empty input returns an empty map.
         */
        private HashMap<String, String> parseExtInfAttributes(String line) {
            HashMap<String, String> data = null;
            try {
                data = new HashMap<>();
                String[] lineSegs = line.split("[,]");
                // With fewer than two segments, such as empty input, no title and no attributes
                // are stored.
                if (lineSegs.length >= 2) {
                    String attrsPart = lineSegs[0].trim();
                    String titlePart = lineSegs[1].trim();
                    data.put("title", titlePart);


                    StringBuilder sbKey = new StringBuilder();
                    StringBuilder sbVal = new StringBuilder();
                    boolean hasStarted = false;
                    boolean dualQuoted = false;

                    // Character scanner: a space outside quotes ends a key=value pair, quotes
                    // switch the quoted state and are not kept, '=' switches from key to value,
                    // and everything else is appended to the current side.
                    for (int i = 0; i < attrsPart.length(); i++) {
                        char c = attrsPart.charAt(i);
                        // A pair is stored only when '=' was seen and both sides are non-empty, so
                        // bare tokens such as "-1" are skipped.
                        if (c == ' ' && !dualQuoted) {
                            if (sbKey.length() > 0 && sbVal.length() > 0 && hasStarted)
                                data.put(sbKey.toString(), sbVal.toString());
                            hasStarted = false;

                            sbKey = new StringBuilder();
                            sbVal = new StringBuilder();
                        } else if (c == '\"') {
                            if (!dualQuoted) {
                                dualQuoted = true;
                            } else dualQuoted = false;
                        } else if (c == '=') {
                            // A second '=' inside a value is dropped, so url=a=b yields the value
                            // "ab".
                            hasStarted = true;
                        } else {
                            if (hasStarted) sbVal.append(c);
                            else sbKey.append(c);
                        }
                    }

                    // The last pair has no trailing space to end it, so it is stored here.
                    if (hasStarted && (sbKey.length() > 0 && sbVal.length() > 0)) {
                        data.put(sbKey.toString(), sbVal.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The map is created before any parsing step can throw, so callers get a map rather
            // than null.
            return data;
        }

        /**
         * First finds the "#EXTM3U" header line, ignoring case and skipping anything before it;
         * without a header the result stays null. After the header, each "#EXTINF:" line is kept
         * and applied to the next URL line.
         */
        @Override
        protected ArrayList<Channel> doInBackground(final String... params) {

            ArrayList<Channel> playlist = null;
            HttpURLConnection connLocal = null;
            try {
                connLocal= (HttpURLConnection) new URL(params[0]).openConnection();
                connLocal.connect();
                InputStream in = connLocal.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line = "";
                boolean isValidPlaylist = false;
                String fileSignature = "#EXTM3U";
                while (!isValidPlaylist && (line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.toLowerCase().startsWith(fileSignature.toLowerCase())) {
                        playlist = new ArrayList<>();
                        isValidPlaylist = true;
                        break;
                    }
                }


                String extInf = "#EXTINF:";
                String extInfLine = "";
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (isValidPlaylist) {

                        // The length check skips a bare "#EXTINF:" tag. When several tags come
                        // before one URL, the last one wins.
                        if (line.toLowerCase().startsWith(extInf.toLowerCase()) && line.length() > extInf.length()) {
                            extInfLine = line.substring(extInf.length()).trim();
                            continue;
                        }

                        // Any non-comment line longer than five characters counts as a stream URL,
                        // so blank and very short lines are skipped.
                        if (!(line.startsWith("#")) && line.trim().length() > 5) {
                            Channel channel = new Channel();
                            channel.setUrl(line);

                            // Uses the most recent EXTINF text; since it is reset after each
                            // channel, a URL with no EXTINF of its own gets an empty map and no
                            // title.
                            HashMap<String, String> data =
                                    parseExtInfAttributes(extInfLine);

                            if (data.containsKey("title")) {
                                channel.setTitle(data.get("title"));
                            }

                            if (data.containsKey("logo")) {
                                channel.setLogo(data.get("logo"));
                            } else if (data.containsKey("tvg-logo")) {
                                channel.setLogo(data.get("tvg-logo"));
                            }

                            if (data.containsKey("group-title")) {
                                channel.setGroup(data.get("group-title"));
                            }
                            if (data.containsKey("mime-type")) {
                                channel.setMimeType(data.get("mime-type"));
                            }

                            playlist.add(channel);
                            extInfLine = "";
                        }

                    }
                }
                reader.close();
            } catch (Exception e) {
                // Any read or parse failure throws away the channels parsed so far and returns
                // null.
                playlist = null;
            } finally {
                // Runs on success and on failure, so the connection is released either way.
                if (connLocal != null) connLocal.disconnect();
            }
            return playlist;
        }

        /**
         * Runs on the main thread. A null or empty result makes get(0) throw, and that shows the
         * "Could not Playe URL" toast.
         */
        @Override
        protected void onPostExecute(ArrayList<Channel> data) {
            super.onPostExecute(data);
            channels = data;
            populateGroups(channels);
            try {
                // Starts the first channel of the full playlist, whatever the spinner shows.
                playUrl(channels.get(0).getUrl());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ActivityHome.this, "Could not Playe URL", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rebuilds channelAdapter from the full list for index 0, or otherwise from the channels whose
     * group equals the selected name exactly, with case mattering. A new adapter is made each time
     * and set on the list, and every selection also requests an interstitial.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(ActivityHome.this);
        interstitialAd.setAdUnitId(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.transform(TextTransform.prepare(getString(R.string.bosofa))))))));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });

        filteredChannels = new ArrayList<>();

        if (position == 0) {

            try {
                channelAdapter = new ChannelAdapter(ActivityHome.this, R.layout.list_ch, channels);
                channelAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String selectedCategory = groupSpinner.getSelectedItem().toString();
                for (final Channel channel : channels) {
                    // The selected spinner text is compared directly with each channel's
                    // group-title value.
                    if (channel.getGroup().equals(selectedCategory)) {
                        filteredChannels.add(channel);
                    }
                }
                channelAdapter = new ChannelAdapter(ActivityHome.this, R.layout.list_ch, filteredChannels);
                channelAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs even when building the adapter threw, in which case the previous adapter is set
        // again.
        channelListView.setAdapter(channelAdapter);

    }

    /**
     * Falls back to the full, unfiltered playlist.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        try {
            channelAdapter = new ChannelAdapter(ActivityHome.this, R.layout.list_ch, channels);
            channelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        channelListView.setAdapter(channelAdapter);
    }

    /**
     * Stops playback when the screen leaves the foreground; nothing restarts it on return until
     * play is pressed or a channel is picked.
     */
    @Override
    protected void onPause() {
        try{player.stop();}
        catch (Exception e){e.printStackTrace();}

        super.onPause();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Sticky immersive mode needs API 19 (KitKat). It is set again each time the window
        // regains focus because the system can show the bars again while focus is elsewhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
