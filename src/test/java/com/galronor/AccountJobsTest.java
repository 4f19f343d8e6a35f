/*
 * Drives the app's screens end to end under Robolectric, as a user would. Each test starts
 * activities through a fresh Host, types into fields and dialogs, and clicks views found by their
 * shown text. It lets the main looper run, then checks screen text, field errors, toasts, dialogs
 * and the intents the app starts. Tests steer the app between paths by changing the test server
 * through host.server (grantProduct, acceptCardCode) or by pointing static ForceConstant fields at
 * an unreachable address. The helpers read the top activity's decor view, so they only work after
 * a test has started an activity.
 */
package com.galronor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarilin.lib.ForceConstant;
import com.galronor.activities.*;
import com.galronor.application.TvApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** From the server code to the home screen, and the account screens, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Gives each test the top activity, the run and wait calls, and the test server that the app
     * talks to.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        // A new Host for every test; tearDown stops it again.
        host = new Host();
    }

    @After
    public void tearDown() {
        // Pairs with setUp, so every Host made is stopped even when the test fails.
        host.stop();
    }

    private Activity top() {
        return host.top();
    }

    private String screen() {
        // The tests compare this with texts joined by " | ", such as "Package | Premium | Price |
        // 14.99", so checks use contains on that joined form.
        return Host.text(top().getWindow().getDecorView());
    }

    private static String dialog() {
        // Yields "" when no dialog was shown or the latest one is dismissed, so a contains check
        // fails cleanly instead of throwing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? Host.text(d.getWindow().getDecorView()) : "";
    }

    /**
     * Presses OK on the newest dialog; it throws if that dialog is not an AlertDialog or has no
     * positive button.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static CharSequence error(int id, Activity a) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /** Clicks the view under root showing text. */
    private static boolean click(View root, String text) {
        // Depth-first search in child order, so the first view whose whole text equals the given
        // text wins; "|| true" counts a match as done even when performClick reports no click
        // listener.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root.performClick() || true;
        // The instanceof test in the condition makes the loop run zero times for a leaf view.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    private void click(String text) {
        // Fails with the searched text as the message when no view on the top screen shows it.
        assertTrue(text, click(top().getWindow().getDecorView(), text));
    }

    /** Clicks an item of the home screen's popup menu opened from the button labelled menu. */
    private void menu(String menu, String item) {
        click(menu);
        // Looks only in the latest popup window, so the item must belong to the popup the first
        // click just opened.
        assertTrue(item, click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item));
    }

    /** The next activity the app starts, taken before the host starts it (the main looper idles meanwhile). */
    private Intent started() throws Exception {
        // Polls up to 100 times; each round advances the looper 100 ms of simulated time and
        // sleeps 20 ms of real time so background work can post its start, giving up after about 2
        // s of real time.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The start is also queued on the top activity's shadow; taking it here leaves neither
        // queue holding it afterwards.
        shadowOf(top()).getNextStartedActivityForResult(); // the same start, kept from the host
        // Removes the start from the application's queue and returns it, or null if nothing
        // started within the polling limit.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Types the server code into the prompt on screen and presses OK. */
    private void code(String code) throws Exception {
        // Expects the newest dialog to be the server-code prompt holding R.id.userInput.
        type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.userInput, code);
        ok();
    }

    private void login(String user, String password) throws Exception {
        type(top().getWindow().getDecorView(), R.id.ed_email, user);
        type(top().getWindow().getDecorView(), R.id.ed_password, password);
        click("Log in");
        // 2500 ms lets the login request answer and the app react before the caller asserts.
        host.run(2500);
    }

    /** The first run up to the login screen: the server code, /serverlink, the MAC login that no account has. */
    private void toLogin() throws Exception {
        host.start(LoadActivity.class, null);
        // "1234" is the code the test server accepts; j2 shows "9999" being refused.
        code("1234");
        // runUntil hands back the activity it stopped on; the instanceof check fails if the login
        // screen did not open within 8000 ms.
        assertTrue(host.runUntil(YakkaLogin.class, 8000) instanceof YakkaLogin);
    }

    @Test
    public void j2ServerCode() throws Exception {
        host.start(LoadActivity.class, null);
        code("9999");
        // A refused code shows the "Invalid" toast and leaves the prompt up with its OK button.
        host.run(1500);
        assertEquals("Invalid", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().contains("OK"));
        // The code server out of reach: the system settings open from the application context.
        String codeUrl = ForceConstant.CODE_SERVER_URL;
        // Port 1 on the loopback address gets no answer, so the code lookup fails.
        ForceConstant.CODE_SERVER_URL = "http://127.0.0.1:1/i.php";
        code("1234");
        // On that failure the app opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
        // Back in the app, the stored code resolves and loading goes on to the login.
        ForceConstant.CODE_SERVER_URL = codeUrl;
        host.start(LoadActivity.class, null);
        assertTrue(host.runUntil(YakkaLogin.class, 8000) instanceof YakkaLogin);
        // The resolved address is stored as the server base URL plus "/cms".
        assertEquals(host.server.getBaseUrl() + "/cms", TvApplication.getPreferences().getString("cms_url", ""));
    }

    @Test
    public void j3LoadingChainToHome() throws Exception {
        // Giving the account product "3" before login is what lets this run reach home instead of
        // the expired dialog seen in j4Login.
        host.server.grantProduct(Host.USER, "3");
        toLogin();
        login(Host.USER, Host.PASSWORD);
        assertTrue(host.runUntil(YakkaHome.class, 15000) instanceof YakkaHome);
        click("Live TV");
        View live = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(" | News | Sports | Restricted | Late night", Host.text(live));
        // The first item's left drawable is checked only after a second, since it appears later
        // than the menu itself.
        host.run(1000);
        assertNotNull(((TextView) ((ViewGroup) ((ViewGroup) live).getChildAt(0)).getChildAt(0)).getCompoundDrawables()[0]);
        click("Films");
        assertEquals(" | Films | Specials", Host.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
    }

    @Test
    public void j3RestartOnMobileNetworkGoesOn() throws Exception {
        // Starts from the home screen, then runs LoadActivity again.
        host.home();
        // The app starts again with no network; a mobile network comes a moment later.
        ForceConstant.SERVER_PATH = "";
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at the moment LoadActivity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.start(LoadActivity.class, null);
        // The mobile connection appears only after the start, so loading must wait for it and go
        // on to home, warning with a toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(host.runUntil(YakkaHome.class, 15000) instanceof YakkaHome);
        assertEquals("You are on a mobile network", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j4Login() throws Exception {
        toLogin();
        // Both empty fields get the same error from one press.
        login("", "");
        assertEquals("This field cannot be empty", error(R.id.ed_email, top()));
        assertEquals("This field cannot be empty", error(R.id.ed_password, top()));
        login(Host.USER, "wrong");
        assertTrue(top() instanceof YakkaLogin);
        assertEquals("Wrong password", error(R.id.ed_password, top()));
        // After a wrong password the typed values stay in the fields.
        assertTrue(screen().contains(Host.USER + " | wrong"));
        login(Host.USER, Host.PASSWORD);
        // The login went back to LoadActivity, which went on to the subscription check: unpaid.
        assertTrue(top() instanceof LoadActivity);
        assertTrue(dialog().contains("Your subscription has expired"));
    }

    @Test
    public void j4FiveWrongPasswordsCloseTheLoadingScreen() throws Exception {
        toLogin();
        // Four wrong passwords keep the login screen up; the fifth one closes the loading screen.
        for (int i = 0; i < 4; i++) login(Host.USER, "wrong");
        assertTrue(top() instanceof YakkaLogin);
        login(Host.USER, "wrong");
        assertTrue(top() instanceof LoadActivity && top().isFinishing());
    }

    @Test
    public void j5Register() throws Exception {
        toLogin();
        click("Register");
        host.run(500);
        Activity r = top();
        // Validation order: the email format first, then matching passwords, then the server's
        // duplicate check, then success.
        type(r.getWindow().getDecorView(), R.id.ed_email, "new-user");
        click("Register");
        assertEquals("Invalid", error(R.id.ed_email, r));
        type(r.getWindow().getDecorView(), R.id.ed_email, "new@galronor.example");
        type(r.getWindow().getDecorView(), R.id.ed_password, "pass1234");
        type(r.getWindow().getDecorView(), R.id.ed_re_password, "pass1243");
        click("Register");
        assertEquals("The passwords do not match", error(R.id.ed_re_password, r));
        // A valid form for an existing user passes local checks and is refused by the server with
        // a toast.
        type(r.getWindow().getDecorView(), R.id.ed_email, Host.USER);
        type(r.getWindow().getDecorView(), R.id.ed_re_password, "pass1234");
        click("Register");
        host.run(1500);
        assertEquals("This user already exists", ShadowToast.getTextOfLatestToast());
        type(r.getWindow().getDecorView(), R.id.ed_email, "new@galronor.example");
        click("Register");
        host.run(3000);
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        // The new account logged in and got the product list; its free plan is refused while unpaid.
        assertEquals("new@galronor.example", TvApplication.getApplication().loginInfo.getUserName());
        assertTrue(dialog().contains("The free trial has already been used"));
    }

    @Test
    public void j6FreePlanGrantedByTheTest() throws Exception {
        toLogin();
        login(Host.USER, Host.PASSWORD);
        assertTrue(dialog().contains("Your subscription has expired"));
        // The grant comes while the expired dialog is up, so pressing OK makes the check succeed
        // on its retry.
        host.server.grantProduct(Host.USER, "1");
        ok();
        host.run(3000);
        // A successful check lands on RegisterActivity with the active dialog, and its OK leads to
        // home.
        assertTrue(top() instanceof RegisterActivity);
        assertTrue(dialog().contains("Your subscription is active"));
        ok();
        assertTrue(host.runUntil(YakkaHome.class, 15000) instanceof YakkaHome);
    }

    @Test
    public void j7Account() throws Exception {
        host.home();
        click("Account");
        host.run(500);
        Activity a = top();
        assertTrue(screen(), screen().contains("Package | Premium | Price | 14.99"));
        click("Recharge");
        // Recharge with an empty code only flags the field.
        assertEquals("Invalid card code", error(R.id.ed_cod, a));
        type(a.getWindow().getDecorView(), R.id.ed_cod, "4711-2046-9310");
        click("Recharge");
        host.run(1500);
        // A code the server does not know gives the failure toast; once acceptCardCode adds it,
        // the same code switches the package from Premium at 14.99 to Basic at 9.99.
        assertEquals("Error - Recharge failed", ShadowToast.getTextOfLatestToast());
        host.server.acceptCardCode("4711-2046-9310");
        click("Recharge");
        host.run(1500);
        assertTrue(screen(), screen().contains("Package | Basic | Price | 9.99"));
        click("New subscription");
        host.run(3000);
        assertTrue(top() instanceof RegisterActivity);
        // Back from RegisterActivity returns to the same AccountActivity instance, not a new one.
        top().onBackPressed();
        host.run(500);
        assertSame(a, top());
        // "New login" hands the login on: the app loads again as that user.
        click("Log in as another user");
        host.run(500);
        // The account screen's login leads to a fresh load as that user, who has no product and
        // sees the expired dialog.
        login("box-livingroom", "box-pass-77");
        host.run(3000);
        assertEquals("box-livingroom", TvApplication.getApplication().loginInfo.getUserName());
        assertTrue(dialog().contains("Your subscription has expired"));
    }

    @Test
    public void j8ContactSupport() throws Exception {
        host.start(RegisterActivity.class, null);
        // Started directly with no login, the screen shows version "1.0" and the contact text
        // stays gone after the click.
        assertEquals("1.0", ((TextView) top().findViewById(R.id.version)).getText().toString());
        click("Contact support");
        assertEquals(View.GONE, top().findViewById(R.id.tx_contact).getVisibility());
        toLogin();
        click("Register");
        host.run(500);
        click("Contact support");
        // Through the login path, the same button starts a chooser wrapping a mail intent.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // For a mail URI the scheme-specific part is the bare address.
        assertEquals("support@galronor.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void j9PlayerSettings() throws Exception {
        host.home();
        click("Player settings");
        host.run(500);
        click("VLC");
        click("Turn subtitles on by default");
        ((Spinner) top().findViewById(R.id.ed_size)).setSelection(25);
        ((Spinner) top().findViewById(R.id.ed_color)).setSelection(11);
        ((android.widget.SeekBar) top().findViewById(R.id.sk_buffer)).setProgress(40);
        host.run(300);
        // Closing and reopening the screen proves the choices were stored, not just kept in the
        // views.
        click("Back");
        host.run(500);
        click("Player settings");
        host.run(500);
        Activity c = top();
        assertTrue(((android.widget.RadioButton) c.findViewById(R.id.rb_vlc)).isChecked());
        assertTrue(((android.widget.CheckBox) c.findViewById(R.id.ck_sub)).isChecked());
        assertEquals("30", ((Spinner) c.findViewById(R.id.ed_size)).getSelectedItem());
        assertEquals("Yellow", ((Spinner) c.findViewById(R.id.ed_color)).getSelectedItem());
        assertEquals(40, ((android.widget.SeekBar) c.findViewById(R.id.sk_buffer)).getProgress());
        click("Back");
        host.run(500);
        // The home screen starts live TV in the chosen player.
        menu("Live TV", "News");
        Intent live = started();
        assertEquals(LiveActivityVlc.class.getName(), live.getComponent().getClassName());
        // News starts the player chosen above with its own channel path in the "ch_url" extra.
        assertEquals("/live_news.xml", live.getStringExtra("ch_url"));
    }

    /** Answers SettingNew's PIN dialog: the current PIN, then the new one twice when asked. */
    private static void pin(String current, String next) {
        // The same dialog serves both change and unlock; an empty new PIN is passed when turning
        // the lock off.
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(d, R.id.ed_pass, current);
        type(d, R.id.ed_pass1, next);
        type(d, R.id.ed_pass2, next);
        ok();
    }

    @Test
    public void j10SettingNewParentalLockAndLanguage() throws Exception {
        host.home();
        // SettingNew is opened from its own launcher entry. The lock is on, with the built-in PIN.
        Class<? extends Activity> settings = null;
        // Finds SettingNew through the package's launcher entries; settings stays null if none
        // ends with ".SettingNew", and the start below then fails.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(top().getPackageName());
        for (ResolveInfo r : top().getPackageManager().queryIntentActivities(launcher, 0))
            if (r.activityInfo.name.endsWith(".SettingNew")) {
                settings = Class.forName(r.activityInfo.name).asSubclass(Activity.class);
                assertEquals("Galronor Settings", r.loadLabel(top().getPackageManager()).toString());
            }
        host.start(settings, launcher);
        click("Change PIN");
        pin("1234", "4321");
        ((Spinner) top().findViewById(R.id.sp_lang)).setSelection(2);
        host.run(300);
        top().findViewById(R.id.but_home).performClick();
        host.run(1000);
        assertTrue(screen(), screen().contains("Language: German"));
        // A protected title asks for the PIN: the old one is refused, the new one opens it.
        menu("Films", "Specials");
        host.run(500);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The PIN field is found as the focused view inside the dialog's custom area.
        EditText field = (EditText) prompt.findViewById(android.R.id.custom).findFocus();
        field.setText("1234");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The old PIN shows the invalid-PIN toast and the prompt stays open for another try.
        assertEquals(top().getString(R.string.invalid_pass), ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());
        field.setText("4321");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MovieActivity.class.getName(), started().getComponent().getClassName());
        // With the lock off, it opens without a PIN.
        host.start(settings, launcher);
        click("Parental lock");
        // Turning the lock off asks for the current PIN, which is 4321 after the earlier change.
        pin("4321", "");
        top().findViewById(R.id.but_home).performClick();
        host.run(1000);
        Dialog before = ShadowDialog.getLatestDialog();
        menu("Films", "Specials");
        assertEquals(MovieActivity.class.getName(), started().getComponent().getClassName());
        // No new dialog appeared, so the title opened with no PIN prompt.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** The text of the app's own toast (ToastTools shows it in a custom view). */
    private static String appToast() {
        // Reads the msg view inside the toast's custom layout, since the plain toast text is not
        // where this message is.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.drarilin.R.id.msg)).getText().toString();
    }

    @Test
    public void j3ServerOutOfReachUnderDebug() throws Exception {
        // The finally block clears this flag and SERVER_PATH even when an assert fails.
        com.drarilin.lib.ForceApplication.debug = true;
        try {
            // A returning user whose server does not answer: the check is tried five times, then the screen closes.
            com.drarilin.lib.ForceApplication.getEditor().putString("server_code", "1234")
                    .putLong("last_check", System.currentTimeMillis()).commit();
            ForceConstant.SERVER_PATH = "http://127.0.0.1:1/cms";
            // With a stored code and a fresh last check, the app goes straight to the server
            // check, which keeps failing.
            Activity load = host.start(LoadActivity.class, null);
            host.run(2000);
            assertTrue(load.isFinishing());
            // After the retries the screen finishes and the app's own toast shows the error.
            assertEquals("Server error 1: 666", appToast());
            // The server answers again; the login screen confirms the account, then LoadActivity's
            // own login finds the server out of reach and the login screen opens again with the error.
            ForceConstant.SERVER_PATH = host.server.getBaseUrl() + "/cms";
            host.start(LoadActivity.class, null);
            assertTrue(host.runUntil(YakkaLogin.class, 8000) instanceof YakkaLogin);
            ForceConstant.SERVER_PATH = "http://127.0.0.1:1/cms";
            // Finishing the login screen with these extras plays the login result that
            // LoadActivity then acts on.
            top().setResult(Activity.RESULT_OK, new Intent().putExtra("user", Host.USER).putExtra("password", Host.PASSWORD));
            top().finish();
            host.run(1500);
            assertTrue(top() instanceof YakkaLogin);
            // LoadActivity's own login fails against the dead address, so the login screen opens
            // again with this error extra.
            assertEquals(888, top().getIntent().getIntExtra("error", 0));
        } finally {
            com.drarilin.lib.ForceApplication.debug = false;
            ForceConstant.SERVER_PATH = "";
        }
    }

    @Test
    public void j5RegisterOpenedOnStepOneShowsTheForm() throws Exception {
        // The "nr_fragment" extra opens the screen on step one directly.
        host.start(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("nr_fragment", 1));
        assertNotNull(top().findViewById(R.id.ed_email));
    }

    @Test
    public void j7AccountWithAProductWithoutPrices() throws Exception {
        // A product with an empty info list and no price.
        com.drarilin.lib.entity.Product p = new com.drarilin.lib.entity.Product();
        p.setName("Basic");
        p.setInfos(new java.util.ArrayList<com.drarilin.lib.entity.ProductInfo>());
        TvApplication.getApplication().products = new java.util.ArrayList<>(java.util.List.of(p));
        host.start(AccountActivity.class, null);
        // The price label still shows, with no value after it.
        assertTrue(screen(), screen().contains("Package | Basic | Price"));
    }

    @Test
    public void j10SettingNewShowsTheStoredCastSetting() throws Exception {
        host.start(SettingNew.class, null);
        // The Cast switch is flipped, the screen closed and reopened, and the switch must read
        // back as on.
        click("Cast");
        top().finish();
        host.start(SettingNew.class, null);
        assertTrue(((android.widget.Switch) top().findViewById(R.id.switch_cast)).isChecked());
    }
}
