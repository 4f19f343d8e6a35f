/*
 * App-wide configuration kept as public static fields: server and API addresses, names and paths,
 * preference keys and broadcast action strings. Most fields are not final, so other code can
 * overwrite them while the app runs and readers get whatever value was set last; the empty
 * strings, such as SERVER_PATH and EPG_PATH, stay empty until something assigns them.
 */
package com.drarilin.lib;

import android.os.Environment;

public class ForceConstant {
    public static String agent_id="1";
    public static String SERVER_PATH="";
    public static String EPG_PATH="";
    public static String UPDATE_URL="";
    public static String CATCHUP_URL="";
    public static String CATCHUP_URL_VOD="";
    public static String VPN_URL="";
    // Fixed hosts of the operator, kept as defaults; runs and tests point them at the server stand-in.
    public static String CODE_SERVER_URL="http://codes.example/i.php";
    public static String VOD_SERVER_URL="http://vod-server.example";
    public static String SUBTITLE_API_URL="http://api.yifysubtitles.com";
    public static String XML_dir="xml/";
    public static final int weather_updates=10;
    public static String PACKAGE_NAME="com.galronor";
    public static String MEMBER_TYPE="45";
    public static String DEVICE_BATCH="";
    public static String VOIP_STATUS="0";
    public static String ENCRYPTED_STRING="drarilin";
    public static String LIVE_EPG_NAME="live";
    public static String VOD_EPG_NAME="vod";
    public static String live_img_dir="live_img";
    public static String referal_user_id="";
    public static String UPDATE_MARK="androidphone";
    public static String package_name="";
    public static String logo="";
    public static final boolean adult_lock=true;
    public static final String set_pass = "1234";
    public static boolean DEBUG=false;
    /**
     * The database file name and version are fixed, while its location below can still be
     * reassigned.
     */
    public static final String database_name="iptv2.db";
    public static String database_location="iptv/databases";
    public static final int database_version=1;
    /**
     * Evaluated once when the class loads, using PACKAGE_NAME's value at that moment. With a data
     * directory of "/data" this gives "/data/data/com.galronor/", and later changes to PACKAGE_NAME
     * do not update it.
     */
    public static String UPDATE_PATH="/data"+ Environment.getDataDirectory().getAbsolutePath()+"/"+ PACKAGE_NAME+"/";
    /**
     * Loopback address with port 8088, so this endpoint refers to a service on the device itself.
     */
    public static int ForceP2pPort=8088;
    public static String ForceP2pIp="127.0.0.1";
    public static final String files_location="iptv/xml";
    public static final String APK_PATH = "http://updates.example/i.php";
    public static final String KEY_APP_KEY = "JPUSH_APPKEY";
    /**
     * These action strings carry the com.galronor prefix as literals and do not follow
     * PACKAGE_NAME if it changes.
     */
    public static final String NONETWORK = "com.galronor.NONETWORK";
    public static final String UPDATENET = "com.galronor.UPDATENET";
    public static final String MESSAGES = "com.galronor.MESSAGES";

// Shared Preferences

    public static final String PREFS_FILE = "GalroNor_Prefs";
    /**
     * Together with PREFS_FILE above, these name the shared-preference file and its entries.
     */
    public static final String PREFS_NAME = "JPUSH_SETTINGS";
    public static final String PREFS_DAYS = "JPUSH_SETTINGS_DAYS";
    public static final String PREFS_START_TIME = "PREFS_START_TIME";
    public static final String PREFS_END_TIME = "PREFS_END_TIME";

    public static boolean free_nocredit_check=true;
    public static int apk_updates=3600;
}
