/*
 * Drives a registration screen that shows one of three RegisterActivityFragment steps in
 * R.id.register_frame, with nrFragment tracking the current step across addFragment,
 * onSaveInstanceState and onBackPressed. When launched for step 2 or with via_setting, it instead
 * fetches products and, as the ProductRequest listener, searches them for a product info priced
 * "0.0". A match is claimed through BuyProductRequest and the server's answer picks the next
 * screen; no match hands off to AccountActivity, and a failed fetch falls back to LoadActivity
 * after a delay. It also shows the app version, offers a contact email button and holds a product
 * chosen to buy for other code to read.
 */
package com.galronor.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilin.lib.entity.Product;
import com.drarilin.lib.entity.ProductInfo;
import com.drarilin.lib.request.BuyProductRequest;
import com.drarilin.lib.request.ProductRequest;
import com.drarilin.lib.tools.SecurePreferences;
import com.galronor.R;
import com.galronor.application.TvApplication;
import com.galronor.fragments.RegisterActivityFragment;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends FragmentActivity implements ProductRequest.OnGetProductListener {
    /**
     * Copy of the last product list received, or null when the request delivered null; read
     * through getListProducts.
     */
    private ArrayList<Product> listProducts;
    /**
     * Five slots filled by setProductToBuy in the order id, id_info, price, name, turka; slots
     * stay null until the first call.
     */
    private String[] product = new String[5];
    LinearLayout layLang;
    private int selectedLang = 0;
    Fragment fragment1;
    Fragment fragment2;
    Fragment fragment3;
    /**
     * Current step: 1, 2 or 3 once a fragment is shown, 0 before any. It is saved and restored
     * under the same "nr_fragment" key that the launching intent uses.
     */
    int nrFragment = 0;
    Button txContact;
    /**
     * Set when this screen was opened to run the product request; while true, back on step 2
     * leaves the screen instead of returning to step 1.
     */
    boolean back_to_loader = false;
    /**
     * Read from the launching intent; true makes a start without nr_fragment behave like a request
     * for step 2.
     */
    boolean via_setting = false;
    // Store version of apk
    private String mPackageName;
    private String apk_version_name;
    /**
     * Filled from PackageInfo in onCreate together with apk_version_name; both stay null if the
     * package lookup fails.
     */
    private Integer mVersionCode;
    public TvApplication app;
    /**
     * Application-wide preferences: the contact button reads email_contact, and the editor clears
     * first_time when a free product is claimed.
     */
    SecurePreferences preferences;
    SecurePreferences.Editor editor;
    /**
     * This activity itself, used as the context for the package lookup and for the result dialogs.
     */
    Context mContext = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = TvApplication.getApplication();
        // The editor is created once here and reused by every first_time write in
        // onGetProductSuccess.
        preferences = app.getPreferences();
        editor = preferences.edit();

        mPackageName = mContext.getPackageName();

        // A failed lookup only prints the trace and leaves apk_version_name null, which is what
        // the version view then receives.
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mPackageName, 0);
            mVersionCode = pInfo.versionCode;
            apk_version_name = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.setContentView(R.layout.activity_register);

        // A restored step is read first; an nr_fragment extra in the intent still overrides it
        // below.
        if (savedInstanceState != null) {
            nrFragment = savedInstanceState.getInt("nr_fragment");
        }

        // These fields are null on every new activity instance, so each onCreate builds three new
        // RegisterActivityFragment instances. On a restore the fragment manager brings back the
        // fragment that was shown, and the add calls below are skipped or find nrFragment nonzero.
        if (fragment1 == null) {
            fragment1 = RegisterActivityFragment.newInstance();
        }
        if (fragment2 == null) {
            fragment2 = RegisterActivityFragment.newInstance();
        }
        if (fragment3 == null) {
            fragment3 = RegisterActivityFragment.newInstance();
        }
        // With nr_fragment 2 or via_setting, the product request result decides what the user sees
        // next. Any other new start shows the step it names, or the first one.
        if (this.getIntent().getExtras() != null) {
            via_setting = this.getIntent().getExtras().getBoolean("via_setting", false);
            // Example: extras with nr_fragment 3 and no saved state call addFragment(3), which
            // shows fragment3 and sets nrFragment to 3.
            if (this.getIntent().getExtras().getInt("nr_fragment", -1) != -1) {
                nrFragment = this.getIntent().getExtras().getInt("nr_fragment", -1);
                if (nrFragment == 2) {
                    back_to_loader = true;
                    // No fragment is added on this path; the result arrives in onGetProductSuccess
                    // or onGetProductFailed, and only a "2" purchase answer later shows step 2
                    // here.
                    ProductRequest productRequest = new ProductRequest();
                    productRequest.setOnGetProductListener(this);
                    productRequest.startRequest();
                } else if (savedInstanceState == null) {
                    addFragment(nrFragment);
                }
            } else {
                if (via_setting) {
                    back_to_loader = true;
                    nrFragment = 2;
                    ProductRequest productRequest = new ProductRequest();
                    productRequest.setOnGetProductListener(this);
                    productRequest.startRequest();
                } else if (nrFragment == 0) {
                    addFragment(nrFragment);
                }
            }
        } else {
            // A start with no extras and nothing restored adds the first fragment.
            if (nrFragment == 0) {
                addFragment(nrFragment);
            }
        }

        txContact = (Button) findViewById(R.id.tx_contact);
        // With an address saved under email_contact, a tap opens a mail chooser addressed to it;
        // with none saved, the tap hides the button for the rest of this activity's life.
        txContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!preferences.getString("email_contact", "").contentEquals("")) {
                    String[] TO = {preferences.getString("email_contact", "")};
                    // The address goes both into the mailto URI and into EXTRA_EMAIL.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", preferences.getString("email_contact", ""), null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help me please");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } else {
                    txContact.setVisibility(View.GONE);
                }
            }
        });

        TextView version = (TextView) findViewById(R.id.version);
        // Shows the versionName from PackageInfo, not the numeric versionCode.
        version.setText(apk_version_name);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored so a recreated activity restores the step through the check in onCreate.
        savedInstanceState.putInt("nr_fragment", nrFragment);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Only step 2 reached by normal navigation, with back_to_loader false, steps back to step
        // 1. Every other case, including step 2 opened for the product request, uses the default
        // back behaviour.
        if (nrFragment == 2 && back_to_loader == false) {
            addFragment(1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows step nr in R.id.register_frame and records it in nrFragment. 0 adds fragment1 without
     * replacing anything and records step 1, which suits the empty frame at start; 1, 2 and 3
     * replace the frame content with fragment1, fragment2 or fragment3. Any other value changes
     * nothing.
     */
    public void addFragment(int nr) {
        if (nr == 0) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.register_frame, fragment1);
            transaction.commit();
            nrFragment = 1;
        } else if (nr == 1) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.register_frame, fragment1);
            transaction.commit();
            nrFragment = nr;
        }
        if (nr == 2) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.register_frame, fragment2);
            transaction.commit();
            nrFragment = nr;
        }
        if (nr == 3) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.register_frame, fragment3);
            transaction.commit();
            nrFragment = nr;
        }
    }


    @Override
    public void onGetProductSuccess(List<Product> products) {
        boolean found_free = false;
        // A new ArrayList is kept so later changes to the passed list do not reach listProducts;
        // null stays null.
        setListProducts(products != null ? new ArrayList<Product>(products) : null);
        if (products != null && products.size() > 0 && preferences.getBoolean("first_time", true)) {
            for (final Product pro : products) {
                // With a non-empty package name in serverDetailsFromCode, only products whose name
                // contains it are searched and a "0" answer opens YakkaLogin. Without one, every
                // product with infos is searched and "0" opens AccountActivity.
                if (app.serverDetailsFromCode != null && app.serverDetailsFromCode.getPackage_name() != null && !app.serverDetailsFromCode.getPackage_name().contentEquals("")) {
                    if (pro.getName() != null && pro.getName().contains(app.serverDetailsFromCode.getPackage_name()) && pro.getInfos() != null && pro.getInfos().size() > 0) {
                        for (final ProductInfo pi : pro.getInfos()) {
                            // Free means the price string equals "0.0" exactly: "0.0" matches,
                            // "0.00" does not. Every matching info starts its own purchase
                            // request.
                            if (pi.getPrice().contentEquals("0.0")) {
                                // use free product
                                found_free = true;
                                // first_time is cleared before the server answers, so any later
                                // product result skips the free search and goes to
                                // AccountActivity.
                                editor.putBoolean("first_time", false);
                                editor.apply();
                                editor.commit();

                                final ProgressDialog pd = new ProgressDialog(RegisterActivity.this);
                                pd.setTitle(getString(R.string.please_wait));
                                pd.setMessage(getString(R.string.try_free));
                                pd.setCancelable(false);
                                // Not cancelable; only onBuyProductSuccess dismisses it.
                                pd.show();

                                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                BuyProductRequest buyProductRequest;
                                // When the device reports no phone radio but still has a device
                                // ID, null is sent instead of the ID; otherwise getDeviceId() is
                                // sent whatever it returns. The application's Wi-Fi and Ethernet
                                // MACs are sent in both cases.
                                if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE && manager.getDeviceId() != null) {
                                    buyProductRequest = new BuyProductRequest(pro.getId(), pi.getId(), null, app.wifi_mac, app.eth_mac);

                                } else {
                                    buyProductRequest = new BuyProductRequest(pro.getId(), pi.getId(), manager.getDeviceId(), app.wifi_mac, app.eth_mac);

                                }

                                buyProductRequest.setOnBuyProductListener(new BuyProductRequest.OnBuyProductListener() {
                                    @Override
                                    public void onBuyProductSuccess(String result) {
                                        if (pd != null) {
                                            pd.dismiss();
                                        }
                                        // "0" shows no_login and opens YakkaLogin in a cleared
                                        // task, "1" shows prod_succes and its OK opens
                                        // LoadActivity, and "2" shows error_demo_bought and its OK
                                        // shows step 2. Any other string only closes the progress
                                        // dialog.
                                        switch (result) {
                                            case "0":
                                                Toast.makeText(RegisterActivity.this, getString(R.string.no_login), Toast.LENGTH_LONG).show();
                                                Intent i1 = new Intent(RegisterActivity.this, YakkaLogin.class);
                                                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(i1);
                                                finish();
                                                break;
                                            case "1":
                                                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                builder.setMessage(getString(R.string.prod_succes));
                                                builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent i = new Intent(RegisterActivity.this, LoadActivity.class);
                                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(i);
                                                        if (dialog != null) {
                                                            dialog.dismiss();
                                                        }
                                                        finish();
                                                    }
                                                });
                                                Dialog d = builder.create();
                                                d.show();
                                                break;
                                            case "2":
                                                final AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                                                builder1.setMessage(getString(R.string.error_demo_bought));
                                                builder1.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        if (dialog != null) {
                                                            dialog.dismiss();
                                                        }
                                                        // Step 2 is shown in this activity, which stays
                                                        // open.
                                                        addFragment(2);
                                                    }
                                                });
                                                Dialog d1 = builder1.create();
                                                d1.show();
                                                break;
                                        }

                                    }
                                });
                                buyProductRequest.startRequest();
                            }
                        }
                    }
                } else {
                    // Same claim flow as the branch above, applied to every product that has
                    // infos.
                    if (pro.getInfos() != null && pro.getInfos().size() > 0) {
                        for (final ProductInfo pi : pro.getInfos()) {
                            if (pi.getPrice().contentEquals("0.0")) {
                                // use free product
                                found_free = true;
                                editor.putBoolean("first_time", false);
                                editor.apply();
                                editor.commit();

                                final ProgressDialog pd = new ProgressDialog(RegisterActivity.this);
                                pd.setTitle(getString(R.string.please_wait));
                                pd.setMessage(getString(R.string.try_free));
                                pd.setCancelable(false);
                                pd.show();

                                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                BuyProductRequest buyProductRequest;
                                if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE && manager.getDeviceId() != null) {
                                    buyProductRequest = new BuyProductRequest(pro.getId(), pi.getId(), null, app.wifi_mac, app.eth_mac);

                                } else {
                                    buyProductRequest = new BuyProductRequest(pro.getId(), pi.getId(), manager.getDeviceId(), app.wifi_mac, app.eth_mac);

                                }
                                buyProductRequest.setOnBuyProductListener(new BuyProductRequest.OnBuyProductListener() {
                                    @Override
                                    public void onBuyProductSuccess(String result) {
                                        if (pd != null) {
                                            pd.dismiss();
                                        }
                                        switch (result) {
                                            case "0":
                                                Toast.makeText(RegisterActivity.this, getString(R.string.no_login), Toast.LENGTH_LONG).show();
                                                // In this branch the "0" answer leads to
                                                // AccountActivity rather than YakkaLogin.
                                                Intent i1 = new Intent(RegisterActivity.this, AccountActivity.class);
                                                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(i1);
                                                finish();
                                                break;
                                            case "1":
                                                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                builder.setMessage(getString(R.string.prod_succes));
                                                builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent i = new Intent(RegisterActivity.this, LoadActivity.class);
                                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(i);
                                                        if (dialog != null) {
                                                            dialog.dismiss();
                                                        }
                                                        finish();
                                                    }
                                                });
                                                Dialog d = builder.create();
                                                d.show();
                                                break;
                                            case "2":
                                                final AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                                                builder1.setMessage(getString(R.string.error_demo_bought));
                                                builder1.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        if (dialog != null) {
                                                            dialog.dismiss();
                                                        }
                                                        addFragment(2);
                                                    }
                                                });
                                                Dialog d1 = builder1.create();
                                                d1.show();
                                                break;
                                        }

                                    }
                                });
                                buyProductRequest.startRequest();
                            }
                        }
                    }
                }
            }
            // When nothing matched, no purchase was started, so the user leaves for
            // AccountActivity; when something matched, navigation waits for the purchase answer.
            if (found_free == false) {
                Intent i1 = new Intent(RegisterActivity.this, AccountActivity.class);
                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i1);
                finish();
            }
        } else {
            Intent i1 = new Intent(RegisterActivity.this, AccountActivity.class);
            i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i1);
            finish();
        }

    }

    @Override
    public void onGetProductFailed(int response) {

        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.no_products), Toast.LENGTH_LONG).show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(RegisterActivity.this, LoadActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        }, 2000);
    }

    /**
     * Null before any product result, or when the result list was null.
     */
    public ArrayList<Product> getListProducts() {
        return listProducts;
    }

    public void setListProducts(ArrayList<Product> listProducts) {
        this.listProducts = listProducts;
    }

    /**
     * Records the product chosen to buy for later reads through getProductToBuy; each call
     * overwrites all five slots.
     */
    public void setProductToBuy(String id, String id_info, String price, String name, String turka) {
        product[0] = id;
        product[1] = id_info;
        product[2] = price;
        product[3] = name;
        product[4] = turka;
    }

    /**
     * Returns the array itself, so later setProductToBuy calls show through it and writes into it
     * change the stored product.
     */
    public String[] getProductToBuy() {
        return product;
    }
}
