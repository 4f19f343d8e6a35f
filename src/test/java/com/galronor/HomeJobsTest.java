/*
 * Robolectric tests that drive the launcher's home screen through its buttons and popup menus, the
 * parental PIN prompt, the app lists, the recordings picker and the network broadcasts. Most tests
 * start the screen with host.home(), press a button and optionally a popup item through click or
 * open, let the main looper run, then read the next started intent from the shadow application.
 * Apps exist only once install has put them in the shadow package manager, so tests call it before
 * the home screen is built when the screen must list them. Screen content is compared as Host.text
 * strings, which join the visible texts with a leading " | " before each.
 */
package com.galronor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galronor.activities.*;
import com.galronor.application.TvApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import java.util.List;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** The home screen's menus, the parental PIN, apps, recordings, network receivers. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own Host and never
     * shares screens with another test.
     */
    private final Host host;
    /**
     * The shadow of this application is shared state across the helpers below: started intents,
     * broadcasts, popups and the package manager are all read from it.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    public HomeJobsTest() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        // Runs after every test, pass or fail, so the Host built for that test is stopped before
        // the next instance builds its own.
        host.stop();
    }

    @Test
    public void homeMenusOpenWhatTheyNameClockShowsAndLanguageSwitches() throws Exception {
        // Installed before the home is built so that the Google Play item and the settings button
        // below have packages to open.
        install("com.android.settings", "Settings");
        install("com.android.vending", "Play Store");
        Activity home = host.home();
        Calendar now = Calendar.getInstance();
        String screen = Host.text(home.getWindow().getDecorView());
        // The header must start with the clock, weekday, day of month, month and year, each cell
        // between " | ", in English before the language switch.
        assertTrue(screen, screen.matches(" \\| \\d\\d:\\d\\d \\| " + now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH)
                + " \\| \\d+ \\| " + now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " \\| " + now.get(Calendar.YEAR) + " .*"));

        // The Films item of the film menu opens the movie screen with ch_id 10; the default 0 in
        // getIntExtra makes a missing extra fail.
        Intent i = open(home, R.id.vod_button, "Films");
        assertEquals(MovieActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(10, i.getIntExtra("ch_id", 0));
        assertEquals(CatchupP2pActivity.class.getName(), open(home, R.id.catch_button, null).getComponent().getClassName());
        assertEquals(AccountActivity.class.getName(), open(home, R.id.account_button, null).getComponent().getClassName());
        assertEquals(ConfigActivity.class.getName(), open(home, R.id.app_settings_button, null).getComponent().getClassName());
        // The Other item of the apps menu opens the app list with app_type 4, again with 0 as the
        // missing-extra default.
        i = open(home, R.id.apps_button, "Other");
        assertEquals(ApplicationActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(4, i.getIntExtra("app_type", 0));
        assertEquals("com.android.vending", open(home, R.id.apps_button, "Google Play").getComponent().getPackageName());
        assertEquals("com.android.settings", open(home, R.id.settings_button, null).getComponent().getPackageName());
        // With activity checks off, the intent is recorded even though no store is installed to
        // handle it.
        assertEquals("market://details?id=com.android.browser", open(home, R.id.internet_button, null).getDataString());
        shadowOf(app).checkActivities(true); // no browser and no store: nothing opens, the home stays
        // Passing here also proves the home catches the failed start, because an uncaught
        // exception would end the test.
        assertNull(open(home, R.id.internet_button, null));
        // Checks are switched off again so later opens record intents without needing a resolvable
        // target.
        shadowOf(app).checkActivities(false);

        open(home, R.id.button_language, "French");
        // The language switch replaces the screen, so the new top activity is read rather than the
        // old reference.
        home = host.top();
        screen = Host.text(home.getWindow().getDecorView());
        assertEquals("fr", Locale.getDefault().getLanguage());
        // After the switch the month is shown in French, and the language button reads French.
        assertTrue(screen, screen.contains("| " + now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.FRENCH) + " |")
                && screen.contains("| Language: French |"));
    }

    /** The clock and the weather refresh while they are in a window: the screen the language switch replaces stops them. */
    @Test
    public void clockAndWeatherStopWithTheScreenTheyLeaveAndStartAgainWhenBack() throws Exception {
        Activity home = host.home();
        // The old header is kept so its views can be checked after their screen has been replaced.
        ViewGroup old = header(home);
        open(home, R.id.button_language, "French");
        ViewGroup now = header(host.top());
        assertNotSame(old, now);
        // Each of the two header views must have stopped in the old screen and be refreshing in
        // the new one; the class name in the message shows which one failed.
        for (int i = 0; i < 2; i++)
            assertEquals(old.getChildAt(i).getClass().getSimpleName(), "false true", refreshing(old.getChildAt(i)) + " " + refreshing(now.getChildAt(i)));
        ViewGroup root = (ViewGroup) now.getParent();
        // Detaching the header from the window must stop both refresh chains.
        root.removeView(now);
        assertEquals("false false", refreshing(now.getChildAt(0)) + " " + refreshing(now.getChildAt(1)));
        // Re-added at index 0 so header() would still find it; attaching must restart both chains.
        root.addView(now, 0);
        assertEquals("true true", refreshing(now.getChildAt(0)) + " " + refreshing(now.getChildAt(1)));
    }

    /** The home screen's top row: the clock (DateView), then the weather (WeatherView). */
    private static ViewGroup header(Activity home) {
        // The header is the first child of the main menu's parent, so moving either view in the
        // layout breaks this lookup.
        return (ViewGroup) ((ViewGroup) home.findViewById(R.id.main_menu).getParent()).getChildAt(0);
    }

    /** Whether the view's redraw chain holds a next message. */
    private static boolean refreshing(View v) {
        // Reads the view's private field named handler by reflection and checks for messages with
        // what 0; renaming that field breaks this helper.
        return ((android.os.Handler) ReflectionHelpers.getField(v, "handler")).hasMessages(0);
    }

    @Test
    public void parentalPinGuardsRestrictedLiveFolders() throws Exception {
        Activity home = host.home();
        click(home, R.id.tv_button, "Late night");
        // The Late night folder of the live menu opens the live screen, which may take up to two
        // seconds to appear.
        Activity live = host.runUntil(LiveActivityMedia.class, 2000);
        ListView list = (ListView) live.findViewById(R.id.ch_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A wrong PIN leaves the prompt showing and raises the invalid password toast.
        assertFalse(pin("0000"));
        assertEquals(home.getString(R.string.invalid_pass), ShadowToast.getTextOfLatestToast());
        assertTrue(pin("1234"));
        // After the right PIN and 300 ms, the restricted folder's channel is listed.
        assertTrue(Host.text(host.run(300).getWindow().getDecorView()).contains("| Late Cinema |"));
    }

    @Test
    public void appsAreSortedListedAndLaunchedAndTheMediaMenuListsType3() throws Exception {
        install("com.netflix.mediaclient", "Netflix");
        install("com.facebook.katana", "Facebook");
        // External storage is reported mounted before the home is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = host.home();
        click(home, R.id.media_button, null);
        // The media popup lists Netflix alone, so Facebook, though installed, is not offered
        // there.
        assertEquals(" | Netflix", Host.text(shadowOf(app).getLatestPopupWindow().getContentView()));
        assertEquals("com.netflix.mediaclient", open(home, R.id.media_button, "Netflix").getComponent().getPackageName());

        click(home, R.id.apps_button, "Social");
        Activity apps = host.runUntil(ApplicationActivity.class, 1000);
        ListView list = (ListView) apps.findViewById(R.id.ch_list);
        // Each row reads label, package in parentheses, then version:versionName, which install
        // sets to 1.0.
        assertEquals(" | Facebook ( com.facebook.katana ) version:1.0", Host.text(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("com.facebook.katana", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void anAddedAppIsFiledUnderTheChosenCategoryAndARemovedOneIsDropped() throws Exception {
        Activity home = host.home();
        // Installed after the home exists, so the package arrives as a new addition rather than as
        // part of the starting list.
        install("com.example.game", "Example Game");
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        Activity chooser = host.runUntil(AppSelectedActivity.class, 1000);
        assertTrue(Host.text(chooser.getWindow().getDecorView()).startsWith(" | Example Game | Choose a category for this app | Games | Social"));
        ListView list = (ListView) chooser.findViewById(R.id.listview);
        // Luminance above 0.5 means the row text is light enough to read on the chooser's dark
        // background.
        assertTrue(Color.luminance(((TextView) list.getChildAt(0)).getCurrentTextColor()) > 0.5); // light on the dark screen
        // Picking the first row chooses Games, then the confirm button files the app under it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        chooser.findViewById(R.id.btn_sure).performClick();
        host.run(200);
        click(home, R.id.apps_button, "Games");
        assertTrue(Host.text(host.runUntil(ApplicationActivity.class, 1000).getWindow().getDecorView()).contains("| Example Game ( com.example.game ) version:1.0 |"));
        // Back closes the app list so the removal below starts from the home screen.
        host.top().findViewById(R.id.back).performClick();
        host.run(200);

        shadowOf(app.getPackageManager()).deletePackage("com.example.game");
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        host.run(200);
        // Its row is gone, so installed again it is offered the categories again.
        install("com.example.game", "Example Game");
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // A chooser that is not finishing shows the app was offered the categories again, not
        // filed under its old one.
        assertFalse(host.runUntil(AppSelectedActivity.class, 1000).isFinishing());
    }

    @Test
    public void aRecordingIsPickedAndHandedToThePlayerAndNoDriveGivesItsToast() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Recordings");
        folder.mkdirs();
        new File(folder, "news.mp4").createNewFile();
        // The text file must be left out: the dialog lists the folder path and news.mp4 only.
        new File(folder, "notes.txt").createNewFile();
        Activity home = host.home();
        click(home, R.id.recording_button, null);
        Activity dialog = host.runUntil(FileDialog.class, 1000);
        assertEquals(" | " + folder.getAbsolutePath() + " | news.mp4", Host.text(dialog.getWindow().getDecorView()));
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        List<MediaPlayer> played = new ArrayList<>();
        // Set before the player starts so every MediaPlayer it creates is collected.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> played.add(mp));
        assertTrue(host.runUntil(MoviePlayerActivity.class, 3000) instanceof MoviePlayerActivity);
        host.run(500);
        // The player plays the picked file.
        assertEquals(DataSource.toDataSource("file://" + folder + "/news.mp4"), shadowOf(played.get(played.size() - 1)).getDataSource());
        host.top().finish();
        host.run(200);

        File drive = new File(Environment.getExternalStorageDirectory(), "usb");
        // usb is created as a plain file, so the recording folder configured beneath it cannot
        // exist as a directory.
        drive.createNewFile();
        com.drarilin.lib.ForceApplication.getEditor().putString("where_to_record", drive + "/Recordings").commit();
        click(home, R.id.recording_button, null);
        assertEquals(home.getString(R.string.no_hdd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConnectivityChangeSendsTheNetworkBroadcasts() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "WIFI"); // as a device names it; Robolectric leaves it null
        // Broadcasts are queued until the main looper idles, which runs the receivers.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(Looper.getMainLooper()).idle();
        // A connected network gives UPDATENET with net 1 and NONETWORK with show_error false.
        assertEquals("[UPDATENET net=1, NONETWORK show_error=false]", sent());

        // With no active network and no Wi-Fi info, the same action must report net 0 and show the
        // error.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[UPDATENET net=0, NONETWORK show_error=true]", sent());
    }

    @Test
    public void aConnectivityChangeBeforeWifiHasAMacStillSendsTheNetworkBroadcasts() throws Exception {
        // Clears the stored MAC so the receiver has none on record.
        com.drarilin.lib.ForceApplication.getEditor().putString("wifi_mac", "").commit();
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(null); // Wi-Fi on, the platform has no MAC for it yet
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "WIFI");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver must still send both broadcasts when neither the stored nor the platform
        // MAC is available.
        assertEquals("[UPDATENET net=1, NONETWORK show_error=false]", sent());
    }

    @Test
    public void dPadRightOutOfTheLiveMenuOfAHomeWithoutFilmsMovesOnToMedia() throws Exception {
        install("com.netflix.mediaclient", "Netflix");
        // The first home fills the application's state; the film list is then cleared and a second
        // home is built from it.
        host.home();
        ((TvApplication) app).VodCloumnList = null; // the home built again without a film list
        Activity home = host.start(YakkaHome.class, null);
        // Without a film list the film button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.vod_button).getVisibility());
        click(home, R.id.tv_button, null);
        find(shadowOf(app).getLatestPopupWindow().getContentView(), "News")
                .dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        // Focus lands on the media button, passing over the hidden film button.
        assertTrue(home.findViewById(R.id.media_button).isFocused());
    }

    /** The app's own broadcasts since the last call, with their extras. */
    private String sent() {
        java.util.List<String> sent = new java.util.ArrayList<>();
        // Only actions starting with "com.galronor." are kept; substring(13) drops that prefix, so
        // "com.galronor.UPDATENET" with net 1 becomes "UPDATENET net=1".
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (i.getAction().startsWith("com.galronor."))
                sent.add(i.getAction().substring(13) + (i.hasExtra("net") ? " net=" + i.getIntExtra("net", -1) : " show_error=" + i.getBooleanExtra("show_error", false)));
        // Cleared so the next call sees only broadcasts sent after this one.
        shadowOf(app).clearBroadcastIntents();
        return sent.toString();
    }

    /** Robolectric registers manifest receivers by action alone, so a broadcast with data misses them: delivered as the system would. */
    private void deliver(Intent intent) {
        // Each matching receiver's onReceive runs at once on the calling thread, so its effects
        // are visible as soon as this returns.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(intent)) r.onReceive(app, intent);
    }

    /** Clicks the home button (and the popup item), lets the short delays pass, and gives the intent started. */
    private Intent open(Activity home, int button, String item) {
        // Returns the next started intent, or null when nothing was started.
        click(home, button, item);
        return opened(home);
    }

    private void click(Activity home, int button, String item) {
        home.findViewById(button).performClick();
        if (item != null)
            find(shadowOf(app).getLatestPopupWindow().getContentView(), item).performClick();
    }

    private Intent opened(Activity home) {
        // Advances the main looper 200 ms so the home's short delays before starting an activity
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The result is discarded; what is returned is the application's next started intent.
        shadowOf(home).getNextStartedActivityForResult();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Types the PIN into the prompt and presses OK; true when the prompt closed. */
    private static boolean pin(String pin) {
        // The PIN prompt must be the latest dialog shown.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(d.getWindow().getDecorView(), null)).setText(pin);
        // The prompt's OK button is pressed through the dialog.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return !d.isShowing();
    }

    /** The view under v showing the text, or the first EditText for null. */
    private static View find(View v, String text) {
        // Depth-first, parent before children, so the first match in child order wins; an EditText
        // is also a TextView, so it can match by text too.
        if (text == null ? v instanceof EditText : v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Installs an app with a launcher activity, as the box's package manager would list it. */
    private void install(String pkg, String label) {
        // versionName 1.0 is what the app list rows show after "version:".
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionName = "1.0";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(p);
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = pkg;
        r.activityInfo.name = pkg + ".Main";
        r.activityInfo.applicationInfo = p.applicationInfo;
        // Registering under MAIN with the LAUNCHER category makes the app appear in queries for
        // launchable apps, with an activity named after the package plus ".Main".
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), r);
    }

    // TvApplication: an app that is not installed, on a device without an app store.
    @Test
    public void startingAnAbsentAppWithoutAStoreOpensNothing() {
        // With checks on, starting an intent nobody handles fails, so the assertion shows that
        // neither the app nor a store page was started and no exception escaped.
        shadowOf(app).checkActivities(true);
        TvApplication.getApplication().startApplication("com.example.absent");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
