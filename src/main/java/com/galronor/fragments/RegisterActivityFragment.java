/*
 * Drives a sign-up screen. The submit button checks the email and both password fields, then sends
 * a RegisterRequest with this fragment as listener while a non-cancelable progress dialog blocks
 * the screen. On success the entered credentials are saved to SecurePreferences and a LoginRequest
 * follows; a successful login starts a ProductRequest answered by the host RegisterActivity. The
 * username and pasword fields carry the submitted values from the click handler to the register
 * callback.
 */
package com.galronor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.andreabaccega.formedittextvalidator.EmailValidator;
import com.andreabaccega.formedittextvalidator.OrValidator;
import com.andreabaccega.widget.FormEditText;
import com.android.volley.error.VolleyError;
import com.countrypicker.CountryPicker;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.request.LoginRequest;
import com.drarilin.lib.request.ProductRequest;
import com.drarilin.lib.request.RegisterRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.SecurePreferences;
import com.galronor.R;
import com.galronor.activities.RegisterActivity;
import com.galronor.application.TvApplication;

import java.util.ArrayList;

public class RegisterActivityFragment extends Fragment implements RegisterRequest.OnRegisterListener, LoginRequest.OnLoginListener{

    /**
     * Created on each valid submit and dismissed by either register callback; null until the first
     * valid submit.
     */
    private ProgressDialog pd;

    EditText edRePasword, edPassword;

    FormEditText edEmail;

    Button butSubmit;

    /**
     * Filled by the click handler and read in onRegisterSuccess, so the saved and logged-in
     * credentials are those submitted, not whatever the fields hold later.
     */
    String username,pasword;

    TvApplication app;
    /**
     * Cast from the host activity in onViewCreated; a host that is not a RegisterActivity throws
     * ClassCastException there.
     */
    private RegisterActivity parentActivity;

    SecurePreferences preferences;
    SecurePreferences.Editor editor;

    final String tag = "REGISTER";

    ProgressBar pb;

    public static RegisterActivityFragment newInstance() {
        return new RegisterActivityFragment();
    }

    public RegisterActivityFragment() {
        // Required empty public constructor
    }

    CountryPicker picker;
    ArrayList<String> countries = new ArrayList<>();
    ArrayList<String> prefixes = new ArrayList<>();
    int indexCountry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }
    @Override
    public void onViewCreated(final View v,Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);
        app = TvApplication.getApplication();
        preferences = TvApplication.getPreferences();
        editor=preferences.edit();

        parentActivity = (RegisterActivity) getActivity();

        picker = CountryPicker.newInstance("Select Country");

        Log.d(getClass().getSimpleName() + "%s", "Fragment created");
        pb = (ProgressBar) v.findViewById(R.id.probar);
        edEmail =(FormEditText) v.findViewById(R.id.ed_email);
        edPassword	 = (EditText) v.findViewById(R.id.ed_password);
        edRePasword	 = (EditText) v.findViewById(R.id.ed_re_password);
        // A one-member OrValidator: the email is valid only if EmailValidator accepts it, and
        // testValidity in the click handler runs this check.
        edEmail.addValidator(new OrValidator(getString(R.string.invalid_email), new EmailValidator(null)));
        butSubmit   = (Button) v.findViewById(R.id.tx_submit);

        butSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edEmail.testValidity()){

                    // username is set as soon as the email passes, even if a password check below
                    // then fails; pasword is set only once every check passes.
                    username=edEmail.getText().toString();
                    // Only the empty string is rejected, so a password of a single space passes.
                    if(edPassword.getText()!=null && !edPassword.getText().toString().equals("")){
                        if(edRePasword.getText()!=null && !edRePasword.getText().toString().equals("")){
                            // Both fields must match exactly, case and spaces included; for
                            // example "abc" and "abc " fail with not_matching.
                            if(edPassword.getText().toString().equals(edRePasword.getText().toString())){
                                pasword = edPassword.getText().toString();
                                RegisterRequest regRequest = new RegisterRequest(edEmail.getText().toString(),edPassword.getText().toString());
                                // The listener is attached before startRequest so no callback is
                                // missed.
                                regRequest.setOnRegisterListener(RegisterActivityFragment.this);
                                regRequest.startRequest();

                                // Disabled until onRegisterSuccess or onRegisterFailed re-enables
                                // it, so one submit sends one request.
                                butSubmit.setEnabled(false);
                                pd=new ProgressDialog(v.getContext());
                                pd.setTitle(getString(R.string.please_wait));
                                pd.setMessage(getString(R.string.proccess_register));
                                pd.setCancelable(false);
                                pd.show();

                            }else{
                                edRePasword.setError(getString(R.string.not_matching));
                            }

                        }else{
                            edRePasword.setError(getString(R.string.invalid));
                        }
                    }else{
                        edPassword.setError(getString(R.string.invalid));
                    }
                }else{
                    edEmail.setError(getString(R.string.invalid));
                }
            }
        });
    }


    @Override
    public void onRegisterSuccess() {
        // pd is null-checked because showDialog2 starts a request without creating a dialog.
        if(pd!=null)
            pd.dismiss();
        butSubmit.setEnabled(true);
        Toast.makeText(getActivity(), getResources().getString(R.string.reg_succes), Toast.LENGTH_LONG).show();
        // Credentials are saved under the keys username and password before logging in with them.
        editor.putString("username", username);
        editor.putString("password", pasword);
        editor.apply();
        editor.commit();
        checkLogin(username, pasword);
    }

    @Override
    public void onRegisterFailed(String result) {
        if(pb!=null)
            pb.setVisibility(View.INVISIBLE);
        if(pd!=null)
            pd.dismiss();
        butSubmit.setEnabled(true);

        // Switching on a String throws NullPointerException if result is null, before any case
        // runs; each listed code picks its own message resource.
        switch(result){
            case "3" :
                Toast.makeText(getActivity(), getResources().getString(R.string.reg_user_exist), Toast.LENGTH_LONG).show();
                break;

            case "2"	:
                Toast.makeText(getActivity(), getResources().getString(R.string.reg_member), Toast.LENGTH_LONG).show();
                break;

            case "9" :
                Toast.makeText(getActivity(), getResources().getString(R.string.reg_email), Toast.LENGTH_LONG).show();
                break;

            case "4" :
                Toast.makeText(getActivity(), getResources().getString(R.string.reg_pasword), Toast.LENGTH_LONG).show();
                break;

            case "8" :
                Toast.makeText(getActivity(), getResources().getString(R.string.reg_voip), Toast.LENGTH_LONG).show();
                break;

            // "0" and every unlisted code show the same reg_fail message.
            case "0" :
                Toast.makeText(getActivity(), getResources().getString(R.string.reg_fail), Toast.LENGTH_LONG).show();
                break;

            default:
                Toast.makeText(getActivity(), getResources().getString(R.string.reg_fail), Toast.LENGTH_LONG).show();
                break;

        }

    }

    /**
     * Shows the dialog through the host activity's support fragment manager under the tag Select
     * Country, the same title given to picker.
     */
    private void show(DialogFragment dialog) {
        // Show Dialog
        dialog.show(getActivity().getSupportFragmentManager(), "Select Country");
    }

    /**
     * Asks the user to confirm mj; OK resends the register request from the current field text
     * without disabling the button or showing pd, and Cancel only focuses the email field.
     */
    public void showDialog2(Context con,String mj) {

        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setMessage(mj);
        builder.setPositiveButton(	"OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RegisterRequest regRequest = new RegisterRequest(edEmail.getText().toString(),edPassword.getText().toString());
                regRequest.setOnRegisterListener(RegisterActivityFragment.this);
                regRequest.startRequest();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                edEmail.requestFocus();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void checkLogin(String username, String password) {
        // SERVER_PATH is a shared static, overwritten with the url_cms preference before each
        // login, or an empty string when that key is absent.
        ForceConstant.SERVER_PATH=preferences.getString("url_cms", "");
        // The request also sends the application's wifi and ethernet MAC values; the override
        // logs, then calls super so the base error handling still runs.
        LoginRequest login = new LoginRequest(username, password,app.wifi_mac,app.eth_mac) {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(getClass().getSimpleName() + "%s", "Login error please retry");
                super.onErrorResponse(error);
            }
        };
        login.setOnLoginListener(this);
        login.startRequest();
    }

    @Override
    public void onLoginSuccess() {
        // Product results go to parentActivity, so the host RegisterActivity must act as the
        // product listener.
        ProductRequest productRequest = new ProductRequest();
        productRequest.setOnGetProductListener(parentActivity);
        productRequest.startRequest();
    }

    @Override
    public void onLoginFailed(int result) {
        // Registration has already succeeded, so the user is asked to log in. The numeric result
        // is only logged.
        Toast.makeText(getActivity(), getResources().getString(R.string.no_login), Toast.LENGTH_LONG).show();
        Log.d(getClass().getSimpleName() + "%s", "Login failed " + result);
    }
}
