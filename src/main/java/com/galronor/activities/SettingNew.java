/*
 * Settings screen that loads each option from the app's SecurePreferences into a widget and writes
 * every change back at once through the writePreference overloads. Most widgets get their stored
 * value before their listener is attached, so opening the screen does not write those options
 * back. The parental-lock switch works with three password dialogs that share the "settings_pin"
 * and "parental_lock" keys. The fromUser flag lets the code turn the switch back after a cancelled
 * or failed dialog without opening a new dialog.
 */
package com.galronor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilin.lib.tools.SecurePreferences;
import com.galronor.R;
import com.galronor.application.TvApplication;
import com.galronor.config.TvConfig;

import java.util.ArrayList;

public class SettingNew extends Activity {

    TvApplication app;
    Switch switchCast;
    String[] sizes, languages, colors;
    SeekBar skBuffer;
    Spinner spSize, spColor, spLang;
    TextView textSize, textSizeMax;
    Button paswordParent, themeBurg, themeTee, themeSky;
    Switch switchParental;
    /**
     * Replaced on every write with a fresh editor from preferences, so it only ever holds the
     * editor of the last write.
     */
    SecurePreferences.Editor editor;
    String userWelcome;
    TextView welcome;
    CheckBox checkSubtitles, checkFull;
    RadioButton rbMedia, rbVlc, rbSpare, rbExtern;
    private RadioGroup rgPlayer;

    /**
     * Read once in onCreate and used only by checkPlayer. Later radio changes go straight to the
     * "player" key and do not update this field.
     */
    String player;
    ArrayList<RadioButton> arrradioButt = new ArrayList<RadioButton>();
    SecurePreferences preferences;

    LinearLayout layLang;
    int selectedLang = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_lay2);

        app = TvApplication.getApplication();

        // Every read and write on this screen goes through this one preferences object, including
        // the PIN checks in the dialogs.
        preferences = TvApplication.getPreferences();
        // Without a stored value, "vlc" is used, so the VLC radio button starts checked.
        player = preferences.getString("player", "vlc");

        switchCast = (Switch) findViewById(R.id.switch_cast);
        switchParental = (Switch) findViewById(R.id.switch_parental_look);

        textSize = (TextView) findViewById(R.id.tx_size);
        textSizeMax = (TextView) findViewById(R.id.tx_size_end);

        checkSubtitles = (CheckBox) findViewById(R.id.ck_sub);
        // The stored state is set before the listener is attached, so loading does not trigger a
        // write. Subtitles default to off.
        checkSubtitles.setChecked(preferences.getBoolean("check_subtitles", false));
        checkSubtitles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                writePreference("check_subtitles", isChecked);

            }
        });

        checkFull = (CheckBox) findViewById(R.id.ck_full);
        // Full screen defaults to on when nothing is stored.
        checkFull.setChecked(preferences.getBoolean("check_full_screen", true));
        checkFull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                writePreference("check_full_screen", isChecked);
            }
        });

        spColor = (Spinner) findViewById(R.id.ed_color);
        spSize = (Spinner) findViewById(R.id.ed_size);
        spLang = (Spinner) findViewById(R.id.sp_lang);

        // Holds the sizes 5 to 50 as strings, 46 entries, so index i shows size i + 5.
        sizes = new String[46];
        for (int i = 5; i <= 50; i++) {
            sizes[i - 5] = String.valueOf(i);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sizes);
        spSize.setAdapter(adapter);
        // Picks the entry that equals the stored "TextSize" (default 18). For example, 18 matches
        // sizes[13]. If the stored size is outside 5 to 50, nothing is selected and the spinner
        // stays at its first entry.
        for (int i = 0; i < sizes.length; i++) {
            if (preferences.getInt("TextSize", 18) == Integer.valueOf(sizes[i])) {
                spSize.setSelection(i);
            }
        }

        // A Spinner reports its selection once it is laid out. So this listener also runs when the
        // screen opens and writes back the size that is shown.
        spSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Converts the position back to the number. For example, position 13 stores 18 as
                // an int, not as the string.
                writePreference("TextSize", Integer.valueOf(sizes[position]));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        languages = TvConfig.languages;
        ArrayAdapter<String> adapterLang = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, languages);
        spLang.setAdapter(adapterLang);

        // The language is stored as a position in TvConfig.languages, the array YakkaHome reads it
        // against.
        spLang.setSelection(preferences.getInt("language", 0));

        spLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                writePreference("language", position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        colors = getResources().getStringArray(R.array.subtitle_color);

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, colors);
        spColor.setAdapter(adapter1);
        // The colour is stored as an index into the subtitle_color array, not as the colour text.
        // Reordering that array changes which colour a stored index means.
        spColor.setSelection(preferences.getInt("TextColorIndex", 0));

        spColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                writePreference("TextColorIndex", position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        skBuffer = (SeekBar) findViewById(R.id.sk_buffer);
        // The buffer range is 0 to 60, and the end label shows that maximum.
        skBuffer.setMax(60);
        textSizeMax.setText(String.valueOf(skBuffer.getMax()));
        // The label and the bar both read "network_caching_value" with the same default of 25, so
        // they agree when the screen opens.
        textSize.setText(String.valueOf(preferences.getInt("network_caching_value", 25)));
        skBuffer.setProgress(preferences.getInt("network_caching_value", 25));
        skBuffer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Writes on every progress step while dragging, not only when the drag ends, because
            // the stop-tracking callback is empty. Calls to setProgress after this point would
            // write too.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                textSize.setText(String.valueOf(progress));
                writePreference("network_caching_value", progress);
            }
        });

        paswordParent = (Button) findViewById(R.id.bt_password_parent);

        themeBurg = (Button) findViewById(R.id.but_burgund);
        themeBurg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Toast.makeText(v.getContext(),
                        v.getContext().getResources().getString(R.string.not_implemented),
                        Toast.LENGTH_SHORT).show();
            }
        });

        themeSky = (Button) findViewById(R.id.but_sky);
        themeSky.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Toast.makeText(v.getContext(),
                        v.getContext().getResources().getString(R.string.not_implemented),
                        Toast.LENGTH_SHORT).show();
            }
        });

        themeTee = (Button) findViewById(R.id.but_tee);
        themeTee.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Toast.makeText(v.getContext(),
                        v.getContext().getResources().getString(R.string.not_implemented),
                        Toast.LENGTH_SHORT).show();
            }
        });

        paswordParent = (Button) findViewById(R.id.bt_password_parent);

        // The button only opens the change dialog. Whether it can be pressed follows the lock
        // state set below and in the dialogs.
        paswordParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showDialogChangePass();
            }
        });

        switchParental = (Switch) findViewById(R.id.switch_parental_look);

        // The lock is a boolean that defaults to on, as the screens that check it read it. The
        // change-password button is enabled exactly when the lock is on.
        if (!preferences.getBoolean("parental_lock", true)) {
            switchParental.setChecked(false);
            paswordParent.setEnabled(false);
        } else {
            switchParental.setChecked(true);
            paswordParent.setEnabled(true);
        }

        // The switch never writes "parental_lock" itself. A user toggle only opens a dialog, and
        // the dialog's buttons decide the stored state and can put the switch back.
        switchParental
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Programmatic changes clear fromUser so no dialog is shown for them
                        if (isChecked) {
                            // The user turned the lock on, so a new PIN is asked for before
                            // anything is stored.
                            if (fromUser) {
                                showDialogNewPass();
                            } else
                                fromUser = true;
                        } else {
                            // The user turned the lock off, so the current PIN must be entered
                            // before the lock is cleared.
                            if (fromUser) {
                                showDialogPass();
                            } else
                                fromUser = true;
                        }
                    }
                });

        switchCast = (Switch) findViewById(R.id.switch_cast);
        // The switch starts from the stored "cast" value ("on" or "off"). It is set before the
        // listener, so opening the screen writes nothing.
        switchCast.setChecked(preferences.getString("cast", "off").contentEquals("on"));
        // The stored values are the strings "on" and "off", not a boolean. Other readers of "cast"
        // must compare against these strings.
        switchCast
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        if (isChecked) {
                            writePreference("cast", "on");
                        } else {
                            writePreference("cast", "off");
                        }
                    }
                });

        rgPlayer = (RadioGroup) findViewById(R.id.rg_player);

        rbMedia = (RadioButton) findViewById(R.id.rb_media);
        rbVlc = (RadioButton) findViewById(R.id.rb_vlc);
        rbExtern = (RadioButton) findViewById(R.id.rb_extern);

        // Checks the radio button before the group listener exists, so the initial check does not
        // write "player".
        checkPlayer();

        rgPlayer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Maps each button to the short code "med", "vlc" or "ext". These are the same
                // codes that checkPlayer reads back.
                switch (checkedId) {
                    case R.id.rb_media:
                        writePreference("player", "med");
                        break;
                    case R.id.rb_vlc:
                        writePreference("player", "vlc");
                        break;
                    case R.id.rb_extern:
                        writePreference("player", "ext");
                        break;
                }
            }
        });

        ImageButton homeBut = (ImageButton) findViewById(R.id.but_home);
        homeBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes this activity after starting YakkaHome, so Back from the home screen
                // does not return here.
                Intent intent = new Intent(SettingNew.this,
                        YakkaHome.class);
                startActivity(intent);
                finish();
            }
        });

        welcome = (TextView) findViewById(R.id.welcome);
        // Appends the user name to the label text from the layout. With no login info, only a
        // trailing space is added.
        if (app.loginInfo != null)
            userWelcome = welcome.getText() + " " + app.loginInfo.getUserName();
        else
            userWelcome = welcome.getText() + " ";
        welcome.setText(userWelcome);

    }

    /**
     * Each overload opens its own editor, stores one key and saves it. The three overloads differ
     * only in the value type passed to the editor.
     */
    private void writePreference(String key, int value) {
        this.editor = preferences.edit();
        this.editor.putInt(key, value);
        editor.apply();
        editor.commit();
    }

    private void writePreference(String key, String value) {
        this.editor = preferences.edit();
        this.editor.putString(key, value);
        editor.apply();
        editor.commit();
    }

    private void writePreference(String key, boolean value) {
        this.editor = preferences.edit();
        this.editor.putBoolean(key, value);
        editor.apply();
        editor.commit();
    }

    private void checkPlayer() {

        // Any stored value other than the three codes leaves every radio button unchecked.
        switch (player) {

            case "med":
                rbMedia.setChecked(true);
                break;
            case "vlc":
                rbVlc.setChecked(true);
                break;
            case "ext":
                rbExtern.setChecked(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Changes the parental password. The old password must equal the stored "settings_pin",
     * which is the built-in "1234" when none is stored, before the two new entries are even
     * compared. On either mismatch an error is shown and nothing is written. Two empty new entries
     * count as equal.
     */
    public void showDialogChangePass() {
        LayoutInflater li = LayoutInflater.from(this);
        View passView = li
                .inflate(R.layout.password_dialog, null);

        android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(passView);

        final EditText pass = (EditText) passView.findViewById(R.id.ed_pass);
        final EditText pass1 = (EditText) passView.findViewById(R.id.ed_pass1);
        final EditText pass2 = (EditText) passView.findViewById(R.id.ed_pass2);

        // Not cancelable, so Back or an outside tap cannot close the dialog. Only the two buttons
        // close it.
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel writes nothing and leaves the old PIN in place.
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // The old password is compared exactly, with no trimming. A
                                // trailing space makes it a mismatch.
                                String password = pass.getText().toString();

                                if (password.equals(preferences
                                        .getString("settings_pin", "1234"))) {

                                    String password1 = pass1.getText().toString();
                                    String password2 = pass2.getText().toString();

                                    if (password1.equals(password2)) {
                                        // Only the PIN changes here. "parental_lock" and the
                                        // switch keep their state.
                                        writePreference("settings_pin", password1);
                                    } else {
                                        // Build an AlertDialog
                                        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(SettingNew.this);
                                        builder.setTitle(getResources().getString(
                                                R.string.error));

                                        // Set a message for alert dialog
                                        builder.setMessage(getResources().getString(
                                                R.string.reg_pasword_equal));

                                        // Set the positive button
                                        builder.setPositiveButton(getResources().getString(
                                                R.string.ok), null);

                                        builder.create().show();
                                    }
                                } else {

                                    // Set a title for alert dialog

                                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingNew.this);
                                    builder.setTitle(getResources().getString(
                                            R.string.error));

                                    // Set a message for alert dialog
                                    builder.setMessage(getResources().getString(
                                            R.string.not_matching));

                                    // Set the positive button
                                    builder.setPositiveButton(getResources().getString(
                                            R.string.ok), null);

                                    builder.create().show();

                                }
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Set to false just before code calls setChecked on the parental switch. The switch listener
     * then runs at once, skips its dialog and resets the flag to true. This relies on setChecked
     * really changing the state, since the listener does not run otherwise.
     */
    boolean fromUser = true;

    /**
     * Runs after the user has turned the lock on. Until OK is pressed with two equal entries,
     * "parental_lock" still holds its old value.
     */
    public void showDialogNewPass() {
        LayoutInflater li = LayoutInflater.from(this);
        View passView = li
                .inflate(R.layout.password_dialog, null);

        android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(passView);

        // The shared layout has old- and new-password fields. Setting a first PIN needs no old
        // one, so that label and field are hidden.
        TextView text = (TextView) passView.findViewById(R.id.TextView_Pwd);
        text.setVisibility(View.GONE);

        EditText pass = (EditText) passView.findViewById(R.id.ed_pass);
        pass.setVisibility(View.GONE);

        final EditText pass1 = (EditText) passView.findViewById(R.id.ed_pass1);
        final EditText pass2 = (EditText) passView.findViewById(R.id.ed_pass2);

        // Not cancelable, so the switch is only turned back through the Cancel and OK handlers
        // below.
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The flag is cleared before setChecked because the switch
                                // listener runs during that call. Without it, turning the switch
                                // back off would open the unlock dialog.
                                fromUser = false;
                                switchParental.setChecked(false);
                                paswordParent.setEnabled(false);
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // For example, "55" and "55" store PIN "55", set the lock and
                                // enable the change button. "55" and "56" show an error and turn
                                // the switch back off. Two empty entries also count as equal.
                                String password1 = pass1.getText().toString();
                                String password2 = pass2.getText().toString();

                                if (password1.equals(password2)) {

                                    // Write new password to preferences

                                    writePreference("settings_pin", password1);
                                    // This is the only place on this screen that stores the lock
                                    // as on.
                                    writePreference("parental_lock", true);
                                    paswordParent.setEnabled(true);

                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingNew.this);
                                    builder.setTitle(getResources().getString(
                                            R.string.error));

                                    // Set a message for alert dialog
                                    builder.setMessage(getResources().getString(
                                            R.string.reg_pasword_equal));

                                    // set Positive Button
                                    builder.setPositiveButton(getResources().getString(
                                            R.string.ok), null);

                                    builder.create().show();
                                    // Same order as in Cancel: clear the flag first, then turn the
                                    // switch back, so no unlock dialog opens.
                                    fromUser = false;
                                    switchParental.setChecked(false);
                                    paswordParent.setEnabled(false);
                                }
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs after the user has turned the lock off. The stored lock stays on unless the entered
     * password matches the stored PIN.
     */
    public void showDialogPass() {
        LayoutInflater li = LayoutInflater.from(this);
        View passView = li
                .inflate(R.layout.password_dialog, null);

        android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(passView);
        final EditText pass = (EditText) passView.findViewById(R.id.ed_pass);

        TextView text1 = (TextView) passView.findViewById(R.id.TextView_Pwd1);
        TextView text2 = (TextView) passView.findViewById(R.id.TextView_Pwd2);

        EditText pass1 = (EditText) passView.findViewById(R.id.ed_pass1);
        EditText pass2 = (EditText) passView.findViewById(R.id.ed_pass2);

        // Only the current-password field is used here, so both new-password fields and their
        // labels are hidden.
        pass1.setVisibility(View.GONE);
        pass2.setVisibility(View.GONE);
        text1.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);

        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Turns the switch back on without reopening the new-PIN dialog,
                                // because the flag is cleared first. The lock was never written
                                // off, so only the widgets change.
                                fromUser = false;
                                paswordParent.setEnabled(true);
                                switchParental.setChecked(true);
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                String password = pass.getText().toString();

                                // With no password stored, the built-in "1234" matches, as on the
                                // screens that ask for the PIN.
                                if (password.equals(preferences
                                        .getString("settings_pin", "1234"))) {

                                    // Turn parental lock off
                                    writePreference("parental_lock", false);

                                    // Reset Password
                                    writePreference("settings_pin", "");
                                    // The switch is already off from the user's toggle, so only
                                    // the change button needs updating.
                                    paswordParent.setEnabled(false);

                                } else {

                                    // Set a title for alert dialog

                                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingNew.this);
                                    builder.setTitle(getResources().getString(
                                            R.string.error));

                                    // Set a message for alert dialog
                                    builder.setMessage(getResources().getString(
                                            R.string.not_matching));

                                    // Set the positive button
                                    builder.setPositiveButton(getResources().getString(
                                            R.string.ok), null);

                                    builder.create().show();

                                    // A wrong PIN leaves "parental_lock" and "settings_pin"
                                    // unchanged. The switch goes back to on to match the stored
                                    // state.
                                    fromUser = false;
                                    switchParental.setChecked(true);
                                    paswordParent.setEnabled(true);
                                }
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
