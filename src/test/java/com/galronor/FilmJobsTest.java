/*
 * Runs the films part of the app through Host. folder and open walk the VOD menu to a column, a
 * film row and its details, and play sets the player preference before pressing Play. MediaPlayer
 * instances gather in players through a create listener, so the newest one is always last. The VLC
 * and Exo paths are checked through their fragments, the server's recorded requests and the
 * Playlist table. Static settings such as ForceConstant ports and paths and Build.VERSION.RELEASE
 * are swapped inside try/finally, so later tests see them restored.
 */
package com.galronor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.Link;
import com.drarilin.lib.tools.MD5;
import com.drarilin.lib.tools.Tools;
import com.galronor.activities.MovieActivity;
import com.galronor.activities.MovieDetailsActivityVlc;
import com.galronor.activities.MoviePlayerActivity;
import com.galronor.activities.MoviePlayerActivityExo;
import com.galronor.activities.MoviePlayerActivityExtern;
import com.galronor.activities.MoviePlayerActivityVlc;
import com.galronor.application.TvApplication;
import com.galronor.fragments.VLCFragmentDetail;
import com.galronor.fragments.VLCVodFragment;
import com.galronor.requests.ZipRequest;
import com.galronor.tools.BdDataSource;
import com.galronor.tools.BdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/** Films from the home screen's VOD menu, with each player setting. */
@RunWith(RobolectricTestRunner.class)
public class FilmJobsTest {
    /**
     * Made fresh in setUp and stopped in tearDown, so every test starts from a new host.
     */
    private Host h;
    /**
     * Every MediaPlayer the app creates, in creation order. Helpers read the last one as the
     * current player and clear the list when they must wait for a new one.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception {
        h = new Host();
        // The listener appends to this instance's list, so it is registered again for each test.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        // The Playlist database stays open across tests, as on a device across runs: a new box here.
        BdHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete(BdDataSource.CLEO_TABLE_NAME1, null, null);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void browsesAFolderToAFilmWithItsDetailsAndPreview() throws Exception {
        Activity films = folder("Films");
        assertEquals(" | Films | Action | Comedy", Host.text(films.getWindow().getDecorView()));
        Activity action = open(films, "Action");
        assertEquals(" | Action | The Northern Convoy | Harbour Lights", Host.text(action.getWindow().getDecorView()));
        // Gives the row images time to download, so the cached file checked below exists.
        h.run(1000);
        assertTrue(new File(Tools.SDPATH + "vod_img/11/1102.png").isFile());
        Activity details = open(action, "The Northern Convoy");
        assertTrue(details instanceof MovieDetailsActivityVlc);
        assertEquals(" | Play | The Northern Convoy | 2019  |  Action  |  104 min  |  Ingrid Halvorsen  |  Tor Berg, Maja Lind"
                + " | A convoy crosses the mountains in winter.", Host.text(details.getWindow().getDecorView()));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.pb_live).getVisibility()); // the preview played
    }

    /**
     * A cell rebound, as a scroll would, from an item whose image is still downloading to one whose
     * image is cached keeps the cached image when the earlier download comes: columns and films.
     */
    @Test
    public void aRecycledCellKeepsItsCachedImageWhenTheEarlierDownloadComes() throws Exception {
        Activity films = folder("Films");
        h.run(1000);
        Activity action = open(films, "Action");
        h.run(1000);
        rebindsOntoACachedImage(films, R.id.column_list, "vod_img/11/11.png"); // Action, then Comedy
        rebindsOntoACachedImage(action, R.id.movie_list, "vod_img/11/1101.png"); // The Northern Convoy, then Harbour Lights
    }

    /**
     * row is the list's view id. Position 0's image file is deleted, so binding it starts a
     * download; the same holder is then rebound at once to position 1, whose image is on disk.
     * After the download ends, the holder must still show position 1's drawable, not the late
     * image for position 0.
     */
    private void rebindsOntoACachedImage(Activity a, int row, String first) throws Exception {
        android.support.v7.widget.RecyclerView list = a.findViewById(row);
        android.support.v7.widget.RecyclerView.ViewHolder cell = list.findViewHolderForAdapterPosition(0);
        android.widget.ImageView image = (android.widget.ImageView) ((ViewGroup) cell.itemView).getChildAt(0);
        assertTrue(new File(Tools.SDPATH + first).delete()); // the first item's image is not cached: it downloads
        list.getAdapter().onBindViewHolder(cell, 0);
        list.getAdapter().onBindViewHolder(cell, 1);
        // Captured right after the second bind; assertSame compares identity, so any replacement
        // drawable fails it.
        android.graphics.drawable.Drawable cached = image.getDrawable();
        h.run(1000);
        assertTrue(new File(Tools.SDPATH + first).isFile()); // the download came
        assertSame(cached, image.getDrawable());
    }

    @Test
    public void mediaPlayerPlaysP2pAndHttpFilmsWithItsControlsToTheEnd() throws Exception {
        Activity p = play("med", "Action", "The Northern Convoy", MoviePlayerActivity.class);
        MediaPlayer mp = playing();
        DataSource p2p = DataSource.toDataSource("http://127.0.0.1:" + ForceConstant.ForceP2pPort + "/7d1e4b2a9c0f45e8b361.mp4");
        assertEquals(p2p, source());
        assertEquals(View.GONE, p.findViewById(R.id.vv2).getVisibility()); // its advert was seen already
        View c = controller(p);
        c.findViewById(R.id.play_button).performClick();
        // Position taken right after pausing; one second later it must be unchanged.
        int at = mp.getCurrentPosition();
        h.run(1000);
        // While paused, the button's label reads Play.
        assertEquals(" | Play", Host.text(c.findViewById(R.id.play_txt_button)));
        assertEquals(at, mp.getCurrentPosition());
        c.findViewById(R.id.play_button).performClick();
        c.findViewById(R.id.seekbar).requestFocus();
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT); // 1% of the minute each
        h.run(600);
        // The two seeks plus the playing time of the 600 ms run must reach at least at + 1200 ms.
        assertTrue(mp.getCurrentPosition() >= at + 1200);
        c.findViewById(R.id.bright_button).performClick();
        // One click on the brightness button sets the window's screenBrightness to 0.8, within
        // 0.01.
        assertEquals(0.8f, p.getWindow().getAttributes().screenBrightness, 0.01);
        c.findViewById(R.id.volume_button).performLongClick();
        assertEquals(0, ((AudioManager) p.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        // Stop, then the play/pause key starts the same P2P source again, read from the newest
        // player.
        c.findViewById(R.id.stop_button).performClick();
        key(p, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        h.run(500);
        assertEquals(p2p, source());
        assertTrue(players.get(players.size() - 1).isPlaying());
        key(p, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE); // each press of the remote's key toggles once
        assertFalse(players.get(players.size() - 1).isPlaying());
        key(p, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(players.get(players.size() - 1).isPlaying());

        // Back from the player asks to confirm leaving, and the positive button confirms it. Two
        // more backs reach the Films screen, where Comedy is opened.
        back();
        dialogButton(DialogInterface.BUTTON_POSITIVE); // stop watching
        back();
        back();
        Activity film = open(open(h.top(), "Comedy"), "The Quiet Neighbour");
        film.findViewById(R.id.play).performClick();
        p = h.runUntil(MoviePlayerActivity.class, 2000);
        h.run(500);
        assertEquals(DataSource.toDataSource(h.server.getBaseUrl() + "/stream/quiet-neighbour.mp4"), source());
        // Waits up to 62 s for the HTTP film to play to its end and for the player to hand back to
        // the details.
        assertSame(film, h.runUntil(MovieDetailsActivityVlc.class, 62000));
        // completed reads column 6 of the film's Playlist row as "true".
        assertTrue(completed(p, "1202"));
        // The product is past its end: /play says the P2P film is not included, and the player closes.
        h.server.grantProduct(Host.USER, "3", System.currentTimeMillis() - 31 * 24 * 3600 * 1000L);
        back();
        back();
        open(open(h.top(), "Action"), "The Northern Convoy").findViewById(R.id.play).performClick();
        p = h.runUntil(MoviePlayerActivity.class, 2000);
        h.runUntil(MovieDetailsActivityVlc.class, 5000);
        assertEquals(p.getString(R.string.not_included), ShadowToast.getTextOfLatestToast());
        // The toast and the finishing come from the refused /play answer; the details must be back
        // within 5 s.
        assertTrue(p.isFinishing());
    }

    /** The player of the setting plays a P2P film and an HTTP film to their ends; both are marked complete. */
    private Activity playsP2pAndHttpFilmsToTheEnd(String player, Class<? extends Activity> type) throws Exception {
        Activity p = play(player, "Action", "The Northern Convoy", type);
        assertTrue(type.isInstance(p));
        // The P2P film ends within 8 s and its player finishes.
        h.runUntil(MovieDetailsActivityVlc.class, 8000);
        assertTrue(p.isFinishing());
        assertTrue(completed(p, "1101"));
        back();
        back();
        // The same walk as in the media player test: back twice to Films, then Comedy.
        Activity film = open(open(h.top(), "Comedy"), "The Quiet Neighbour");
        film.findViewById(R.id.play).performClick();
        p = h.runUntil(type, 2000);
        assertSame(film, h.runUntil(MovieDetailsActivityVlc.class, 8000));
        assertTrue(completed(p, "1202"));
        // Returned with its details on top, so callers can press Play again with a changed key.
        return film;
    }

    @Test
    public void vlcPlayerPlaysP2pAndHttpFilmsToTheEndAndChecksTheSubscription() throws Exception {
        Activity film = playsP2pAndHttpFilmsToTheEnd("vlc", MoviePlayerActivityVlc.class);
        ((TvApplication) film.getApplication()).authorizedKey = "dropped"; // the server forgot the login
        film.findViewById(R.id.play).performClick();
        h.run(2000);
        // Under VLC the dropped key brings a subscription dialog offering Log in and OK.
        assertEquals(" | " + film.getString(R.string.no_subscription) + " | Log in | OK", Host.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
    }

    @Test
    public void exoPlayerPlaysP2pAndHttpFilmsToTheEndAndAsksForALoginWhenTheSessionIsGone() throws Exception {
        Activity film = playsP2pAndHttpFilmsToTheEnd("exo", MoviePlayerActivityExo.class);
        // Back to the Comedy column, where Two Left Skis is opened.
        back();
        ((TvApplication) film.getApplication()).authorizedKey = "dropped"; // the server forgot the login
        open(h.top(), "Two Left Skis").findViewById(R.id.play).performClick();
        h.run(2000);
        // Under Exo the same dropped key brings a login message with only OK.
        assertEquals(" | " + film.getString(R.string.no_login) + " | OK", Host.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
    }

    @Test
    public void externPlayerHandsP2pAndHttpFilmsToAnotherApp() throws Exception {
        Activity p = play("ext", "Action", "The Northern Convoy", MoviePlayerActivityExtern.class);
        // viewed waits for the startActivityForResult call and answers it as the other app would.
        Intent view = viewed(p);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The P2P film goes out as a URL on the local P2P port with its film id, not through the
        // server.
        assertEquals("http://127.0.0.1:" + ForceConstant.ForceP2pPort + "/7d1e4b2a9c0f45e8b361.mp4", view.getDataString());
        assertEquals("The Northern Convoy", view.getStringExtra("title"));
        h.runUntil(MovieDetailsActivityVlc.class, 1000); // back from the other app
        back();
        back();
        Activity film = open(open(h.top(), "Comedy"), "The Quiet Neighbour");
        film.findViewById(R.id.play).performClick();
        p = h.runUntil(MoviePlayerActivityExtern.class, 2000);
        view = viewed(p);
        // The HTTP film goes out with the server's own path.
        assertEquals(h.server.getBaseUrl() + "/stream/quiet-neighbour.mp4", view.getDataString());
        assertEquals("The Quiet Neighbour", view.getStringExtra("title"));
    }

    @Test
    public void subtitlesAreStyledDownloadedAndShownInTime() throws Exception {
        Activity p = play("med", "Action", "The Northern Convoy", MoviePlayerActivity.class);
        playing();
        // The subtitle button in the controls opens the style dialog; each arrow press moves its
        // setting one step.
        controller(p).findViewById(R.id.subt_button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.subtitle_arrow_right).performClick();
        d.findViewById(R.id.subtitle_arrow_right1).performClick();
        h.run(200);
        // The two presses leave TextSize at 52 and TextColorIndex at 11, and the caption turns
        // yellow at once.
        assertEquals(52, ForceApplication.getPreferences().getInt("TextSize", 0));
        assertEquals(11, ForceApplication.getPreferences().getInt("TextColorIndex", 0));
        TextView caption = p.findViewById(R.id.txtDisplay);
        assertEquals(Color.YELLOW, caption.getCurrentTextColor());
        d.findViewById(R.id.subtitles).performClick();
        h.run(200);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Russian, in its code page
        d.findViewById(R.id.sub_ok).performClick();
        String line = "Тогда у нас одна ночь, чтобы найти карту.";
        // Polls up to 40 × 250 ms = 10 s for the line timed to the current position.
        for (int i = 0; i < 40 && !line.equals(caption.getText().toString()); i++)
            h.run(250);
        assertEquals(line, caption.getText().toString());
        // The chosen language's file is downloaded and kept under subtitles/ before its lines
        // show.
        assertTrue(new File(Tools.SDPATH + "subtitles/tt9000101_ru.srt").isFile());
    }

    @Test
    public void resumesAFilmAndACatchupProgrammeWhereTheyWereLeft() throws Exception {
        ForceApplication.getEditor().putString("player", "med").commit(); // the catch-up's default is vlc
        Activity film = open(open(folder("Films"), "Action"), "The Northern Convoy");
        film.findViewById(R.id.play).performClick();
        // leave plays the started film for a while and returns its position; the same Play button
        // must then offer to resume from it.
        int at = leave();
        film.findViewById(R.id.play).performClick();
        resumed(at);
        h.home().findViewById(R.id.catch_button).performClick();
        // level / 2 gives rows 0, 0 and 1 for the three levels, and each level waits 1.5 s for its
        // list.
        for (int level = 0; level < 3; level++) {
            ListView list = h.run(1500).findViewById(R.id.ch_list);
            list.performItemClick(null, level / 2, 0); // News, Galronor, Evening News (P2P)
        }
        at = leave();
        ((ListView) h.top().findViewById(R.id.ch_list)).performItemClick(null, 1, 0);
        resumed(at);
    }

    @Test
    public void reportAProblemDialogOpensAndCloses() throws Exception {
        Activity p = play("med", "Action", "The Northern Convoy", MoviePlayerActivity.class);
        playing();
        // Each pass opens the report with the Menu key and closes it with one of its two buttons;
        // both must dismiss it.
        for (int button : new int[] {R.id.msgok, R.id.msgcancel}) {
            key(p, KeyEvent.KEYCODE_MENU);
            Dialog report = ShadowDialog.getLatestDialog();
            assertTrue(report.isShowing());
            assertEquals("The Northern Convoy", shadowOf(report).getTitle());
            ((RadioButton) ((ViewGroup) report.findViewById(R.id.radioSex)).getChildAt(1)).setChecked(true); // No sound
            report.findViewById(button).performClick();
            assertFalse(report.isShowing());
        }
    }

    @Test
    public void vlcFilmAndPreviewGoOnAndFitTheirVideoAfterAPauseAndResume() throws Exception {
        // A path that keeps streaming, so the player's time only grows while it plays.
        Activity details = longFilmDetails("/stream/city-channel.ts");
        ((TvApplication) details.getApplication()).dataSource.saveMovie("1299", "12", "The Long Night", "data", 20000, false);
        details.findViewById(R.id.play).performClick();
        Activity p = h.runUntil(MoviePlayerActivityVlc.class, 2000);
        dialogButton(DialogInterface.BUTTON_POSITIVE); // Go to Position
        h.run(2000);
        long at = VLCVodFragment.getMediaPlayer().getTime();
        // The positive answer seeks there, so the time is at least 20 s.
        assertTrue(at >= 20000);
        // The play/pause button, and the screen, pause and resume: the film goes on from where it was.
        View play = vlcController(p).findViewById(R.id.play_button);
        play.performClick();
        h.run(500);
        play.performClick();
        h.run(500);
        assertTrue(VLCVodFragment.getMediaPlayer().getTime() >= at);
        // Pause and resume go straight through a new Instrumentation, as the platform calls them
        // when the screen is covered.
        new Instrumentation().callActivityOnPause(p);
        new Instrumentation().callActivityOnResume(p);
        h.run(1000);
        assertTrue(VLCVodFragment.getMediaPlayer().getTime() >= at);
        // A new video layout (2.39:1) fits the surface into the screen's width.
        VLCVodFragment vlc = (VLCVodFragment) ((FragmentActivity) p).getSupportFragmentManager().findFragmentByTag(MoviePlayerActivityVlc.TAG_VLC);
        // Video and visible size 1280×536 with a 1:1 sample aspect, a ratio of about 2.388; a
        // frame 1000 wide, for example, gives a surface (int)(1000 / 2.388) = 418 tall.
        vlc.onNewLayout(VLCVodFragment.getMediaPlayer().getVLCVout(), 1280, 536, 1280, 536, 1, 1);
        int width = p.findViewById(R.id.layout_frame_vlc).getWidth();
        assertTrue(width > 0);
        assertEquals((int) (width / (1280f / 536f)), p.findViewById(R.id.surface).getLayoutParams().height);
        // Back on the details, covered by the player meanwhile: a new layout sizes the preview's surface.
        back();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertSame(details, h.top());
        // The preview fragment lives in the platform fragment manager, and the player's fragment
        // in the support one.
        VLCFragmentDetail preview = (VLCFragmentDetail) details.getFragmentManager().findFragmentById(R.id.preview);
        preview.onNewLayout(VLCFragmentDetail.getMediaPlayer().getVLCVout(), 1280, 536, 1280, 536, 1, 1);
        width = details.findViewById(R.id.preview).getMeasuredWidth();
        assertTrue(width > 0);
        // The preview's surface takes the preview frame's full measured width.
        assertEquals(width, details.findViewById(R.id.surface).getLayoutParams().width);
    }

    @Test
    public void vlcPlayerPausesAFilmOpenedAfterOneWasStopped() throws Exception {
        Activity details = longFilmDetails("/stream/city-channel.ts");
        details.findViewById(R.id.play).performClick();
        Activity p = h.runUntil(MoviePlayerActivityVlc.class, 2000);
        h.run(1000);
        // Stop, back and confirm leave one film stopped; the next film opened must still pause
        // from its play button.
        vlcController(p).findViewById(R.id.stop_button).performClick();
        back();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        details.findViewById(R.id.play).performClick();
        p = h.runUntil(MoviePlayerActivityVlc.class, 2000);
        dialogButton(DialogInterface.BUTTON_NEGATIVE); // Go to Position: no, from the start
        h.run(1000);
        // It plays first, so the click below must pause it and not start it.
        assertTrue(VLCVodFragment.getMediaPlayer().isPlaying());
        vlcController(p).findViewById(R.id.play_button).performClick();
        h.run(500);
        assertFalse(VLCVodFragment.getMediaPlayer().isPlaying());
    }

    @Test
    public void vlcSubtitleLanguagesBeforeTheFilmPlaysSayThereAreNone() throws Exception {
        Activity details = longFilmDetails("/films/the-long-night.mp4"); // not on the server: it never plays
        details.findViewById(R.id.play).performClick();
        Activity p = h.runUntil(MoviePlayerActivityVlc.class, 2000);
        h.run(500);
        View vlc = ((FragmentActivity) p).getSupportFragmentManager().findFragmentByTag(MoviePlayerActivityVlc.TAG_VLC).getView();
        // Focus on the VLC view so the F3 key reaches its handler.
        vlc.requestFocus();
        key(p, KeyEvent.KEYCODE_F3); // the subtitle key
        ShadowDialog.getLatestDialog().findViewById(R.id.subtitles).performClick();
        // With no tracks known, the list dialog shows only no_subtitle and an OK button.
        assertEquals(" | " + p.getString(R.string.no_subtitle) + " | " + p.getString(R.string.ok),
                Host.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
    }

    @Test
    public void mediaPlayerCoveredByAnotherScreenPausesAndGoesOnFromItsPlace() throws Exception {
        Activity p = play("med", "Action", "The Northern Convoy", MoviePlayerActivity.class);
        MediaPlayer mp = playing();
        h.run(1000);
        Instrumentation screens = ReflectionHelpers.getField(p, "mInstrumentation"); // as another screen comes over it and goes
        screens.callActivityOnPause(p);
        int at = mp.getCurrentPosition();
        assertTrue(at >= 1000);
        assertEquals(at, TvApplication.getPreferences().getInt("11011", 0)); // kept under the link's id
        h.run(1000);
        // While paused, the position does not move during the second run.
        assertEquals(at, mp.getCurrentPosition());
        screens.callActivityOnResume(p);
        // Resume alone does not start playing; the play button restarts it from at.
        controller(p).findViewById(R.id.play_button).performClick();
        h.run(1000);
        assertTrue(mp.isPlaying());
        assertTrue(mp.getCurrentPosition() >= at + 1000);
    }

    @Test
    public void mediaPlayerSubtitleKeyBeforeTheFilmIsReadyOffersNoSubtitles() throws Exception {
        String release = Build.VERSION.RELEASE;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "4.4.2"); // a box whose subtitle key opens the choices
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 5000)); // slow to start
        try {
            Activity p = play("med", "Action", "The Northern Convoy", MoviePlayerActivity.class);
            key(p, KeyEvent.KEYCODE_F3);
            ShadowDialog.getLatestDialog().findViewById(R.id.subtitles).performClick();
            assertEquals(p.getString(R.string.no_subtitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // Restored in finally, so a failed assertion still leaves the static field as it was
            // for later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", release);
        }
    }

    @Test
    public void exoControlsTappedWhileThereIsNoPlayerDoNothing() throws Exception {
        int port = ForceConstant.ForceP2pPort;
        ForceConstant.ForceP2pPort = 1; // the P2P client does not answer: no player is built
        try {
            Activity p = play("exo", "Action", "The Northern Convoy", MoviePlayerActivityExo.class);
            h.run(500);
            key(p, KeyEvent.KEYCODE_DPAD_CENTER); // the controls
            View c = controller(p);
            c.findViewById(R.id.subt_button).performClick();
            // With no player built, the subtitle button answers with the video_play toast; play
            // and stop must neither throw nor close the screen.
            assertEquals(p.getString(R.string.video_play), ShadowToast.getTextOfLatestToast());
            c.findViewById(R.id.play_button).performClick();
            c.findViewById(R.id.stop_button).performClick();
            assertSame(p, h.top());
        } finally {
            ForceConstant.ForceP2pPort = port;
        }
    }

    @Test
    public void exoStopKeyStopsEachNewFilm() throws Exception {
        Activity p = play("exo", "Action", "The Northern Convoy", MoviePlayerActivityExo.class);
        key(p, 248); // the remote's stop key
        Activity details = h.runUntil(MovieDetailsActivityVlc.class, 2000);
        assertTrue(p.isFinishing());
        details.findViewById(R.id.play).performClick();
        Activity next = h.runUntil(MoviePlayerActivityExo.class, 3000);
        // Each Play builds a new activity, and the stop key must act on the new one too.
        assertNotSame(p, next);
        key(next, 248);
        assertTrue(next.isFinishing());
    }

    @Test
    public void aFilmStartedOnItsSecondLinkPlaysThatLink() throws Exception {
        Activity details = open(open(folder("Films"), "Action"), "The Northern Convoy");
        // The film whose details are on screen; twoDirectLinks changes this object in place.
        Channel film = ((TvApplication) details.getApplication()).current_channel;
        twoDirectLinks(film);
        // current_link 1 picks the second link that twoDirectLinks appended.
        Intent start = new Intent(details, MoviePlayerActivity.class).putExtra("ch_id", film.getChannelId()).putExtra("current_link", 1);
        h.start(MoviePlayerActivity.class, start);
        // Polls up to 30 × 100 ms for the media player to be created.
        for (int i = 0; i < 30 && players.isEmpty(); i++)
            h.run(100);
        // The media player plays the second link's film id on the local P2P port.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:" + ForceConstant.ForceP2pPort + "/0a6f3c9e2b7d48c1e5f4.mp4"), source());
        h.server.streams.clear();
        // The same intent, aimed at Exo instead, must reach the server as a /p2p/ request for that
        // film id.
        h.start(MoviePlayerActivityExo.class, start.setClass(details, MoviePlayerActivityExo.class));
        for (int i = 0; i < 30 && h.server.streams.isEmpty(); i++)
            h.run(100);
        assertEquals("/p2p/0a6f3c9e2b7d48c1e5f4.mp4", h.server.streams.get(0));
    }

    @Test
    public void externAndExoPlayersCloseWithAMessageWhenTheyCannotAskForTheFilm() throws Exception {
        Activity details = open(open(folder("Films"), "Action"), "The Northern Convoy");
        String cms = ForceConstant.SERVER_PATH;
        ForceConstant.SERVER_PATH = "http://127.0.0.1:1/cms"; // the server is not reached
        try {
            // Each type is chosen through the player preference; both must return to the same
            // details within 5 s with server_error.
            for (Class<? extends Activity> type : List.of(MoviePlayerActivityExtern.class, MoviePlayerActivityExo.class)) {
                ForceApplication.getEditor().putString("player", type == MoviePlayerActivityExo.class ? "exo" : "ext").commit();
                details.findViewById(R.id.play).performClick();
                Activity p = h.runUntil(type, 2000);
                assertSame(details, h.runUntil(MovieDetailsActivityVlc.class, 5000));
                assertEquals(p.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Restored in finally, whatever the loop's assertions did.
            ForceConstant.SERVER_PATH = cms;
        }
        ForceApplication.getEditor().putString("player", "ext").commit();
        twoDirectLinks(((TvApplication) details.getApplication()).current_channel); // links that the other app's player asks nothing for
        details.findViewById(R.id.play).performClick();
        Activity p = h.runUntil(MoviePlayerActivityExtern.class, 2000);
        assertSame(details, h.runUntil(MovieDetailsActivityVlc.class, 2000));
        // With both links direct, the external player closes with no_video instead of
        // server_error.
        assertEquals(p.getString(R.string.no_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistRowsReadCompletedAsTrueOrFalse() {
        BdDataSource playlist = new BdDataSource(RuntimeEnvironment.getApplication());
        // The completed flag is stored as text: false reads back as "false" from column 6, and
        // updateMovieComplete writes "true".
        playlist.saveMovie("1101", "11", "The Northern Convoy", "data", 0, false);
        Cursor row = playlist.getMovie("1101");
        assertTrue(row.moveToFirst());
        assertEquals("false", row.getString(6));
        row.close();
        playlist.updateMovieComplete("1101", true);
        row = playlist.getMovie("1101");
        assertTrue(row.moveToFirst());
        assertEquals("true", row.getString(6));
        row.close();
    }

    @Test
    public void aGzipSubtitleIsSavedAsSrt() throws Exception {
        // Sets up Tools.SDPATH before the file is written under it.
        Tools.initSdcard();
        File gz = new File(Tools.SDPATH + "tt9000101-de.srt.gz");
        try (Writer w = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(gz)), "UTF-8")) {
            w.write("1\n00:00:01,000 --> 00:00:02,500\nGuten Abend.\n\n");
        }
        final String[] saved = new String[1];
        // A file URI, so the download reads the local gzip; the id and language name the saved
        // file.
        ZipRequest download = new ZipRequest(gz.toURI().toString(), "tt9000101", "de");
        download.setOnRegisterZipListener(new ZipRequest.OnRegisterZipListener() {
            public void onRegisterZipSuccess(String result) {
                saved[0] = result;
            }

            public void onRegisterZipFailed(String errorMessage) {
                saved[0] = "failed: " + errorMessage;
            }
        });
        download.startRequest();
        // Idles the main looper and sleeps in turns, up to 50 rounds, so both the background read
        // and the callback it posts to the main thread get to run.
        for (int i = 0; i < 50 && saved[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The .gz name becomes subtitles/<id>_<lang>.srt, and its text is stored unzipped.
        assertEquals(new File(Tools.SDPATH + "subtitles/tt9000101_de.srt").getAbsolutePath(), saved[0]);
        assertTrue(new String(Files.readAllBytes(new File(saved[0]).toPath()), "UTF-8").contains("Guten Abend."));
    }

    // --- helpers

    /**
     * The details of a film for the VLC player. The stand-in's films end at once, so this one's
     * preview and film are the server's path given: a live channel's stream goes on.
     */
    private Activity longFilmDetails(String path) throws Exception {
        ForceApplication.getEditor().putString("player", "vlc").commit();
        TvApplication app = (TvApplication) h.home().getApplication();
        Link link = new Link();
        // Server type "2" with an HTTP URL, unlike the direct type "1" set by twoDirectLinks.
        link.setServerType("2");
        link.setHttpurl(h.server.getBaseUrl() + path);
        Channel film = new Channel();
        film.setChannelId("1299");
        film.setChannelName("The Long Night");
        film.setChannelState("0");
        film.setPreview(h.server.getBaseUrl() + path);
        film.setLinks(new ArrayList<Link>(Arrays.asList(link)));
        // Set before the details start, so the details show this film.
        app.current_channel = film;
        Activity details = h.start(MovieDetailsActivityVlc.class, null);
        // Gives the preview time to start playing.
        h.run(500);
        return details;
    }

    /** The VLC player's controls, shown as a click on its picture shows them. */
    private View vlcController(Activity p) {
        ((FragmentActivity) p).getSupportFragmentManager().findFragmentByTag(MoviePlayerActivityVlc.TAG_VLC).getView().performClick();
        // controller returns the latest popup, so the click above must come first.
        return controller(p);
    }


    /** Home, its VOD menu and a column of it. */
    private Activity folder(String name) throws Exception {
        Activity home = h.home();
        home.findViewById(R.id.vod_button).performClick();
        // The VOD button opens a popup; clicking the named entry in it must open MovieActivity
        // within 2 s.
        find(shadowOf(home.getApplication()).getLatestPopupWindow().getContentView(), name).performClick();
        return h.runUntil(MovieActivity.class, 2000);
    }

    /** Clicks the image above a title in a row of the screen. */
    private Activity open(Activity a, String title) throws Exception {
        ((ViewGroup) find(a.getWindow().getDecorView(), title).getParent()).getChildAt(0).performClick();
        // Waits a fixed second, then requires a different top activity, so a click that started
        // nothing fails here.
        Activity next = h.run(1000);
        assertNotSame(a, next);
        return next;
    }

    /** The film played with the player setting, from Films, its folder and its details. */
    private Activity play(String player, String folder, String film, Class<? extends Activity> type) throws Exception {
        ForceApplication.getEditor().putString("player", player).commit();
        Activity details = open(open(folder("Films"), folder), film);
        // An empty advert file, with its MD5 saved in vod_advert_md5, makes the advert count as
        // seen, so Play goes straight to the film.
        File advert = new File(Tools.SDPATH + "avert.mp4");
        new FileOutputStream(advert).close();
        ForceApplication.getEditor().putString("vod_advert_md5", MD5.calculateMD5(advert)).commit();
        details.findViewById(R.id.play).performClick();
        // Waits up to 3 s for the player of the chosen type.
        return h.runUntil(type, 3000);
    }

    private void back() throws Exception {
        // Each back and each dialog click is followed by 500 ms, so the resulting screen or dialog
        // is in place.
        h.top().onBackPressed();
        h.run(500);
    }

    private void dialogButton(int which) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        h.run(500);
    }

    /** Plays the starting film a while and stops watching it; its position then. */
    private int leave() throws Exception {
        // Cleared so that playing waits for the player of this start, not an earlier one.
        players.clear();
        MediaPlayer mp = playing();
        // Three seconds of play give a position past zero to resume from.
        h.run(3000);
        int at = mp.getCurrentPosition();
        back();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        return at;
    }

    /** The film starts again, offers its position and goes there. */
    private void resumed(int at) throws Exception {
        players.clear();
        String offer = " | Go to Position | Cancel | OK";
        // Polls up to 50 × 100 ms for the resume dialog's exact text.
        for (int i = 0; i < 50 && !offer.equals(Host.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())); i++)
            h.run(100);
        assertEquals(offer, Host.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
        // Read before answering, because the positive button seeks this player.
        MediaPlayer mp = players.get(players.size() - 1);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mp.getCurrentPosition() >= at);
        // Leaves again, so the next step starts from the screen the film was opened from.
        back();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** The newest media player, once it plays. */
    private MediaPlayer playing() throws Exception {
        // Polls up to 50 × 100 ms until the newest player plays; if none was created, the get
        // below throws.
        for (int i = 0; i < 50 && (players.isEmpty() || !players.get(players.size() - 1).isPlaying()); i++)
            h.run(100);
        return players.get(players.size() - 1);
    }

    /** The film's link made a direct one (server type 1: no /play), and a second such link, to another film. */
    private static void twoDirectLinks(Channel film) {
        Link second = new Link();
        // Changes the link in place, so every later Play of this film in the test uses direct
        // links.
        film.getLinks().get(0).setServerType("1");
        second.setServerType("1");
        second.setLinkId("11021");
        second.setFilmId("0a6f3c9e2b7d48c1e5f4");
        second.setFilmFormat("mp4");
        film.getLinks().add(second);
    }

    private static boolean completed(Activity a, String film) {
        // Column 6 holds "true" or "false" as text; a missing row counts as not completed.
        Cursor row = ((TvApplication) a.getApplication()).dataSource.getMovie(film);
        return row.moveToFirst() && row.getString(6).equals("true");
    }

    private static void key(Activity a, int code) {
        // Down then up, so handlers acting on either event see one full press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The intent the player started for another app, once that app returned. */
    private Intent viewed(Activity p) throws Exception {
        // Waits for the startActivityForResult call, idling the main looper and sleeping 20 ms
        // each round.
        for (int i = 0; i < 50 && shadowOf(p).peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ShadowActivity.IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
        // Removes the same start from the application's queue too, so later peeks do not see it
        // again.
        shadowOf(p.getApplication()).getNextStartedActivity();
        // Answers with RESULT_OK and no data, as the other app's return would.
        shadowOf(p).receiveResult(started.intent, Activity.RESULT_OK, null);
        return started.intent;
    }

    private DataSource source() {
        // The data source of the newest player, the one playing now.
        return shadowOf(players.get(players.size() - 1)).getDataSource();
    }

    private static View controller(Activity a) {
        // The content of the latest popup window, which holds the player's controls.
        return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View find(View v, String text) {
        // Searches depth-first, children in order, for the first TextView whose text matches
        // exactly; it returns null if none does, so a caller's click would then throw.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
