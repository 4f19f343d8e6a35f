/*
 * Home screen of a TV app. It shows a horizontal row of buttons, and each button either opens a
 * popup menu or starts another activity. onCreate hides the system bars, applies the saved
 * language and wires the fixed buttons. It then builds three menus from data held in TvApplication
 * and a SQLite table: the media menu (which first builds the apps menu), the live TV menu and the
 * VOD menu. A menu pops up 180 ms after its button gains focus, and when it is dismissed, the last
 * D-pad key it recorded decides which neighbouring button gets focus next, so left and right keys
 * move along the row. Launches go through the shared start_intent field, and a recording picked in
 * the file dialog comes back through onActivityResult.
 */
package com.galronor.activities;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.EpgColumn;
import com.drarilin.lib.entity.Link;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.MD5;
import com.galronor.R;
import com.galronor.application.TvApplication;
import com.galronor.config.TvConfig;
import com.galronor.menu.ActionItem;
import com.galronor.menu.MenuAction;
import com.galronor.menu.PromptDialog;
import com.galronor.menu.QuickAction;
import com.galronor.tools.SQLiteHelper;
import com.galronor.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YakkaHome extends InstrumentedActivity {
    /**
     * Holds the activity itself so the anonymous listeners below can pass it as a Context, since
     * inside them `this` is the listener.
     */
    public Context context = this;
    private HorizontalScrollView hsv;
    private Button recordings;
    private Button tv;
    private Button vod;
    private Button media;
    private Button settbut;
    private Button infobut;
    private Button interbut;
    private Button accountbut;
    private Button appbut;
    private Button catchup;
    private Button language_select;
    /**
     * Set by the live and VOD menu click handlers before they build start_intent, and read again
     * inside the parental PIN callback.
     */
    private ActionItem selectedItem;
    private QuickAction quickAction;
    /**
     * The four MenuAction fields stay null until SetVodMenu, SetLiveMenu, setMediaMenu and
     * SetApplicationMenu build them. The button listeners that use them are only attached in those
     * same methods, after each menu exists.
     */
    private MenuAction VodMenuAction;
    /**
     * Shared by every launch path. Each click replaces it, and the 100 ms delayed runnables read
     * the field when they run, not when they were posted.
     */
    private Intent start_intent;
    private TvApplication app;
    private MenuAction TvMenuAction;
    private MenuAction mediaAction;
    private MenuAction appsAction;
    private SQLiteHelper myHelper;
    /**
     * Stores the view that gained focus, so the delayed runnable knows where to anchor the popup
     * when it fires 180 ms later.
     */
    public View current_v;
    /**
     * Static flag that is true from onResume until onPause, so other code can ask whether the home
     * screen is in front without holding a reference to it.
     */
    public static boolean isForeground = false;
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGE_RECEIVED_ACTION = "com.galronor.MESSAGE_RECEIVED_ACTION";
    /**
     * Gates only the startup memory log in onCreate, together with ForceApplication.debug.
     */
    private boolean debug=true;
    /**
     * Index into TvConfig.languages, read from the "language" preference. It defaults to 0 when
     * the preference is absent.
     */
    private int position;
    /**
     * Created during instance construction, so it posts to the thread that creates the activity.
     * The menus use it for their 180 ms delayed show.
     */
    private Handler mHandler=new Handler();

    /**
     * Request codes for startActivityForResult. onActivityResult acts only on GET_FILE_SELECT,
     * which recordings, catch-up and account all use.
     */
    static final int GET_VOD_RESULT = 11;
    static final int GET_LIVE_RESULT = 12;
    static final int GET_FILE_SELECT = 25;
    static final int GET_APPS_RESULT = 30;
    static final int GET_CONFIG_RESULT = 40;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (TvApplication) getApplication();
        // Below API 16 the window fullscreen flag hides the status bar. From 16 on, system UI
        // flags hide both the status and navigation bars, and the action bar is hidden when one
        // exists.
        if(Build.VERSION.SDK_INT <16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            } }

        // The values below are computed only for the debug log. Each byte count is divided by
        // 1048576 to get MB, for example 536870912 bytes gives 512.
        System.gc();System.gc();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;
        Runtime runtime = Runtime.getRuntime();
        long usedMemInMB=(runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        long maxHeapSizeInMB=runtime.maxMemory() / 1048576L;
        if(ForceApplication.debug && debug) Log.w(app.TAG, "Yakka screen size "+this.getResources().getDimension(R.dimen.screen)
                +"and menu size is "+this.getResources().getDimension(R.dimen.main_menu_tv_height)+
                " memory free:"+availableMegs+" used heap size:"+usedMemInMB+" maxHeapSizeInMB:"+maxHeapSizeInMB+
                " time:"+ System.currentTimeMillis());

        // First resets to English, then applies the saved index. A saved value of 2 selects
        // TvConfig.languages[2]; with no saved value, index 0 is used.
        app.language=0;Utils.setLanguage(this.getApplicationContext(),"English");
        position = ForceApplication.getPreferences().getInt("language", 0);
        app.language=position;
        Utils.setLanguage(this.getApplicationContext(),TvConfig.languages[position]);

        // The layout must be inflated before any findViewById call, otherwise every lookup below
        // returns null.
        setContentView(R.layout.main);
        tv = (Button) findViewById(R.id.tv_button);
        vod = (Button) findViewById(R.id.vod_button);
        media = (Button) findViewById(R.id.media_button);
        settbut = (Button) findViewById(R.id.settings_button);
        infobut = (Button) findViewById(R.id.portal_button);
        appbut = (Button) findViewById(R.id.apps_button);
        recordings = (Button) findViewById(R.id.recording_button);
        catchup = (Button) findViewById(R.id.catch_button);
        interbut = (Button) findViewById(R.id.internet_button);
        accountbut = (Button) findViewById(R.id.account_button);
        language_select = (Button) findViewById(R.id.button_language);
        Button app_settings = (Button) findViewById(R.id.app_settings_button);
        app_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the configuration screen. onActivityResult returns at once for
                // GET_CONFIG_RESULT, so nothing happens when it closes.
                start_intent = new Intent(getBaseContext(), ConfigActivity.class);
                startActivityForResult(start_intent, GET_CONFIG_RESULT);
            }
        });

        hsv = (HorizontalScrollView) findViewById(R.id.main_menu);
        myHelper = new SQLiteHelper(YakkaHome.this);
        // One ActionItem is made per language, so the array length equals
        // TvConfig.languages.length.
        int i = TvConfig.languages.length;
        ActionItem[] nextItem=new ActionItem[i];

        // Each focus listener copies focus into the selected state, so the button's selector
        // drawable highlights it while it has D-pad focus.
        catchup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    catchup.setSelected(true);
                } else
                    catchup.setSelected(false);
            }
        });

        catchup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Takes focus in both touch and key modes so the button stays highlighted. It then
                // broadcasts the hide-bar action and starts CatchupP2pActivity 100 ms later on a
                // fresh Handler.
                if (v.isInTouchMode()) v.requestFocusFromTouch();
                else     v.requestFocus();
                sendBroadcast(new Intent("com.tv888.hide_bar"));
                start_intent = new Intent();
                start_intent.setClass(context, CatchupP2pActivity.class);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startActivityForResult(start_intent,GET_FILE_SELECT);
                    }

                },100);

            }

        });

        recordings.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    recordings.setSelected(true);
                } else
                    recordings.setSelected(false);
            }
        });

        recordings.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (v.isInTouchMode()) v.requestFocusFromTouch();
                else     v.requestFocus();
                String record_file;
                // Picks the recordings folder. An empty preference means this click uses external
                // storage, while a fixed USB path is stored for later clicks. A path that does not
                // contain "Recordings" has "/Recordings" appended and is saved, for example
                // "/sdcard" becomes "/sdcard/Recordings".
                if(ForceApplication.getPreferences().getString("where_to_record", "").contentEquals(""))
                {
                    record_file=Environment.getExternalStorageDirectory().getAbsolutePath();
                    ForceApplication.getEditor().putString("where_to_record", "/mnt/usb_storage/USB_DISK0/udisk0/Recordings");
                    ForceApplication.getEditor().apply();
                    ForceApplication.getEditor().commit();
                }else record_file=ForceApplication.getPreferences().getString("where_to_record", "")+"/";
                if(!record_file.contains("Recordings")) {
                    record_file=record_file+"/Recordings";
                    ForceApplication.getEditor().putString("where_to_record", record_file);
                    ForceApplication.getEditor().apply();
                    ForceApplication.getEditor().commit();
                }
                // mkdirs runs before the check, so a missing but creatable folder still passes.
                // The no_hdd toast appears only if the folder still does not exist; no_hdd_write
                // means it exists but cannot be written.
                File tmp=new File(record_file);
                tmp.mkdirs();
                if(tmp.exists()&&tmp.canWrite()) {
                    // FileDialog opens at the folder, lists only mp4 files and does not allow
                    // picking a folder. The chosen path returns as RESULT_PATH to
                    // onActivityResult.
                    Intent intent = new Intent(getBaseContext(), FileDialog.class);
                    intent.putExtra("START_PATH", record_file);
                    intent.putExtra("CAN_SELECT_DIR", false);
                    intent.putExtra("FORMAT_FILTER", new String[]{"mp4"});
                    startActivityForResult(intent, GET_FILE_SELECT);
                }else if(!tmp.exists())Toast.makeText(context,getString(R.string.no_hdd),Toast.LENGTH_LONG).show();
                else Toast.makeText(context,getString(R.string.no_hdd_write),Toast.LENGTH_LONG).show();

            }

        });

        media.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    media.setSelected(true);
                } else
                    media.setSelected(false);
            }
        });

        // setMediaMenu replaces this listener and the focus listener above when the media table
        // has rows.
        media.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });

        settbut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    settbut.setSelected(true);
                } else
                    settbut.setSelected(false);
            }
        });

        settbut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Launches the system settings package's launcher activity, or falls back to the
                // store page as startApplication does.
                startApplication("com.android.settings");

            }

        });


        infobut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    infobut.setSelected(true);
                } else
                    infobut.setSelected(false);
            }
        });

        infobut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });

        accountbut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountbut.setSelected(true);
                } else
                    accountbut.setSelected(false);
            }
        });

        accountbut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same delayed-start pattern as catch-up: broadcast, then start 100 ms later.
                // Unlike catch-up, it does not request focus first.
                sendBroadcast(new Intent("com.tv888.hide_bar"));
                start_intent = new Intent();
                start_intent.setClass(context, AccountActivity.class);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startActivityForResult(start_intent,GET_FILE_SELECT);
                    }

                },100);

            }

        });


        interbut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    interbut.setSelected(true);
                } else
                    interbut.setSelected(false);
            }
        });

        interbut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The browser is resolved by package name through startApplication, so a missing
                // browser opens its store page.
                startApplication("com.android.browser");


            }

        });

        // The label reads the language string, a space string and the current language name, for
        // example "Language English" if the resources hold those words.
        language_select.setText(getString(R.string.language)+getString(R.string.space)+TvConfig.languages[position]);
        quickAction = new QuickAction(this, QuickAction.VERTICAL);

        // The icon is looked up as a drawable named after the lowercased language, so "English"
        // looks for "english". getIdentifier returns 0 when no such drawable exists, and then
        // R.drawable.who is used. Each item's id equals its index j.
        for(int j=0;j<i;j++)
        {
            String image_path=TvConfig.languages[j].toLowerCase();
            int resourceId = getResources().getIdentifier(image_path, "drawable",getPackageName());
               Drawable image;
              if (resourceId != 0)
                      image = getResources().getDrawable(resourceId);
              else
                      image=getResources().getDrawable(R.drawable.who);
            nextItem[j]  = new ActionItem(j, TvConfig.languages[j],image);
            quickAction.addActionItem(nextItem[j]);
        }

        //setup the action item click listener
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // pos indexes TvConfig.languages directly because the items were added in array
                // order. The choice is saved under "language" and recreate() rebuilds the
                // activity, so onCreate reads the new index and applies that locale.
                quickAction.getActionItem(pos);
                if(ForceApplication.debug) Log.w(app.TAG, "you selected language:"+TvConfig.languages[pos]);
                Button lan = (Button) findViewById(R.id.button_language);
                lan.setText(TvConfig.languages[pos]);
                ForceApplication.getEditor().putInt("language",pos);
                ForceApplication.getEditor().apply();
                ForceApplication.getEditor().commit();
                YakkaHome.this.recreate();

            }
        });

        language_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the vertical language list anchored to the button that was clicked.
                quickAction.show(v);

            }

        });


        // These must run after all the findViewById calls, because their listeners reference the
        // other buttons. setMediaMenu builds the apps menu before its own.
        setMediaMenu();
        SetLiveMenu();
        SetVodMenu();


    }

    /**
     * Launches the first launcher activity whose package matches packageName, ignoring case. If
     * none matches, or if anything in the lookup throws, it opens the store page for that package,
     * if a store is installed.
     */
    public void startApplication(String packageName){

        try{

            Intent mIntent = new Intent(Intent.ACTION_MAIN);
            mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            PackageManager manager = getPackageManager();
            // Lists the launcher activities of all installed packages. The loop launches the first
            // one whose package name matches, ignoring case, and returns.
            List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(mIntent, 0);
            for(ResolveInfo info:resolveInfoList)
                if(info.activityInfo.packageName.equalsIgnoreCase(packageName))
                {
                    launchComponent(info.activityInfo.packageName, info.activityInfo.name);

                    return;

                }
            showInMarket(packageName);
        }catch (Exception e)
        {
            showInMarket(packageName);
        }



    }


    /**
     * Starts an explicit component with NEW_TASK, so the target app runs in its own task instead
     * of on top of this one.
     */
    private void launchComponent(String packageName, String name)
    {
        Intent mIntent = new Intent(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setComponent(new ComponentName(packageName, name));
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
    }
    private void showInMarket(String packageName)
    {
        // Opens the market: URI for the package. If no installed app handles that scheme,
        // ActivityNotFoundException is caught and only printed, so the click does nothing visible.
        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the apps popup with four fixed categories, whose ids are 0, 1, 2 and 4, plus a store
     * entry with id 3 if the store package is installed. Id 3 launches the store. Any other id
     * opens ApplicationActivity with app_type set to that id, so "Other" sends 4.
     */
    public  void SetApplicationMenu()
    {
        if (ForceApplication.debug == true) {
            Log.w(app.TAG, "SetApplicationMenu Menu")  ;
        }

        // Every installed package is scanned only to find the store package and take its icon.
        List<PackageInfo> res = context.getPackageManager().getInstalledPackages(0);

        ActionItem[] nextItem=new ActionItem[5];

        appsAction = new MenuAction(this, 1);
        nextItem[0]  = new ActionItem(0, "Games",context.getResources().getDrawable(R.drawable.game));
        appsAction.addActionItem(nextItem[0]);

        nextItem[1]  = new ActionItem(1, "Social",context.getResources().getDrawable(R.drawable.social));
        appsAction.addActionItem(nextItem[1]);

        nextItem[2]  = new ActionItem(2, "News",context.getResources().getDrawable(R.drawable.news));
        appsAction.addActionItem(nextItem[2]);

        // The array slot and the action id differ here: slot 3 holds id 4, because id 3 is kept
        // for the store entry.
        nextItem[3]  = new ActionItem(4, "Other",context.getResources().getDrawable(R.drawable.other));
        appsAction.addActionItem(nextItem[3]);

        for (int index = 0; index < res.size(); index++) {
            PackageInfo pi = res.get(index);
            // Package names are unique, so this branch matches at most once and slot 4 is filled
            // at most once.
            if (pi.packageName.equals("com.android.vending"))
            {
                nextItem[4]  = new ActionItem(3, context.getString(R.string.googleplay),pi.applicationInfo.loadIcon(context.getPackageManager()));
                appsAction.addActionItem(nextItem[4]);
            }
        }

        appsAction.setOnActionItemClickListener(new MenuAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(MenuAction source, int pos, int actionId) {
                if (ForceApplication.debug)
                    Log.w(app.TAG, "You selected :" + appsAction.getActionItem(pos).getTitle())  ;
                if(actionId==3)
                {
                    startApplication("com.android.vending");
                }else {
                    start_intent = new Intent();
                    start_intent.setClass(context, ApplicationActivity.class);
                    start_intent.putExtra("app_type", actionId);
                    startActivityForResult(start_intent, GET_APPS_RESULT);
                }
            }
        });
        appbut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    current_v=v;
                    appbut.setSelected(true);
                    // The menu shows 180 ms after focus arrives. keypressed and keycode are reset
                    // when it shows, so the dismiss listener sees only a key pressed during this
                    // showing.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            appsAction.show(current_v);
                            appsAction.keypressed = 0;
                            appsAction.keycode = 0;

                        }
                    }, 180);

                }

            }
        });
        // Dismissing the menu clears the button highlight. A right key moves focus to account and
        // a left key moves it to media; any other key leaves focus where it is.
        appsAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                appbut.setSelected(false);
                if (ForceApplication.debug == true) {
                    Log.w(app.TAG, "On Dismiss dialog:"+appsAction.getKey()+" scanCode"+ appsAction.getKeyCode())  ;
                }
                if (appsAction.getKey() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    accountbut.requestFocus();
                } else if (appsAction.getKey() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    media.requestFocus();
                }
            }
        });
        appbut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A click shows the same menu at once, resetting the key state the same way as the
                // focus path.
                appsAction.show(v);
                appsAction.keypressed=0;
                appsAction.keycode=0;

            }

        });

    }

     /**
      * Reads package names stored with type 3 in app_column. Each name becomes a menu entry only
      * if a package with exactly that name is installed, using the installed label and icon.
      * Synchronized so the 300 ms retry posted below cannot run this body while another call is
      * still in it.
      */
     public synchronized void setMediaMenu()
    {
        SetApplicationMenu();
        if (ForceApplication.debug == true) {
            Log.w(app.TAG, "setMedia Menu")  ;
        }
        // Built on the application context. The cursor, database and helper are all closed once
        // the rows have been read.
        myHelper = new SQLiteHelper(app);
         SQLiteDatabase db = myHelper.getReadableDatabase();
         // The installed-package list is fetched once and compared against every cursor row. The
         // cost grows with row count times installed package count.
         List<PackageInfo> res = context.getPackageManager().getInstalledPackages(0);

        if (db!=null&&db.isOpen()) {
           String sql = "SELECT PackageName FROM app_column WHERE type =3";
            Cursor c = db.rawQuery(sql, null);
            int i = c.getCount();
            // When count is greater than 0, moveToFirst succeeds and the do-while visits each row
            // once. When count is 0, the else branch hides the media button.
            if (i>0&&c.moveToFirst()) {
                media.setVisibility(View.VISIBLE);
                if (ForceApplication.debug == true) {
                    Log.w(app.TAG, "setMedia Menu got " + i + " options and has x results"+c.getColumnCount());
                }

                // Sized by the row count. j counts only rows whose package is installed, so j
                // never exceeds the row count, and it is also each item's action id.
                ActionItem[] nextItem=new ActionItem[i];
                mediaAction = new MenuAction(this, 1);

                int j=0;
                do{

                if(c.getString(0)!=null)
                    for (int index = 0; index < res.size(); index++) {
                        PackageInfo pi = res.get(index);
                        if (pi.packageName.equals(c.getString(0))) {
                            nextItem[j]  = new ActionItem(j, pi.applicationInfo.loadLabel(context.getPackageManager()).toString(),pi.applicationInfo.loadIcon(context.getPackageManager()));
                            mediaAction.addActionItem(nextItem[j]);
                            j++;
                        }
                    }}while(c.moveToNext());
                mediaAction.setOnActionItemClickListener(new MenuAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(MenuAction source, int pos, int actionId) {
                    if (ForceApplication.debug)
                        Log.w(app.TAG, "You selected :"+mediaAction.getActionItem(pos).getTitle())  ;

                    // A click maps the title back to packages by comparing labels. Every installed
                    // package whose label equals the title is passed to startApplication, because
                    // the loop does not break.
                    List<android.content.pm.PackageInfo> res = context.getPackageManager().getInstalledPackages(0);
                    for (int index = 0; index < res.size(); index++) {
                        PackageInfo pi = res.get(index);
                        if(pi.applicationInfo.loadLabel(context.getPackageManager()).toString().contentEquals(mediaAction.getActionItem(pos).getTitle())) {
                            startApplication(pi.packageName);
                        }
                    }

                }
            });
                // A right key moves focus to apps. A left key walks back along the row: catch-up
                // if visible, else recordings if app.has_recording and visible, else VOD or live
                // TV if their list is non-empty and the button is visible, else settings.
                mediaAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        media.setSelected(false);
                        if (ForceApplication.debug == true) {
                            Log.w(app.TAG, "On Dismiss dialog:"+mediaAction.getKey()+" scanCode"+ mediaAction.getKeyCode())  ;
                        }
                        if (mediaAction.getKey() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            media.setSelected(false);
                            appbut.requestFocus();
                        } else if (mediaAction.getKey() == KeyEvent.KEYCODE_DPAD_LEFT) {
                            media.setSelected(false);
                            if(catchup.getVisibility()== View.VISIBLE){
                                catchup.requestFocus();
                            }else
                            if (app.has_recording&&recordings.getVisibility()== View.VISIBLE) {
                                recordings.requestFocus();
                            } else if(app.VodCloumnList!=null&&app.VodCloumnList.size()>0&&vod.getVisibility()== View.VISIBLE)
                            {
                                vod.requestFocus();
                            } else if(app.LiveCloumnList!=null&&app.LiveCloumnList.size()>0&&tv.getVisibility()== View.VISIBLE)
                            {
                                tv.requestFocus();
                            }
                            else settbut.requestFocus();
                        }
                    }
                });
                // These replace the listeners set in onCreate, so the menu now opens 180 ms after
                // focus or at once on click.
                media.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            current_v=v;
                            media.setSelected(true);
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    mediaAction.show(current_v);
                                    mediaAction.keypressed = 0;
                                    mediaAction.keycode = 0;

                                }
                            }, 180);
                        }

                    }
                });

                media.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mediaAction.show(v);
                        mediaAction.keypressed=0;
                        mediaAction.keycode=0;

                    }

                });
                }else {
                media.setVisibility(View.GONE);
                if (ForceApplication.debug == true) {
                    Log.w(app.TAG, "database doesn't have any media ott info!!!!")  ;
                }

            }
            c.close();
            db.close();
            myHelper.close();
        }else
        {
            media.setVisibility(View.GONE);
            if (ForceApplication.debug == true) {
                Log.w(app.TAG, "database can not be opened!!!!")  ;
            }
            // retry until the database can be opened
            Handler handler = new Handler();
            // Each retry calls setMediaMenu again, which rebuilds the apps menu and reattaches its
            // listeners before trying the database again.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setMediaMenu();
                }

            }, 300);

        }

    }

    /**
     * Shows a toast, then after 2 s starts LoadActivity with CLEAR_TASK and NEW_TASK and finishes
     * this screen, so the back stack holds only the loader.
     */
    private void reloadApp()
    {
        Toast.makeText(this, getResources().getString(R.string.reload_app), Toast.LENGTH_SHORT).show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent i=new Intent(YakkaHome.this,LoadActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }

        },2000);
        }

    /**
     * Hides live TV when the column list is null or empty. Otherwise only columns that have
     * sub-columns or a non-empty URL become menu items, and j counts them. The button is shown
     * only if j ends above 0.
     */
    private void SetLiveMenu() {
        if (app.LiveCloumnList == null||app.LiveCloumnList.size()==0) {
            tv.setVisibility(View.GONE);
        } else {
            int i = app.LiveCloumnList.size();
            int j=0;
            ActionItem[] nextItem=new ActionItem[i];
            TvMenuAction = new MenuAction(this, 1);
            for(EpgColumn sub_epg:app.LiveCloumnList)
            {
                if((sub_epg.getLowerColumn()!=null&&sub_epg.getLowerColumn().size()>0)||(sub_epg.getColumnUrl()!=null&&!sub_epg.getColumnUrl().contentEquals("")))
                {

                    String image_path=sub_epg.getColumnImage();
                    if(image_path!=null&&!image_path.contentEquals("")) {
                        // A column with an image uses the server image URL, formed as
                        // ForceConstant.SERVER_PATH followed by the image name. The action id is
                        // Integer.valueOf(columnId), which throws NumberFormatException for a
                        // non-numeric id.
                        nextItem[j] = new ActionItem(Integer.valueOf(sub_epg.getColumnId()), sub_epg.getColumnName(), ForceConstant.SERVER_PATH+sub_epg.getColumnImage(),"1");
                        TvMenuAction.addActionItem(nextItem[j]);
                    }else {
                        // With no image, a drawable named after the lowercased column name is
                        // tried, for example "Sports" looks for "sports". R.drawable.who is the
                        // fallback.
                        image_path=sub_epg.getColumnName().toLowerCase();
                        if (ForceApplication.debug == true)
                            Log.w(app.TAG, "setTv Menu not got image,see if " +" " + image_path + " exits");
                        int resourceId = getResources().getIdentifier(image_path, "drawable", getPackageName());
                        Drawable image;
                        if (resourceId != 0)
                            image = getResources().getDrawable(resourceId);
                        else
                            image = getResources().getDrawable(R.drawable.who);
                        nextItem[j] = new ActionItem(Integer.valueOf(sub_epg.getColumnId()), sub_epg.getColumnName(), image);
                        TvMenuAction.addActionItem(nextItem[j]);
                    }
                    j++;
                }

            }

            if(j>0) {
                TvMenuAction.setOnActionItemClickListener(new MenuAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(MenuAction source, int pos, int actionId) {
                    selectedItem = TvMenuAction.getActionItem(pos);
                    if (ForceApplication.debug == true) {
                        Log.w(app.TAG, "you selected live id:" + selectedItem.getActionId() + " name :" + selectedItem.getTitle());
                    }
                    start_intent = new Intent();
                    // The activity class comes from the "player" preference, which defaults to
                    // "med": "med" gives LiveActivityMedia, "vlc" and "ext" both give
                    // LiveActivityVlc, and "exo" gives LiveActivityExo. Other values set no class.
                    if(ForceApplication.getPreferences().getString("player", "med").contentEquals("med"))
                        start_intent.setClass(context, LiveActivityMedia.class);
                    if(ForceApplication.getPreferences().getString("player", "med").contentEquals("vlc"))
                        start_intent.setClass(context, LiveActivityVlc.class);
                    if(ForceApplication.getPreferences().getString("player", "med").contentEquals("ext"))
                        start_intent.setClass(context, LiveActivityVlc.class);
                    if(ForceApplication.getPreferences().getString("player", "med").contentEquals("exo"))
                        start_intent.setClass(context, LiveActivityExo.class);
                    // Finds the column again by comparing its id string with
                    // String.valueOf(actionId). The match holds only when the id is written in
                    // plain digits, for example "12" matches but "012" does not, and then ch_url
                    // and current_folder are not set.
                    for (EpgColumn sub_epg : app.LiveCloumnList) {
                        if (sub_epg.getColumnId().contentEquals(String.valueOf(selectedItem.getActionId()))) {
                            start_intent.putExtra("ch_url", sub_epg.getColumnUrl());
                            app.current_folder = sub_epg;
                            break;
                        }
                    }
                    start_intent.putExtra("ch_id", selectedItem.getActionId());
                    // Titles containing "special", in any case, need a PIN while parental_lock is
                    // on, and it defaults to on. The input is compared with the stored
                    // settings_pin. On a match the player starts after 100 ms and the callback
                    // returns true. A mismatch shows invalid_pass and returns false.
                    if(selectedItem.getTitle().toLowerCase().contains("special")&&ForceApplication.getPreferences() .getBoolean("parental_lock", true)==true) {
                        PromptDialog pin_check = new PromptDialog(context, context.getString(R.string.parental_pass), context.getString(R.string.parental_notice)) {
                            @Override
                            public boolean onOkClicked(String input) {
                                if (ForceApplication.debug == true) {
                                    Log.w(app.TAG, "parental pin entered") ;
                                }
                                if (input.contentEquals(ForceApplication.getPreferences().getString("settings_pin", ForceApplication.getPreferences().getString("settings_pin", "1234")))) {
                                    if (start_intent != null)

                                    {

                                        sendBroadcast(new Intent("com.galronor.hide_bar"));
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                startActivityForResult(start_intent, GET_LIVE_RESULT);
                            }

                        },100);
                                    }
                                } else {
                                    if (ForceApplication.debug == true) {
                                        Log.w(app.TAG, "invalid pin code")  ;
                                    }
                                    Toast.makeText(context, getString(R.string.invalid_pass), Toast.LENGTH_LONG).show();
                                    return false;
                                }
                                return true;

                            }
                        };
                        pin_check.show();
                    }else{
                        sendBroadcast(new Intent("com.galronor.hide_bar"));
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                startActivityForResult(start_intent, GET_LIVE_RESULT);
                            }

                        },100);
                         }

                }
            });
                // A right key moves focus to VOD when its list is non-empty and the button is
                // visible, else to media. A left key moves focus to settings.
                TvMenuAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        tv.setSelected(false);
                        if (ForceApplication.debug == true) {
                            Log.w(app.TAG, "On Dismiss dialog" + TvMenuAction.getKey())  ;
                        }
                        if (TvMenuAction.getKey() == KeyEvent.KEYCODE_DPAD_RIGHT) {

                            if(app.VodCloumnList!=null&&app.VodCloumnList.size()>0&&vod.getVisibility()== View.VISIBLE) {
                                vod.requestFocus();
                            }else media.requestFocus();
                        } else if (TvMenuAction.getKey() == KeyEvent.KEYCODE_DPAD_LEFT) {
                            tv.setSelected(false);
                            settbut.requestFocus();
                        }
                    }
                });
                // The menu opens 180 ms after focus or at once on click. Both paths reset the key
                // state read by the dismiss listener.
                tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            current_v=v;
                            tv.setSelected(true);
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    TvMenuAction.show(current_v);
                                    TvMenuAction.keypressed = 0;
                                    TvMenuAction.keycode = 0;

                                }
                            }, 180);
                        }

                    }
                });
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TvMenuAction.show(v);
                        TvMenuAction.keypressed=0;
                        TvMenuAction.keycode=0;

                    }

                });
                tv.setVisibility(View.VISIBLE);
            } else {
                if (ForceApplication.debug)
                    Log.d("YakkaHome", "LiveTV Menu empty");
                tv.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Same construction as SetLiveMenu, applied to VodCloumnList. Only a null list hides the
     * button at once; an empty list leaves j at 0 and reaches the GONE branch below. The fallback
     * icon is R.drawable.vod_button.
     */
    private void SetVodMenu() {
        if (app.VodCloumnList == null) {
            vod.setVisibility(View.GONE);
        } else {
            int i = app.VodCloumnList.size();
            int j=0;
            ActionItem[] nextItem=new ActionItem[i];
            VodMenuAction = new MenuAction(this, 1);

            for(EpgColumn sub_epg:app.VodCloumnList)
            {
                if((sub_epg.getLowerColumn()!=null&&sub_epg.getLowerColumn().size()>0)||(sub_epg.getColumnUrl()!=null&&!sub_epg.getColumnUrl().contentEquals(""))){

                    String image_path=sub_epg.getColumnImage();
                    if(image_path!=null&&!image_path.contentEquals("")) {
                        nextItem[j] = new ActionItem(Integer.valueOf(sub_epg.getColumnId()), sub_epg.getColumnName(), ForceConstant.SERVER_PATH+sub_epg.getColumnImage(),"1");
                        VodMenuAction.addActionItem(nextItem[j]);
                    }else {
                        image_path=sub_epg.getColumnName().toLowerCase();
                        if (ForceApplication.debug == true) Log.w(app.TAG, "setVod Menu not got image,see if " +" " + image_path + " exits");
                        int resourceId = getResources().getIdentifier(image_path, "drawable", getPackageName());
                        Drawable image;
                        if (resourceId != 0)
                            image = getResources().getDrawable(resourceId);
                        else
                            image = getResources().getDrawable(R.drawable.vod_button);
                         nextItem[j] = new ActionItem(Integer.valueOf(sub_epg.getColumnId()), sub_epg.getColumnName(), image);
                        VodMenuAction.addActionItem(nextItem[j]);
                    }
                    j++;
                }

            }

            if(j>0) {
                VodMenuAction.setOnActionItemClickListener(new MenuAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(MenuAction source, int pos, int actionId) {
                    selectedItem = VodMenuAction.getActionItem(pos);
                    if (ForceApplication.debug == true) {
                        Log.w(app.TAG, "you selected vod id:" + selectedItem.getActionId())  ;
                    }
                    start_intent = new Intent();
                    // VOD always opens MovieActivity, with no player preference, and passes ch_url
                    // and ch_id as the live menu does.
                    start_intent.setClass(context, MovieActivity.class);

                    for(EpgColumn sub_epg:app.VodCloumnList)
                    {
                        if(sub_epg.getColumnId().contentEquals(String.valueOf(selectedItem.getActionId())))
                        {
                            start_intent.putExtra("ch_url",sub_epg.getColumnUrl());
                            app.current_folder = sub_epg;
                            break;
                        }
                    }
                    start_intent.putExtra("ch_id",selectedItem.getActionId());
                    // Same parental check as live TV. A correct PIN starts MovieActivity with
                    // GET_VOD_RESULT after 100 ms; a wrong PIN shows a toast and returns false.
                    if(selectedItem.getTitle().toLowerCase().contains("special")&&ForceApplication.getPreferences() .getBoolean("parental_lock", true)==true) {
                        PromptDialog pin_check = new PromptDialog(context, context.getString(R.string.parental_pass), context.getString(R.string.parental_notice)) {
                            @Override
                            public boolean onOkClicked(String input) {
                                if (ForceApplication.debug == true) {
                                    Log.w(app.TAG, "parental pin entered") ;
                                }
                                if (input.contentEquals(ForceApplication.getPreferences().getString("settings_pin", ForceApplication.getPreferences().getString("settings_pin", "1234")))) {
                                    if (start_intent != null)

                                    {
                                        sendBroadcast(new Intent("com.galronor.hide_bar"));
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                startActivityForResult(start_intent, GET_VOD_RESULT);
                                            }

                                        },100);
                                    }
                                } else {
                                    if (ForceApplication.debug == true) {
                                        Log.w(app.TAG, "invalid pin code")  ;
                                    }
                                    Toast.makeText(context, context.getText(R.string.invalid_pass), Toast.LENGTH_LONG).show();
                                    return false;
                                }
                                return true;

                            }
                        };
                        pin_check.show();
                    }else {
                        sendBroadcast(new Intent("com.galronor.hide_bar"));
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                startActivityForResult(start_intent, GET_VOD_RESULT);
                            }

                        },100);
                    }
                }
            });
                VodMenuAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (ForceApplication.debug == true&&TvMenuAction!=null) {
                            Log.w(app.TAG, "On Dismiss dialog" + VodMenuAction.getKey() + " keyCode" + VodMenuAction.getKeyCode())  ;
                        }
                        // A right key moves focus to recordings when app.has_recording is set,
                        // else to catch-up if visible, else to media. A left key moves it to live
                        // TV when its list is non-empty and the button is visible, else to
                        // settings.
                        if (VodMenuAction.getKey() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            if(app.has_recording) {
                                recordings.requestFocus();
                            }
                            else if(catchup.getVisibility()== View.VISIBLE)
                            {
                                catchup.requestFocus();
                            } else media.requestFocus();
                        } else if (VodMenuAction.getKey() == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if(app.LiveCloumnList.size()>0&&tv.getVisibility()== View.VISIBLE) {
                                vod.setSelected(false);
                                tv.requestFocus();
                            }else
                            {
                                vod.setSelected(false);
                                settbut.requestFocus();
                            }
                        }
                    }
                });
                // Unlike the other menu buttons, this focus listener does not set the selected
                // state, so the VOD button is not highlighted while it has focus.
                vod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            current_v=v;
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    VodMenuAction.show(current_v);
                                    VodMenuAction.keypressed = 0;
                                    VodMenuAction.keycode = 0;

                                }
                            }, 180);
                        }

                    }
                });
                vod.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        VodMenuAction.show(v);
                        VodMenuAction.keypressed=0;
                        VodMenuAction.keycode=0;

                    }

                });
                vod.setVisibility(View.VISIBLE);
            } else {
                vod.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A recording picked in FileDialog plays as catch-up plays an HTTP item: a one-link channel in
     * app.current_channel, and the player chosen in settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK GET_FILE_SELECT result that carries RESULT_PATH. Catch-up and account
        // also use this request code, so an OK result from them that includes RESULT_PATH is
        // handled the same way.
        if (requestCode != GET_FILE_SELECT || resultCode != RESULT_OK || data == null || data.getStringExtra("RESULT_PATH") == null) return;
        String path = data.getStringExtra("RESULT_PATH");
        Channel rec = new Channel();
        rec.setChannelName(new File(path).getName());
        rec.setChannelState("0");
        Link link = new Link();
        link.setServerType("2");
        link.setHttpurl(Uri.fromFile(new File(path)).toString());
        link.setLinkId(new MD5().getMD5(rec.getChannelName()));
        rec.setLinks(new ArrayList<Link>(Arrays.asList(link)));
        // The player reads the channel from app.current_channel. The intent passes only ch_id 1
        // and the catchtv marker, and the class comes from MovieDetailsActivityVlc.moviePlayer().
        app.current_channel = rec;
        startActivity(new Intent(context, MovieDetailsActivityVlc.moviePlayer()).putExtra("ch_id", 1).putExtra("catchtv", "catchtv"));
    }

    @Override
    protected void onResume() {
        // The flag is set before super.onResume, so it is already true while the lifecycle call
        // runs.
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the home screen stops reporting itself in front as soon
        // as pausing begins.
        isForeground = false;
        super.onPause();
    }
}
