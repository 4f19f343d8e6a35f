/*
 * Starts the app's LoadActivity without a Host to check the server-code prompt and the loading
 * handler, and with a Host to check that a catalogue the app cannot parse ends each load in the
 * no_internet toast and an opened settings screen. That test builds a cut-down copy of the
 * server's data in a temporary folder, sets the stub.data property only while Host is built, then
 * counts settings intents through host.outside. At the end it stops the server and runs the live
 * and VOD tasks directly, recording every message code they send a main-looper handler.
 */
package com.galronor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.galronor.activities.LoadActivity;
import com.galronor.handlers.LoadingHandler;
import com.galronor.tasks.GetLiveAsyncTask;
import com.galronor.tasks.GetVodAsyncTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The app starts in its host on the server-code prompt; an empty code is refused; a catalogue that fails to load. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsOnCodePromptAndAsksAgainForAnEmptyCode() {
        LoadActivity activity = Robolectric.setupActivity(LoadActivity.class);
        // Runs the posted work that shows the prompt.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RuntimeEnvironment.getApplication() instanceof com.galronor.application.TvApplication);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.findViewById(R.id.userInput));

        // OK with the input still empty.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.code_empty), ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog is shown rather than the old one kept open, and its input is empty again.
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());
        assertEquals("", ((EditText) again.findViewById(R.id.userInput)).getText().toString());
    }

    @Test
    public void theLoadingScreenTakesThePromoRotationMessage() {
        LoadActivity activity = Robolectric.setupActivity(LoadActivity.class);
        // Read by reflection from a private field, so a rename of loadingHandler breaks this test.
        LoadingHandler handler = ReflectionHelpers.getField(activity, "loadingHandler");
        handler.sendEmptyMessage(LoadingHandler.MESSAGE_CHANGE);
        shadowOf(Looper.getMainLooper()).idle();
        // Passes as long as handling MESSAGE_CHANGE neither throws nor finishes the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCatalogueThatFailsToLoadEndsTheLoadingWithTheNoConnectionMessage() throws Exception {
        // The server's data with a film list cut short.
        Path data = tmp.newFolder("data").toPath();
        // Files.walk visits each directory before its files, so every folder exists in data before
        // files are copied into it; the root maps to data itself.
        try (var files = Files.walk(Paths.get("stubs/data"))) {
            for (Path f : (Iterable<Path>) files::iterator)
                Files.copy(f, data.resolve(Paths.get("stubs/data").relativize(f).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // Unterminated XML, so the film list cannot be parsed.
        Files.writeString(data.resolve("epg/vod.xml"), "<root><column id=\"10\" name=\"Films\"");
        System.setProperty("stub.data", data.toString());
        Host host;
        try {
            host = new Host();
        } finally {
            // Cleared even if the constructor throws, so later tests never see the copied data.
            System.clearProperty("stub.data");
        }
        try {
            String noInternet = RuntimeEnvironment.getApplication().getString(R.string.no_internet);
            host.server.grantProduct(Host.USER, "3");
            com.drarilin.lib.ForceApplication.getEditor().putString("server_code", "1234")
                    .putString("username", Host.USER).putString("password", Host.PASSWORD).commit();
            host.start(LoadActivity.class, null);
            assertEquals(noInternet, settingsOpened(host, 1));
            // the live list cut short too, from the next start
            Files.writeString(data.resolve("epg/live.xml"), "<root><column id=\"1\" name=\"News\"");
            ShadowToast.reset();
            // A second LoadActivity on top of the first; the toast was reset so the next assertion
            // sees only this load's toast.
            host.start(LoadActivity.class, null);
            assertEquals(noInternet, settingsOpened(host, 2));

            // the server gone: each list's request fails
            host.server.stop();
            // The server is stopped, so each task's request fails; the list gives the what values
            // in arrival order.
            assertEquals("[50, 11]", sent(new GetLiveAsyncTask(host.top(), record(), new ProgressBar(host.top()))));
            assertEquals("[101, 11]", sent(new GetVodAsyncTask(host.top(), record(), new ProgressBar(host.top()))));
        } finally {
            host.stop();
        }
    }

    /** Runs the loading until the settings were opened the given number of times; gives the latest toast. */
    private static String settingsOpened(Host host, int times) throws Exception {
        // Up to 20 s of real time; the exact count is asserted, so one settings intent too many
        // also fails.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && settings(host) < times) host.run(100);
        assertEquals(times, settings(host));
        return ShadowToast.getTextOfLatestToast();
    }

    private static long settings(Host host) {
        // Only ACTION_SETTINGS intents count among those the app sent outside.
        return host.outside.stream().filter(o -> Settings.ACTION_SETTINGS.equals(o.getAction())).count();
    }

    private final List<Integer> messages = new ArrayList<>();

    private Handler record() {
        // Cleared for each task, so one task's codes never mix into the next.
        messages.clear();
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
    }

    /** Runs the task and gives the messages it sent its handler within about 3 s. */
    private String sent(android.os.AsyncTask<String, Integer, Integer> task) throws Exception {
        task.execute();
        // Stops early once 11, the code both expected lists end with, has arrived; 30 rounds move
        // the looper 3 s while sleeping about 0.6 s of real time.
        for (int i = 0; i < 30 && !messages.contains(11); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return messages.toString();
    }
}
