/*
 * Login screen that collects an email and password and hands them back to the activity that
 * started it. Submit returns RESULT_OK with "user" and "password" extras, and back returns
 * RESULT_CANCELED. When started with a non-zero "error" extra, it refills the fields from
 * credentials kept in the application preferences and then deletes those entries. It also flags
 * the field that the error code points to and shows the "message" extra in an error banner. A row
 * of language labels built from the languages array highlights one label at a time, tracked by
 * selectedLang.
 */
package com.galronor.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.SecurePreferences;
import com.galronor.R;
import com.galronor.application.TvApplication;

public class YakkaLogin extends FragmentActivity {
    EditText edEmail, edPassword;

    TvApplication app;
    //Controles personalizados
    Button txSubmit, txRegister, txForgot;
    String temp_password, temp_login;
    LoadActivity loadActivity;
    boolean debug = true;

    // Variables relacionadas con el control de errores.
    TextView error_txt;
    private LinearLayout error_lay;

    //Variables para el control de selccion de lenguaje
    String[] langs;
    private LinearLayout layLang;
    HorizontalScrollView hsv;
    /**
     * Index into langs of the highlighted label; that label's TextView sits at child 2 *
     * selectedLang of layLang, because a divider follows every label except the last.
     */
    private int selectedLang = 0;
    SecurePreferences preferences;
    SecurePreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = TvApplication.getApplication();


        setContentView(R.layout.login_lay);

        // With no extras or no "error" key, error stays 0 and all of the error handling below is
        // skipped.
        Bundle extras = getIntent().getExtras();
        int error = 0;
        if (extras != null) {
            error = extras.getInt("error", 0);
        }

        // Must run after setContentView because it looks up hsv_lang and lay_lang in the inflated
        // layout.
        setHsvLayout();

        edEmail = (EditText) findViewById(R.id.ed_email);
        edPassword = (EditText) findViewById(R.id.ed_password);

        txSubmit = (Button) findViewById(R.id.tx_submit);
        txRegister = (Button) findViewById(R.id.tx_register);
        txForgot = (Button) findViewById(R.id.tx_forgot);

        Button txSettings = (Button) findViewById(R.id.tx_settings);

        txSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tvSettings = new Intent(android.provider.Settings.ACTION_SETTINGS);
                // Opens the system settings screen with request code 0; the login form stays
                // underneath it.
                startActivityForResult(tvSettings, 0);
            }
        });

        error_lay = (LinearLayout) findViewById(R.id.error_lay);
        error_txt = (TextView) findViewById(R.id.error_text);

        // A non-zero error can only come from a non-null extras, so the extras calls inside this
        // block never meet a null Bundle.
        if (error != 0) {
            // Stored credentials are copied into the fields only when both are non-empty, and are
            // then removed, so a later error launch shows empty fields unless they were stored
            // again in between.
            if (!TvApplication.getPreferences().getString("username", "").contentEquals("") && !TvApplication.getPreferences().getString("password", "").contentEquals("")) {
                edEmail.setText(TvApplication.getPreferences().getString("username", ""));
                edPassword.setText(TvApplication.getPreferences().getString("password", ""));

                TvApplication.getEditor().remove("username");
                TvApplication.getEditor().remove("password");

                TvApplication.getEditor().apply();
                TvApplication.getEditor().commit();
            }

            // Codes 3, 4 and 6 put the error on the email field and code 5 on the password field;
            // any other code sets no field error and leaves the banner to report it.
            switch (error) {
                case 3:
                case 4:
                case 6:
                    edEmail.setError(getString(R.string.invalid_user));
                    break;
                case 5:
                    edPassword.setError(getString(R.string.invalid_p));
                    break;
            }

            if (extras.getInt("error", -1) != -1) {
                // The banner appears only for a message longer than one character; message
                // "Timeout" with error 7 shows "Timeout : 7".
                if (extras.getString("message", "").length() > 1) {
                    error_lay.setVisibility(View.VISIBLE);
                    error_txt.setText(extras.getString("message", "") + " : " + extras.getInt("error", -1));
                    if (TvApplication.debug) {
                        Log.d("Message %s", extras.getString("message", ""));
                    }
                }

            }

        }
        txForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot only hides the error banner; it starts nothing else.
                if (error_lay != null) {
                    error_lay.setVisibility(View.GONE);
                }
            }
        });
        txRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (error_lay != null) {
                    error_lay.setVisibility(View.GONE);
                }

                // Register clears the banner and opens RegisterActivity on top, leaving this
                // screen on the back stack.
                startActivity(new Intent(YakkaLogin.this, RegisterActivity.class));
            }
        });


        txSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean error = false;
                // Both fields are checked before deciding, so both can show the empty-field error
                // at the same time.
                if (edEmail.getText().toString().contentEquals("")) {
                    edEmail.setError(getString(R.string.empty_err));
                    error = true;
                }

                if (edPassword.getText().toString().contentEquals("")) {
                    edPassword.setError(getString(R.string.empty_err));
                    error = true;
                }

                if (error == false) {
                    if (error_lay != null) {
                        error_lay.setVisibility(View.GONE);
                    }


                    // The entered values travel back in the result Intent; this activity does not
                    // verify them itself.
                    Intent i = new Intent();
                    i.putExtra("user", edEmail.getText().toString());
                    i.putExtra("password", edPassword.getText().toString());
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });


    }


    /**
     * Fills layLang with one TextView per entry in langs and a divider image between neighbours.
     * For three languages the children are label, divider, label, divider, label, so label i is
     * child 2 * i. The label at selectedLang starts black and the rest start white.
     */
    private void setHsvLayout() {
        //Linearlayout para el control de selccion de lenguaje de la app.
        hsv = (HorizontalScrollView) findViewById(R.id.hsv_lang);
        langs = getResources().getStringArray(R.array.languages);

        layLang = (LinearLayout) findViewById(R.id.lay_lang);

        for (int i = 0; i < langs.length; i++) {
            String name = "tx" + i;

            TextView tx = new TextView(this);
            ImageView dv = new ImageView(this);
            dv.setImageResource(R.drawable.divider);
            tx.setText(langs[i]);
            if (i == selectedLang)
                tx.setTextColor(Color.BLACK);
            else
                tx.setTextColor(Color.WHITE);

            // One params object serves both the label and its divider, so both get 5-pixel margins
            // and left gravity.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            params.gravity = Gravity.LEFT;
            tx.setLayoutParams(params);
            dv.setLayoutParams(params);
            tx.setGravity(Gravity.CENTER);

            layLang.addView(tx);
            if (i < langs.length - 1) {
                layLang.addView(dv);
            }

            tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text views sit at even positions, dividers between them
                    TextView txOld = (TextView) layLang.getChildAt(selectedLang * 2);
                    txOld.setTextColor(Color.WHITE);

                    TextView txSel = (TextView) v;
                    txSel.setTextColor(Color.BLACK);
                    // The new index comes from matching the clicked text against langs; if two
                    // labels share a text, the last match wins.
                    for (int i = 0; i < langs.length; i++) {
                        if (txSel.getText().equals(langs[i])) {
                            selectedLang = i;
                        }
                    }

                    // Scrolls the row so the left edge of the selected label lines up with the
                    // start of the visible area.
                    hsv.setScrollX((int) layLang.getChildAt(selectedLang * 2).getX());
                }
            });
        }
    }


    @Override
    public void onBackPressed() {

        Intent i = new Intent();
        // Back reports RESULT_CANCELED with an empty Intent, so the caller receives no
        // credentials.
        setResult(RESULT_CANCELED, i);
        finish();

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
