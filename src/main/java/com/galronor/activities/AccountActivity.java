/*
 * Shows the user's current package, taken from the first entry of the product list shared on
 * TvApplication, and offers signing in again, registering and redeeming a code. Redeeming sends a
 * RechargeRequest, and its result code decides between a toast and a MyProductRequest. That
 * request's success replaces the shared list and refreshes the same four text fields. Signing in
 * again runs YakkaLogin for a result, stores the returned credentials and restarts the app from
 * LoadActivity.
 */
package com.galronor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilin.lib.entity.Product;
import com.drarilin.lib.request.MyProductRequest;
import com.drarilin.lib.request.RechargeRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.SecurePreferences;
import com.galronor.R;
import com.galronor.application.TvApplication;

import java.util.List;

/**
 * Acts as its own listener for both requests, so their callbacks arrive here and update this
 * screen's views.
 */
public class AccountActivity extends Activity implements RechargeRequest.OnRechargeListener, MyProductRequest.OnGetMyProductListener{

    Switch switchCast, switchParental;

    String[] langs;
    LinearLayout layLang;

    int selectedLang = 0;

    TextView welcome, packageName, packagePrice, packageStart, packageEnd;
    String userWelcome;
    GridLayout grProduct;
    HorizontalScrollView hsv;
    Button newLogin, newSubscription, redeem;
    TvApplication app;

    SecurePreferences preferences;
    SecurePreferences.Editor editor;
    EditText edCod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.account);



        // app.products is read here and overwritten by onGetMyProductSuccess, so other code using
        // the same application object sees the refreshed list.
        app = TvApplication.getApplication();
        preferences = TvApplication.getPreferences();

        edCod = (EditText) findViewById(R.id.ed_cod);


        packageEnd = (TextView) findViewById(R.id.tx_package_end);
        packageStart = (TextView) findViewById(R.id.tx_package_start);
        packageName = (TextView) findViewById(R.id.tx_package_name);
        packagePrice = (TextView) findViewById(R.id.tx_package_price);


        // Only the first product and the price of its first info entry are shown; a null field
        // or an empty info list keeps the layout's text.
        if (app.products != null && app.products.size()> 0){

            if (app.products.get(0).getName() != null){
                packageName.setText(app.products.get(0).getName());
            }

            if (app.products.get(0).getInfos() != null && app.products.get(0).getInfos().size() > 0){
                packagePrice.setText(app.products.get(0).getInfos().get(0).getPrice());
            }

            if (app.products.get(0).getStarttime() != null){
                packageStart.setText(app.products.get(0).getStarttime());
            }

            if (app.products.get(0).getEndtime() != null){
                packageEnd.setText(app.products.get(0).getEndtime());
            }
        }

        newLogin = (Button) findViewById(R.id.new_login);

        newLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is what onActivityResult checks to recognise the login result.
                Intent i = new Intent(AccountActivity.this,
                        YakkaLogin.class);
                i.putExtra("via_new_login", true);
                AccountActivity.this.startActivityForResult(i, 0);

            }
        });

        newSubscription = (Button) findViewById(R.id.new_subscription);

        newSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AccountActivity.this,
                        RegisterActivity.class);
                i.putExtra("via_setting", true);
                AccountActivity.this.startActivity(i);
            }
        });

        redeem = (Button) findViewById(R.id.bt_redeem);

        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codText = edCod.getText().toString();
                // An empty code is flagged on the field and no request is sent. Whitespace-only
                // text still counts as a code.
                if (!codText.equals("")){
                    RechargeRequest rechargeRequest = new RechargeRequest(codText);
                    rechargeRequest.setOnRechargeListener(AccountActivity.this);
                    rechargeRequest.startRequest();
                }
                else{
                    edCod.setError(getString(R.string.invalid_code));
                }
            }
        });


    }


    /**
     * The login entered after "new login" is stored and the app loads again with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled login or a missing result Intent leaves the stored
        // credentials untouched.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            TvApplication.getEditor().putString("username", data.getStringExtra("user"))
                    .putString("password", data.getStringExtra("password")).apply();
            Intent i = new Intent(this, LoadActivity.class);
            // NEW_TASK with CLEAR_TASK removes every existing activity of the task. LoadActivity
            // therefore starts fresh with the new login, and back cannot return here.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onGetRechargeInfo(String result) {

        // Only "1" counts as success and triggers a product refresh. Any string other than "0" to
        // "4" is ignored without feedback.
        switch (result){
            case "0" :
                Toast.makeText(this, "Error on server side", Toast.LENGTH_LONG).show();
                break;
            case "1" :
                MyProductRequest productRequest = new MyProductRequest();
                productRequest.setOnGetMyProductListener(this);
                productRequest.startRequest();
                break;
            case "2" :
                Toast.makeText(this, "Error - wrong card number", Toast.LENGTH_LONG).show();
                break;
            case "3" :
                Toast.makeText(this, "Error - on server side", Toast.LENGTH_LONG).show();
                // This binds to the varargs Log.e, with the first string as the format and the
                // second as an unused argument. Only "Cleo Setting Redeem" is logged, under the
                // library tag, and only while ForceConstant.DEBUG is true.
                Log.e("Cleo Setting Redeem", "Error Voley response");
                break;
            case "4" :
                Toast.makeText(this, "Error - Recharge failed", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onGetMyProductSuccess(List<Product> my_products) {

        // The new list replaces the shared one even when it is null or empty. In that case the
        // fields keep their previous text.
        app.products = my_products;

        if (app.products != null && app.products.size()> 0){
            if (app.products.get(0).getName() != null){
                packageName.setText(app.products.get(0).getName());
            }

            if (app.products.get(0).getInfos() != null && app.products.get(0).getInfos().size() > 0){
                packagePrice.setText(app.products.get(0).getInfos().get(0).getPrice());
            }

            if (app.products.get(0).getStarttime() != null){
                packageStart.setText(app.products.get(0).getStarttime());
            }

            if (app.products.get(0).getEndtime() != null){
                packageEnd.setText(app.products.get(0).getEndtime());
            }

        }
    }

    /**
     * A failed refresh changes nothing, so the screen keeps showing the package known before the
     * redeem.
     */
    @Override
    public void onGetMyProductFailed(int error_code) {

    }
}
