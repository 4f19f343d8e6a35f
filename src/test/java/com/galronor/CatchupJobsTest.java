/*
 * Drives the catch-up screens through Host: each level is a CatchupP2pActivity whose list rows are
 * clicked by position, and screens are compared by the joined visible text Host.text returns. The
 * first test walks categories, sublists and programmes, re-sorts them and plays each programme
 * with every player preference. The others point ForceConstant.CATCHUP_URL at a local HttpServer
 * or at a silent socket, to check answers without programmes and cancelling the loading. The
 * player preference and the catch-up URL are static state shared with the app, so each test sets
 * them before starting screens.
 */
package com.galronor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.galronor.activities.CatchupP2pActivity;
import com.drarilin.lib.ForceConstant;
import com.galronor.application.TvApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Catch-up from the home screen: three levels, the sort menu, Left, playing with each player setting. */
@RunWith(RobolectricTestRunner.class)
public class CatchupJobsTest {

    @Test
    public void browsesSortsAndPlaysAProgrammeWithEachPlayer() throws Exception {
        Host host = new Host();
        List<DataSource> media = new ArrayList<>();
        // Every data source given to the media player is recorded, and each reports a 500 ms
        // duration with no preparation delay, so a programme plays to its end within the runs
        // below.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            media.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        host.home().findViewById(R.id.catch_button).performClick();
        assertEquals(" | News | Sports | Back", screen(host.run(1500)));
        click(host.top(), 0);
        assertEquals(" | Galronor | Regional | Back", screen(host.run(1500)));
        click(host.top(), 0);
        Activity programmes = host.run(1500);
        // Yesterday's programmes (catchup.txt: 18:00 and 20:00 UTC) show their date, newest first.
        long day = 86400000L, yesterday = System.currentTimeMillis() / day * day - day;
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String late = " | " + date.format(new Date(yesterday + day / 24 * 20)) + " | Late Report", evening = " | " + date.format(new Date(yesterday + day / 24 * 18)) + " | Evening News";
        assertEquals(late + evening + " | Back | Sort", screen(programmes));

        programmes.findViewById(R.id.green).performClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) shadowOf(programmes.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals(" | Newest first | Oldest first | Title A-Z | Title Z-A | Channel A-Z | Channel Z-A", Host.text(menu));
        // Child 1 is "Oldest first", so the two programmes swap and Evening News comes first.
        menu.getChildAt(1).performClick();
        host.run(200);
        assertEquals(evening + late + " | Back | Sort", screen(programmes));

        // players[p] and screens[p] pair a preference value with the activity it must start.
        // streams and urls are indexed by row after the oldest-first sort: row 0 is the programme
        // with a film id, row 1 the one served over HTTP.
        String[] players = {"med", "vlc", "exo", "ext"}, screens = {".activities.MoviePlayerActivity", ".activities.MoviePlayerActivityVlc", ".activities.MoviePlayerActivityExo", ".activities.MoviePlayerActivityExtern"};
        String[] streams = {"1c9e4a7b2d6f40e3a85b.ts", "/galronor-news-late.ts"};
        String[] urls = {"http://127.0.0.1:8088/" + streams[0], host.server.getBaseUrl() + streams[1]};
        for (int p = 0; p < 4; p++) {
            TvApplication.getPreferences().edit().putString("player", players[p]).commit();
            for (int row = 0; row < 2; row++) {
                // Cleared before each click so the contains check below sees only the requests of
                // this play.
                host.server.streams.clear();
                click(programmes, row);
                assertEquals(screens[p], shadowOf(programmes.getApplication()).peekNextStartedActivity().getComponent().getShortClassName());
                host.run(200);
                if (p == 3) {
                    // The external player gets the programme's stream; its return closes the screen.
                    for (int k = 0; k < 50 && host.outside.isEmpty(); k++) host.run(100);
                    assertEquals(urls[row], host.outside.remove(0).getDataString());
                    press(host.top(), KeyEvent.KEYCODE_BACK);
                }
                // A finite stream plays to its end, and the player hands back to the programmes.
                assertSame(programmes, host.runUntil(CatchupP2pActivity.class, 5000));
                // For p == 0 the media player's own data source is checked. For p 1 and 2 the
                // check is on what reached the server: the film id is asked for under /p2p/, and
                // the HTTP programme under its own path.
                if (p == 0)
                    assertEquals(DataSource.toDataSource(urls[row]), media.get(media.size() - 1));
                else if (p < 3)
                    assertTrue(host.server.streams.contains(row == 0 ? "/p2p/" + streams[0] : streams[1]));
            }
        }
        // Left goes up one level, here from programmes back to sublists.
        press(programmes, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(" | Galronor | Regional | Back", screen(host.run(500)));
        press(host.top(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(" | News | Sports | Back", screen(host.run(500)));
        // A sublist whose name has spaces and "&" lists its programmes.
        click(host.top(), 1);
        assertEquals(" | Arena | Match & Talk | Back", screen(host.run(1500)));
        click(host.top(), 1);
        assertTrue(screen(host.run(1500)), screen(host.top()).endsWith(" | Post Match | Back | Sort"));
        host.stop();
    }

    @Test
    public void answersWithoutProgrammesEndTheLoadingWithAMessage() throws Exception {
        Host host = new Host();
        Activity home = host.home();
        String[] answer = new String[1];
        // Port 0 lets the system pick a free port. The handler reads answer[0] at request time, so
        // each case only changes the array slot before starting the screen.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] body = answer[0].getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        ForceConstant.CATCHUP_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/catchup/get2.php";
        // An error or no result at the sublist and programme levels, and an empty programme list.
        String error = home.getString(R.string.error);
        // Each case is {server answer, select_sublist extra, expected toast}. An empty sublist
        // asks at the sublist level, and a name asks at the programme level.
        String[][] cases = {{"{\"status\":\"error\"}", "", error}, {"{\"status\":\"ok\"}", "", error},
                {"{\"status\":\"error\"}", "Galronor", error}, {"{\"status\":\"ok\"}", "Galronor", error},
                {"{\"status\":\"ok\",\"result\":[]}", "Galronor", "No channels"}};
        for (String[] c : cases) {
            answer[0] = c[0];
            home.startActivity(new Intent(home, CatchupP2pActivity.class).putExtra("select_option", "1").putExtra("select_sublist", c[1]));
            // The screen must close itself and leave home on top; c[0] is the message shown on
            // failure.
            assertSame(c[0], home, host.run(1000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A programme without a start time is left out; the others list.
        answer[0] = "{\"status\":\"ok\",\"result\":[{\"title\":\"No Time\",\"file_name\":\"a.ts\"},"
                + "{\"start\":\"2020-01-02 18:00:00\",\"title\":\"Evening\",\"file_name\":\"b.ts\"},"
                + "{\"start\":\"2020-01-02 20:00:00\",\"title\":\"Late\",\"file_name\":\"c.ts\"}]}";
        home.startActivity(new Intent(home, CatchupP2pActivity.class).putExtra("select_option", "1").putExtra("select_sublist", "Galronor"));
        Activity programmes = host.run(1000);
        // The two timed programmes list newest first, and the untimed one is absent from the text.
        assertTrue(screen(programmes), screen(programmes).matches(" \\| [-0-9 :]+ \\| Late \\| [-0-9 :]+ \\| Evening \\| Back \\| Sort"));
        server.stop(0);
        host.stop();
    }

    @Test
    public void cancellingTheLoadingClosesTheScreenWithItsToast() throws Exception {
        Host host = new Host();
        Activity home = host.home();
        // The socket is bound but never accepted from, so the request connects and waits for an
        // answer that never comes; try-with-resources closes it after the checks.
        try (ServerSocket silent = new ServerSocket(0)) {
            // A catch-up server that takes the request and keeps the loading going.
            ForceConstant.CATCHUP_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/catchup/get2.php";
            home.findViewById(R.id.catch_button).performClick();
            Activity catchup = host.runUntil(CatchupP2pActivity.class, 2000);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Back on the loading dialog cancels it; the catch-up screen must then finish and show
            // its toast.
            press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_BACK);
            assertSame(home, host.run(500));
            assertTrue(catchup.isDestroyed());
            assertEquals(catchup.getString(R.string.canceled_catchup), ShadowToast.getTextOfLatestToast());
        }
        host.stop();
    }

    private static void click(Activity screen, int row) {
        // getChildAt(row) needs the row to be laid out as a child; row is passed as both position
        // and id.
        ListView list = screen.findViewById(R.id.ch_list);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static void press(Window.Callback target, int key) {
        // Down then up, as a remote sends them, so handlers acting on either event see a full
        // press.
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    private static String screen(Activity activity) {
        return Host.text(activity.getWindow().getDecorView());
    }
}
