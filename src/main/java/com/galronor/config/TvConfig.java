/*
 * Holds app-wide constants: string keys in the app's package namespace for upgrade, download,
 * storage, network and message events, preference and database names and paths, server endpoints,
 * and behaviour switches. Most values are static final. The server URLs and the encrypted string
 * are plain static fields, so code anywhere in the app can replace them at run time.
 */
package com.galronor.config;

public class TvConfig {
	/**
	 * Milliseconds in one hour: 60 * 60 * 1000 = 3,600,000.
	 */
	public static final int HOUR = 60 * 60 * 1000;

	public static final String UPGRADE = "com.galronor.UPGRADE";

	public static final String UPGRADE_SIZE = "com.galronor.UPGRADE_SIZE";

	public static final String UPGRADE_URL = "com.galronor.UPGRADE_URL";

	public static final String DOWNLOAD_LOCATION = "com.galronor.DOWNLOAD_LOCATION";

	public static final String DOWNLOAD = "com.galronor.DOWNLOAD";

	public static final String DOWNLOAD_SIZE = "com.galronor.DOWNLOAD_SIZE";

	public static final String DOWNLOAD_URL = "com.galronor.DOWNLOAD_URL";
	
	public static final String NO_SPACE = "com.galronor.nospace";
	
	public static final String UPDATENET = "com.galronor.update.net";
	
	public static final String NONETWORK = "com.galronor.update.NONET";
	
	public static final String MESSAGES = "com.galronor.MESSAGES";

	public static final int version = 27;

	public static final int weather_updates = 5;

	public static final int apk_updates = 60;

	public static final String PREF_FILE_NAME = "galronor";

	public static final String SHOW_ID = "showID";

	public static final String SHOW_START_TIME = "showStartTime";

	public static final String SHOW_NAME = "showName";

	public static final String database_name = "galronor.db";

	public static final int database_version = 8;

	/**
	 * Relative paths with no leading slash, unlike the absolute URLs below.
	 */
	public static final String files_location = "iptv/xml";

	public static final String database_location = "iptv/databases";

	/**
	 * Not final, so any code may replace this endpoint, and readers see whatever value is current
	 * at that moment.
	 */
	public static String Server_Path = "http://203.0.113.10:8080/Portal5";

	public static String egp_url = "http://203.0.113.20/xmltv/epg.php";

	public static String get_user = "http://203.0.113.10:88/check_upgrades.php";

	public static String get_catchup = "http://catchup2.tvservice.example/catchup/get2.php";

	public static String refer_user = "http://cms.tvservice.example/send_ref.php";
	
	public static final int PROGRESS_WIDTH = 10;

	public static String Encrypted_String = "drarilin";

	public static final String oem_string = "YAKKA_DUAL_CORE_4.4.2";

	/**
	 * Five entries, at indices 0 to 4.
	 */
	public static final String[] languages = { "English", "French", "German", "Spanish", "Danish"};

	public static final String set_pass = "1234";

	// pressing up and down scroll to next channel.
	public static final boolean change_on_scroll = true;

	public static final boolean adult_lock = true;
	
	public static final int sec_after_retry = 60;
}
