/*
 * Drives the live-TV screen through a fresh Host per test: live writes the player setting ("med",
 * "vlc" or "exo"), logs in, opens the home screen's live menu and picks a column, after which keys
 * and clicks go to the top activity. A channel counts as played by the media player when its
 * VideoView holds the stream's path (plays), and by the other players when the server records a
 * request for it (reads). Midway the tests change the server's answers, ending products, sessions
 * or live streams, and check the toast or dialog the app shows; the @After method stops each
 * test's server.
 */
package com.galronor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.drarilin.lib.ForceApplication;
import com.galronor.activities.*;
import com.galronor.fragments.VLCFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live TV from the home screen's live menu with each player setting. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    /** Home with the player setting, then the live menu's column (0 News, 1 Sports). */
    Activity live(String player, int column) throws Exception {
        // A new Host per call, so each test starts with its own server and back stack.
        host = new Host();
        // Written before home, so the live screen finds the player setting when it opens.
        ForceApplication.getEditor().putString("player", player).commit();
        host.home().findViewById(R.id.tv_button).performClick();
        // The tv_button click leaves the menu as the application's latest popup; the first child
        // group of its content holds the columns, so column picks the entry by index.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(column).performClick();
        return host.run(1000);
    }

    /** Presses a key, then runs until the check holds (about 10 s at most), or 1 s without one. */
    void key(int code, java.util.function.BooleanSupplier check) throws Exception {
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // until gives up silently after 100 rounds, 10 s of looper time, so each caller asserts
        // the same condition afterwards.
        if (check == null) host.run(1000);
        else until(check);
    }

    void until(java.util.function.BooleanSupplier check) throws Exception {
        for (int i = 0; i < 100 && !check.getAsBoolean(); i++) host.run(100);
    }

    static String text(Activity a) {
        return Host.text(a.getWindow().getDecorView());
    }

    String path(Activity a) {
        // The path the app last gave the VideoView; before any it is null, which no stream string
        // equals.
        return shadowOf((VideoView) a.findViewById(R.id.videoView)).getVideoPath();
    }

    /**
     * The media player's path for a P2P channel starts with this fixed local prefix and is only
     * compared as text, while the HTTP channel's path uses the server's own base URL.
     */
    static final String P2P = "http://127.0.0.1:8088/";

    /** Presses the key, and the screen's VideoView is given the stream. */
    void plays(int code, String stream) throws Exception {
        Activity a = host.top();
        key(code, () -> stream.equals(path(a)));
        // The latest toast and the screen's text lead the failure message, so a failed zap shows
        // what the app said.
        assertEquals(ShadowToast.getTextOfLatestToast() + text(a), stream, path(a));
    }

    @Test
    public void mediaPlayerListsPlaysZapsAndExits() throws Exception {
        Activity a = live("med", 0);
        assertTrue(text(a), text(a).contains("News | Regional | 001 | Galronor News | 002 | Regional One"));
        // Each Down moves the selection one row and plays that channel; Left switches to the
        // Sports column, whose first channel plays.
        plays(KeyEvent.KEYCODE_DPAD_DOWN, P2P + "c4a7e1f0b2d34c1e9a10.ts");
        plays(KeyEvent.KEYCODE_DPAD_DOWN, P2P + "5e0b9d2a7c6f41b3a822.ts");
        plays(KeyEvent.KEYCODE_DPAD_LEFT, P2P + "9f3d2c1b0a8e47d6b513.ts");
        assertTrue(text(a), text(a).contains("Sports | 001 | Sport Arena | 002 | Arena Extra"));
        plays(KeyEvent.KEYCODE_DPAD_DOWN, host.server.getBaseUrl() + "/stream/arena-extra.ts");
        // A click on the playing channel: full screen with the controller; Up zaps there, Back returns.
        ListView list = a.findViewById(R.id.ch_list);
        // A click on the row that is already playing (position 1, Arena Extra) opens full screen
        // rather than starting a new stream.
        list.performItemClick(list.getSelectedView(), 1, 1);
        PopupWindow controller = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The header is GONE exactly while the video is full screen, which the following checks
        // use.
        assertEquals(View.GONE, a.findViewById(R.id.header).getVisibility());
        assertTrue(controller.isShowing());
        assertTrue(Host.text(controller.getContentView()), Host.text(controller.getContentView()).contains("Arena Extra"));
        plays(KeyEvent.KEYCODE_DPAD_UP, P2P + "9f3d2c1b0a8e47d6b513.ts");
        assertTrue(Host.text(controller.getContentView()), Host.text(controller.getContentView()).contains("Sport Arena"));
        key(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.header).getVisibility());
        // Back only left full screen: no exit dialog was raised.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        touchesToFullScreenAndBack(a, R.id.videoView);
        // Right to News and to Late night, which lists only its sub-folder; Left back to News, whose
        // sub-folder opens in a new screen, whose Back asks before it closes.
        key(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        key(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        // Exactly one visible row, the sub-folder, as the whole list text.
        assertEquals(" | Restricted late", Host.text(list));
        key(KeyEvent.KEYCODE_DPAD_LEFT, null);
        // Row 0 of News is the sub-folder row; its click starts a new activity, which Host.step
        // starts on the stack.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity sub = host.run(1000);
        assertTrue(text(sub), sub != a && text(sub).contains("City Channel"));
        key(KeyEvent.KEYCODE_BACK, null);
        assertEquals(a.getString(R.string.exit_dialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // OK finishes the sub-folder screen; step pops it and resumes a, which run returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSame(a, host.run(500));
        // Without a product /play says "not included"; without a session the login dialog comes.
        host.server.endProducts(Host.USER);
        String notIncluded = a.getString(R.string.not_included_in_package);
        key(KeyEvent.KEYCODE_DPAD_DOWN, () -> notIncluded.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(notIncluded, ShadowToast.getTextOfLatestToast());
        host.server.endSessions(Host.USER);
        // The check waits for the support-library AlertDialog, the type this screen's login dialog
        // has with the media player.
        key(KeyEvent.KEYCODE_DPAD_DOWN, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.no_login), ((TextView) login.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's OK leads to the account screen, waited for in real time.
        assertTrue(host.runUntil(AccountActivity.class, 3000) instanceof AccountActivity);
    }

    /** Presses the key, and the player (libVLC's, ExoPlayer's) reads the stream from the server. */
    void reads(int code, String stream) throws Exception {
        // Cleared first, so only requests made after this key can satisfy the check; the list
        // holds request paths in arrival order.
        host.server.streams.clear();
        key(code, () -> host.server.streams.contains(stream));
        assertTrue(ShadowToast.getTextOfLatestToast() + host.server.streams, host.server.streams.contains(stream));
    }

    @Test
    public void vlcPlayerPlaysZapsAfterTheStreamEndsAndAsksForLogin() throws Exception {
        Activity a = live("vlc", 0);
        assertTrue(text(a), text(a).contains("News | Regional | 001 | Galronor News | 002 | Regional One"));
        reads(KeyEvent.KEYCODE_DPAD_DOWN, "/p2p/c4a7e1f0b2d34c1e9a10.ts");
        host.server.endLiveStreams(); // the channel goes off the air: the next zap plays on
        // VLCFragment's player is reached statically; the ended stream must stop it before the
        // next zap is tested.
        until(() -> !VLCFragment.getMediaPlayer().isPlaying());
        assertFalse(VLCFragment.getMediaPlayer().isPlaying());
        reads(KeyEvent.KEYCODE_DPAD_DOWN, "/p2p/5e0b9d2a7c6f41b3a822.ts");
        reads(KeyEvent.KEYCODE_DPAD_LEFT, "/p2p/9f3d2c1b0a8e47d6b513.ts");
        reads(KeyEvent.KEYCODE_DPAD_DOWN, "/stream/arena-extra.ts");
        ListView list = a.findViewById(R.id.ch_list);
        list.performItemClick(list.getSelectedView(), 1, 1);
        host.run(1000); // the player's pause and play on the way to full screen
        assertEquals(View.GONE, a.findViewById(R.id.header).getVisibility());
        PopupWindow controller = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(Host.text(controller.getContentView()), controller.isShowing() && Host.text(controller.getContentView()).contains("Arena Extra"));
        reads(KeyEvent.KEYCODE_DPAD_UP, "/p2p/9f3d2c1b0a8e47d6b513.ts");
        assertTrue(Host.text(controller.getContentView()).contains("Sport Arena"));
        key(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.header).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With VLC the touch goes to frame_vlc, not to the VideoView.
        touchesToFullScreenAndBack(a, R.id.frame_vlc);
        // Right to News, then to Late night, which has no channels of its own: only its sub-folder.
        key(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        key(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        assertEquals(" | Restricted late", Host.text(list));
        key(KeyEvent.KEYCODE_DPAD_LEFT, null);
        // Back in News the selection is on the sub-folder row, so Down plays Galronor News again.
        reads(KeyEvent.KEYCODE_DPAD_DOWN, "/p2p/c4a7e1f0b2d34c1e9a10.ts");
        // Up onto the sub-folder row and open it over the playing channel: no link switch follows.
        key(KeyEvent.KEYCODE_DPAD_UP, null);
        list.performItemClick(list.getSelectedView(), 0, 0);
        // 40 rounds, 4 s of looper time, before the sub screen is checked.
        Activity sub = host.run(4000);
        assertTrue(text(sub), sub != a && text(sub).contains("City Channel"));
        key(KeyEvent.KEYCODE_BACK, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSame(a, host.run(500));
        // After OK on the sub screen a is on top again and Down replays the first channel.
        reads(KeyEvent.KEYCODE_DPAD_DOWN, "/p2p/c4a7e1f0b2d34c1e9a10.ts");
        // Back asks before it closes; Cancel stays. The session ends while the P2P channel plays: the
        // status polling brings the login dialog.
        key(KeyEvent.KEYCODE_BACK, null);
        assertEquals(a.getString(R.string.exit_dialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Cancel leaves the exit dialog without finishing the screen, which the later assertSame
        // checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.server.endSessions(Host.USER);
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(a.getString(R.string.no_login), message());
        assertSame(a, host.top());
        // Back and OK leave while Galronor News (two links) plays: no switch to its second link follows.
        key(KeyEvent.KEYCODE_BACK, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 4 s of looper time after OK; step pops the finishing screen, which destroys it.
        host.run(4000);
        assertTrue(a.isDestroyed());
    }

    /** A touch on the video goes full screen, and another returns to the list. */
    void touchesToFullScreenAndBack(Activity a, int video) throws Exception {
        // Two touches: the first must hide the header (full screen), the second show it again.
        for (int visibility : new int[] {View.GONE, View.VISIBLE}) {
            // Only an ACTION_DOWN at (1, 1) is sent, with no matching up event.
            a.findViewById(video).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            host.run(500);
            assertEquals(visibility, a.findViewById(R.id.header).getVisibility());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    static String message() {
        // Throws if no dialog was shown or it has no message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void vlcPlayerChecksTheSubscription() throws Exception {
        Activity a = live("vlc", 1); // Sports: its P2P channel plays first, then the HTTP one below it
        // An expired product: the check as the channel plays brings the no_subscription dialog.
        host.server.grantProduct(Host.USER, "3", System.currentTimeMillis() - 31 * 24 * 3600 * 1000L);
        reads(KeyEvent.KEYCODE_DPAD_DOWN, "/stream/arena-extra.ts");
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(a.getString(R.string.no_subscription), message());
        host.run(4000); // the check three seconds on
        // Kept so the wait below can tell the next no_subscription dialog from this one.
        Dialog expired = ShadowDialog.getLatestDialog();
        // Unpaid: the check five minutes on brings the dialog, and the player stops.
        host.server.endProducts(Host.USER);
        // Five minutes of looper clock in one step, so the five-minute check runs without real
        // waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
        until(() -> ShadowDialog.getLatestDialog() != expired);
        assertEquals(a.getString(R.string.no_subscription), message());
        assertFalse(VLCFragment.getMediaPlayer().isPlaying());
    }

    /** Sports with an ended product: Arena Extra (HTTP, no /play) starts, and the check then brings the dialog. */
    @Test
    public void mediaPlayerChecksTheSubscription() throws Exception {
        Activity a = live("med", 1);
        // Ended before the zap: Arena Extra, which needs no /play, must still start.
        host.server.endProducts(Host.USER);
        plays(KeyEvent.KEYCODE_DPAD_DOWN, host.server.getBaseUrl() + "/stream/arena-extra.ts");
        // The host's part, as ShadowVideoView plays nothing: the stream is ready and plays.
        VideoView video = a.findViewById(R.id.videoView);
        android.media.MediaPlayer stream = new android.media.MediaPlayer();
        stream.setDataSource(path(a));
        stream.prepare();
        video.start();
        // A MediaPlayer prepared on the same path is handed to the listener, since the shadow
        // never calls onPrepared itself.
        shadowOf(video).getOnPreparedListener().onPrepared(stream);
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(a.getString(R.string.no_subscription), message());
        assertFalse(video.isPlaying());
    }

    @Test
    public void exoPlayerChecksTheSubscription() throws Exception {
        Activity a = live("exo", 1);
        // Same expired grant as the VLC test, a time 31 days back.
        host.server.grantProduct(Host.USER, "3", System.currentTimeMillis() - 31 * 24 * 3600 * 1000L);
        ListView list = a.findViewById(R.id.ch_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(a.getString(R.string.no_subscription), message());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.runUntil(AccountActivity.class, 3000) instanceof AccountActivity);
    }

    @Test
    public void exoPlayerPlaysZapsAndReturns() throws Exception {
        Activity a = live("exo", 0);
        assertTrue(text(a), text(a).contains("News | Regional | 001 | Galronor News | 002 | Regional One"));
        ListView list = a.findViewById(R.id.ch_list);
        // A channel plays full screen: its P2P link until it goes off the air, then its HTTP link.
        host.server.streams.clear();
        // Row 1 of News is Galronor News (row 0 is the sub-folder); with ExoPlayer a click plays
        // it full screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        until(() -> host.server.streams.size() == 1);
        host.server.endLiveStreams();
        // The second request is the fall-back to the channel's HTTP link after its P2P stream
        // ended.
        until(() -> host.server.streams.size() == 2);
        assertEquals(java.util.Arrays.asList("/p2p/c4a7e1f0b2d34c1e9a10.ts", "/stream/galronor-news.ts"), host.server.streams);
        assertEquals(a.getString(R.string.change_server), ShadowToast.getTextOfLatestToast());
        // The channel list is hidden while the channel plays full screen.
        assertEquals(View.GONE, a.findViewById(R.id.list_channel_lay).getVisibility());
        reads(KeyEvent.KEYCODE_DPAD_DOWN, "/p2p/5e0b9d2a7c6f41b3a822.ts");
        assertTrue(text(a), text(a).contains("Regional One"));
        key(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_channel_lay).getVisibility());
        // The sub-folder opens in a new screen; Back returns.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity sub = host.run(1000);
        assertTrue(text(sub), sub != a && text(sub).contains("Regional | 001 | City Channel"));
        // Back ends the wait once step has popped the sub screen and a is on top.
        key(KeyEvent.KEYCODE_BACK, () -> host.top() == a);
        // Without a product: "not included"; without a session: the login message.
        host.server.endProducts(Host.USER);
        // Row 2, Regional One, now refused by /play.
        list.performItemClick(list.getChildAt(2), 2, 2);
        until(() -> a.getString(R.string.not_included_in_package).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getString(R.string.not_included_in_package), ShadowToast.getTextOfLatestToast());
        host.server.endSessions(Host.USER);
        // With ExoPlayer the login message comes as a toast, not a dialog.
        key(KeyEvent.KEYCODE_DPAD_UP, () -> a.getString(R.string.no_login).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
    }

    /** A row that showed a channel without an image, handed back (as the list recycles rows) for one with an image, shows its logo. */
    @Test
    public void aRecycledRowShowsTheLogoOfAChannelWithAnImage() throws Exception {
        // Built so the @After method has a server to stop; no screen of the app is started.
        host = new Host();
        com.drarilin.lib.entity.Channel bare = new com.drarilin.lib.entity.Channel(), logo = new com.drarilin.lib.entity.Channel();
        bare.setChannelName("Radio One");
        logo.setChannelName("Galronor News");
        logo.setChannelImg("/images/live/101.png");
        Activity a = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        com.galronor.adaptors.LiveArrayAdapter adapter = new com.galronor.adaptors.LiveArrayAdapter(a, java.util.Arrays.asList(bare, logo, logo));
        // A fresh row for a channel without an image keeps its logo INVISIBLE.
        View row = adapter.getView(0, null, null);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.ch_list_logo).getVisibility());
        assertSame(row, adapter.getView(2, row, null)); // positions 0 and 2 share a layout
        assertEquals(View.VISIBLE, row.findViewById(R.id.ch_list_logo).getVisibility());
    }

    @Test
    public void epgOfTheSelectedChannelWithItsDescription() throws Exception {
        Activity a = live("med", 0);
        ListView epg = a.findViewById(R.id.epg_list);
        key(KeyEvent.KEYCODE_DPAD_DOWN, () -> epg.getCount() > 0);
        // \d\d:\d\d matches any start time, so the rows can be checked whatever the clock says; .*
        // allows rows after Morning Briefing.
        assertTrue(Host.text(epg), Host.text(epg).matches(" \\| \\d\\d:\\d\\d \\| Night News \\| Headlines through the night.  News \\| \\d\\d:\\d\\d \\| Morning Briefing.*"));
        View row = epg.getChildAt(1);
        epg.performItemClick(row, 1, 1);
        // A click on an EPG row selects its description view.
        assertTrue(row.findViewById(R.id.description).isSelected());
        // A channel without an EPG: "No epg".
        key(KeyEvent.KEYCODE_DPAD_LEFT, null);
        // Left to Sports and Down to a channel with no EPG; the list then shows the No epg text
        // twice.
        key(KeyEvent.KEYCODE_DPAD_DOWN, () -> Host.text(epg).contains("No epg"));
        assertTrue(Host.text(epg), Host.text(epg).contains(" | No epg | No epg"));
    }
}
