/*
 * Application subclass that, when the process starts, builds the app-wide helpers and hands them
 * out through static getters: secure preferences with one shared editor, the file downloader, an
 * MD5 helper, the Volley queue and the ForceTV client. It also carries per-process state as public
 * instance fields: the channel, EPG, bill and playback maps plus login, member, server and update
 * details, which other code reaches through getApplication(). Static members stay null until
 * onCreate has run, and hasConnection dereferences the instance, so all of them belong after
 * startup. One OkHttpClient with a disk cache is built lazily on first request.
 */
package com.drarilin.lib;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.stetho.okhttp.StethoInterceptor;
import com.drarilin.R;
import com.drarilin.android.ForceTV;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.ChannelBill;
import com.drarilin.lib.entity.ChannelEpg;
import com.drarilin.lib.entity.LiveBackDetails;
import com.drarilin.lib.entity.LoginInfo;
import com.drarilin.lib.entity.MemberInfo;
import com.drarilin.lib.entity.ServerDetailsFromCode;
import com.drarilin.lib.entity.UpdatesDetails;
import com.drarilin.lib.tools.MD5;
import com.drarilin.lib.tools.PrefUtils;
import com.drarilin.lib.tools.SecurePreferences;
import com.drarilin.lib.tools.StorageUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ForceApplication extends Application {
    private static ForceApplication instance=null;
    private  static MD5 md5=null;
    private static Context mContext;
    public static SecurePreferences preferences;
    public static SecurePreferences.Editor editor;
    public static boolean debug=false;
    public String authorizedKey="";
    public String TAG="IPTV";
    /**
     * Maps keyed by a string, one list per key; the two LinkedHashMaps below keep keys in
     * insertion order when iterated, these HashMaps do not.
     */
    public HashMap<String, List<ChannelEpg>> LiveChannelEpgListMap = new HashMap<String, List<ChannelEpg>>();
    public HashMap<String, List<Channel>> LiveChannelListMap = new HashMap<String, List<Channel>>();
    public HashMap<String, List<Channel>> VodChannelListMap = new HashMap<String, List<Channel>>();
    public LinkedHashMap<String, List<ChannelBill>> BillListMap= new LinkedHashMap<String, List<ChannelBill>>();
    public LinkedHashMap<String, List<LiveBackDetails>> LiveBackListMap= new LinkedHashMap<String, List<LiveBackDetails>>();
    public LoginInfo loginInfo;
    public MemberInfo member;
    public ServerDetailsFromCode serverDetailsFromCode;
    public UpdatesDetails updatesDetails;
    public static Context getContext() {
        return mContext;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so getContext already works for the helpers built below
        // and for getHttpClient.
        mContext = this;
        preferences = new SecurePreferences(this);
        editor = preferences.edit();
        FileDownloader.init(this);
        init();
    }
    private void init(){

        md5=new MD5();
        // Set only here, so getApplication and getAppResources return null until onCreate reaches
        // init.
        instance = this;
        VolleyQueue.init(this);
        ForceTV.initForceClient();
    }

    public static ForceApplication getApplication(){
        if(instance==null)
            return null;
        return instance;
    }

    /**
     * Before init the helper is not cached, so each call then builds a new MD5.
     */
    public static MD5 getMD5(){
        if(md5 !=null)
            return md5;
        else
            return new MD5();
    }
    public static Resources getAppResources(){
        if(instance==null)
            return null;
        return  instance.getResources();
    }

    public static SecurePreferences getPreferences() {
        return preferences;
    }

    public static SecurePreferences.Editor getEditor() {
        return editor;
    }

    private static OkHttpClient sHttpClient;
    public static OkHttpClient getHttpClient() {
        if (sHttpClient == null) {
            sHttpClient = new OkHttpClient();
            // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
            int cacheSize = 10 * 1024 * 1024;

            // Uses the saved storage_location preference if present, otherwise the ideal cache
            // directory from StorageUtils; mkdirs then creates the path before the cache opens it.
            File cacheLocation = new File(PrefUtils.get(ForceApplication.getContext(),"storage_location", StorageUtils.getIdealCacheDirectory(ForceApplication.getContext()).toString()));
            cacheLocation.mkdirs();
            Cache cache = null;
            // If building the cache throws, the trace is printed and null is passed to setCache,
            // so the client is still created.
            try {
                cache = new Cache(cacheLocation, cacheSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sHttpClient.setCache(cache);
            // Stetho sees every network request made through this shared client.
            sHttpClient.networkInterceptors().add(new StethoInterceptor());
        }
        return sHttpClient;
    }

    /**
     * Returns true as soon as one check passes, in this order: Wi-Fi connected, mobile connected,
     * the active network connected or connecting, then Ethernet connected or connecting. Only when
     * all four fail does it return false, logging first when debug is on.
     */
    public static boolean hasConnection(){
        boolean networkStatus = true;
        ConnectivityManager cm = (ConnectivityManager)instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
        } else {
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetwork != null && mobileNetwork.isConnected()) {
                // On mobile data a long toast is shown on the main thread (callers may run in the
                // background), but the result stays true.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(instance, instance.getString(R.string.mobile_network), Toast.LENGTH_LONG).show());
            } else {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()){
                }else {
                    NetworkInfo wiredNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                    if (wiredNetwork != null && wiredNetwork.isConnectedOrConnecting()) {
                    }else{
                        if(ForceApplication.debug)com.drarilin.lib.tools.Log.d("no network detected!!!");
                        networkStatus = false;
                    }
                }
            }
        }
        return networkStatus;
    }

}
