/*
 * Sets up one run of the app under Robolectric: the constructor starts an OperatorServer, points
 * the ForceConstant URLs at it and fakes mounted storage, a connected Wi-Fi network and playable
 * media, so a Host must exist before any activity starts. start pushes screens onto a stack, then
 * run or runUntil move the looper clock forward in 100 ms rounds, each ending in step, which
 * starts in-app activities, records outside intents and pops finished screens with their results;
 * stop must follow each test.
 */
package com.galronor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarilin.lib.ForceConstant;
import com.drarilin.stub.OperatorServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayDeque;

/**
 * The host's part for tests and the start: the server stand-in with the fixed hosts pointed at it,
 * the media the host can play, and a back stack that starts the activities the app starts and
 * hands their results back, as a device would.
 */
public class Host {
    public final OperatorServer server;
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Kept at the same depth as stack: each entry is the intent that started the matching
     * activity, popped with it and handed to receiveResult so the result reaches the right
     * request.
     */
    private final ArrayDeque<Intent> intents = new ArrayDeque<>();

    public Host() throws Exception {
        server = new OperatorServer(0);
        server.start();
        ForceConstant.CODE_SERVER_URL = server.getCodeUrl();
        ForceConstant.VOD_SERVER_URL = server.getBaseUrl();
        ForceConstant.SUBTITLE_API_URL = server.getBaseUrl();
        // A TV box on Wi-Fi, its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Every data source the media player is given reports a duration of 60000 ms and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        if (!stack.isEmpty()) stack.peek().pause(); // the screen below is covered, as on a device
        stack.push(c);
        intents.push(c.getIntent());
        return c.setup().get();
    }

    public Activity top() {
        // With an empty stack peek gives null and this throws, so start must have run first.
        return stack.peek().get();
    }

    /** Runs the main looper for about ms milliseconds, letting network threads answer. */
    public Activity run(int ms) throws Exception {
        // Integer division sets the rounds: run(250) does two rounds, 200 ms of looper time, and
        // run(50) none; the 20 ms real sleep lets network threads post their answers.
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            step();
        }
        return top();
    }

    /** Runs until the activity on screen is of the given type, or ms milliseconds of real time passed. */
    public Activity runUntil(Class<? extends Activity> type, int ms) throws Exception {
        // Checks before each 100 ms round and returns top whatever it is, so callers must assert
        // the type themselves.
        long end = System.currentTimeMillis() + ms; // real time: the network threads run in it
        while (System.currentTimeMillis() < end && !type.isInstance(top())) run(100);
        return top();
    }

    /** The intents the app sent to other apps (a browser, a player, the settings), in order. */
    public final java.util.List<Intent> outside = new java.util.ArrayList<>();

    private void step() throws Exception {
        Activity top = top();
        // Robolectric logs each start in both lists: take it from both, so it starts once.
        Intent started = shadowOf(top.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        // A plain start is wrapped with request code -1; when a for-result start was found, the
        // plain entry taken above is dropped.
        if (next == null) next = asResult(started);
        // Only an explicit intent for this app's own package is started here; an implicit intent,
        // whose component is null, or one for another package goes to outside.
        if (next != null && next.intent.getComponent() != null
                && next.intent.getComponent().getPackageName().equals(top.getPackageName())) {
            // Started with the very intent the app sent; a class that is not an Activity makes
            // asSubclass throw.
            start(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent);
        } else if (next != null) {
            outside.add(next.intent);
        } else if (top.isFinishing() && stack.size() > 1) {
            ActivityController<? extends Activity> done = stack.pop();
            Intent request = intents.pop();
            ShadowActivity shadow = shadowOf(done.get());
            // Torn down before the screen below gets its result and resumes, the order a device
            // uses.
            done.pause().stop().destroy();
            shadowOf(top()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
            stack.peek().resume();
        }
    }

    private static ShadowActivity.IntentForResult asResult(Intent intent) {
        return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1, null);
    }

    /**
     * The way a returning user comes home: the server code and the credentials are stored, the
     * test grants the product (billing answers unpaid otherwise), and the app loads to YakkaHome.
     */
    public Activity home() throws Exception {
        server.grantProduct(USER, "3");
        com.drarilin.lib.ForceApplication.getEditor().putString("server_code", "1234")
                .putString("username", USER).putString("password", PASSWORD).commit();
        start(com.galronor.activities.LoadActivity.class, null);
        return runUntil(com.galronor.activities.YakkaHome.class, 20000);
    }

    public static final String USER = "demo@galronor.example", PASSWORD = "demo1234";

    /** The text of the visible views under v, each after " | ". */
    public static String text(View v) {
        StringBuilder text = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            text.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text.append(text(((ViewGroup) v).getChildAt(i)));
        return text.toString();
    }

    public void stop() {
        server.stop();
    }
}
