/*
 * Settings screen, locked to landscape, for subtitles, the network buffer and the choice of video
 * player. onCreate loads each control's saved value from the shared SecurePreferences and then
 * attaches a listener that writes every change straight back. The keys are check_subtitles,
 * TextSize, TextColorIndex, network_caching_value and player. The seek bar and the player radio
 * group get their saved values before their listeners are attached, so restoring them does not
 * write anything.
 */
package com.galronor.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarilin.lib.tools.SecurePreferences;
import com.galronor.R;
import com.galronor.application.TvApplication;

import java.util.ArrayList;

public class ConfigActivity extends Activity {
    SecurePreferences preferences;
    SeekBar skBuffer;
    TextView textSize;
    TextView textSizeMax;
    CheckBox checkSubtitles;
    ArrayList<RadioButton> arrRadioButt = new ArrayList<>();
    /**
     * Text labels "5" through "50"; the number itself is what gets stored under TextSize.
     */
    String[] sizes;
    /**
     * Colour names from resources; only the chosen index is stored.
     */
    String[] colors;
    Spinner spSize;
    Spinner spLang;
    Spinner spColor;
    TvApplication app;
    String userWelcome;
    boolean fromUser = true;
    private RadioGroup rgPlayer;
    RadioButton rbMedia, rbVlc, rbExo, rbExtern;
    String player;
    SecurePreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation request is made before super.onCreate and the layout inflation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_lay);
        app = TvApplication.getApplication();
        preferences = TvApplication.getPreferences();

        // Player code, one of "med", "vlc", "exo" or "ext"; defaults to "med".
        player = preferences.getString("player", "med");
        textSize = (TextView) findViewById(R.id.tx_size);
        textSizeMax = (TextView) findViewById(R.id.tx_size_end);

        checkSubtitles = (CheckBox) findViewById(R.id.ck_sub);
        checkSubtitles.setChecked(preferences.getBoolean("check_subtitles", false));
        checkSubtitles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                writePreference("check_subtitles",isChecked);
            }
        });

        spColor = (Spinner) findViewById(R.id.ed_color);
        spSize = (Spinner) findViewById(R.id.ed_size);
        spLang = (Spinner) findViewById(R.id.sp_lang);

        // define spinner
        sizes = new String[46];
        // 5 to 50 inclusive fills all 46 slots, with 5 at index 0 and 50 at index 45.
        for (int i = 5; i <= 50; i++) {
            sizes[i - 5] = String.valueOf(i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sizes);
        spSize.setAdapter(adapter);
        // Selects the index whose label equals the stored size; the default 18 gives index 13. A
        // stored value outside 5–50 matches no index, and the spinner keeps its first item.
        for (int i = 0; i < sizes.length; i++) {
            if (preferences.getInt("TextSize", 18) == Integer.valueOf(sizes[i]))
                spSize.setSelection(i);
        }
        spSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Stores the size number, not the index, unlike the colour spinner.
                writePreference("TextSize", Integer.valueOf(sizes[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        colors = this.getResources().getStringArray(R.array.subtitle_color);
        ArrayAdapter<String> adapter_colors = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, colors);
        spColor.setAdapter(adapter_colors);
        // The colour is restored by position, so the stored index depends on the order of the
        // subtitle_color array.
        spColor.setSelection(preferences.getInt("TextColorIndex", 0));
        spColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                writePreference("TextColorIndex", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        skBuffer = (SeekBar) findViewById(R.id.sk_buffer);
        // The buffer range is 0–60, and the end label shows that maximum.
        skBuffer.setMax(60);

        textSizeMax.setText(String.valueOf(skBuffer.getMax()));
        textSize.setText(String.valueOf(preferences.getInt("network_caching_value", 25)));
        // A stored value above 60 still shows in the label, but ProgressBar clamps the bar to 60.
        skBuffer.setProgress(preferences.getInt("network_caching_value", 25));
        skBuffer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSize.setText(String.valueOf(progress));
                writePreference("network_caching_value", progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        rgPlayer = (RadioGroup) findViewById(R.id.rg_player);
        rbMedia = (RadioButton) findViewById(R.id.rb_media);
        rbVlc = (RadioButton) findViewById(R.id.rb_vlc);
        rbExo = (RadioButton) findViewById(R.id.rb_exo);
        rbExtern = (RadioButton) findViewById(R.id.rb_extern);

        // Restores the radio selection before the listener exists, so this does not write the
        // player back.
        checkPlayer();
        rgPlayer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_media:
                        writePreference("player", "med");
                        break;
                    case R.id.rb_vlc:
                        writePreference("player", "vlc");
                        break;
                    case R.id.rb_exo:
                        writePreference("player", "exo");
                        break;
                    case R.id.rb_extern:
                        writePreference("player", "ext");
                        break;
                }
            }
        });

        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Every save takes a fresh editor from preferences, so the editor field only ever holds the
     * most recent one.
     */
    private void writePreference(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
        editor.commit();
    }

    private void writePreference(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }

    private void writePreference(String key, boolean value) {
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        editor.commit();
    }


    /**
     * Checks the radio button for the stored player code; an unknown code leaves none checked.
     */
    private void checkPlayer() {
        switch (player) {
            case "med":
                rbMedia.setChecked(true);
                break;
            case "vlc":
                rbVlc.setChecked(true);
                break;
            case "exo":
                rbExo.setChecked(true);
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
}
