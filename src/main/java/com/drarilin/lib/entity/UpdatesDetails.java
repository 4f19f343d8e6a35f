/*
 * Carries an update description and turns it into stored values plus four change flags. The
 * setters fill the fields; save_values then opens an editor on the given preferences, writes each
 * non-empty name, checksum, URL and version field, and compares four checksums with the values the
 * preferences already hold to decide which of the vod, live and two advert updates are needed. The
 * vod and live flags are also set when last_update is more than an hour past the stored time. The
 * flags are rebuilt on every call and stored together with the new timestamp.
 */
package com.drarilin.lib.entity;

import com.drarilin.lib.tools.SecurePreferences;

public class UpdatesDetails {

    /**
     * The only String field with a non-null default; because save_values skips empty values, a
     * live_name that is never set is never written.
     */
    private String live_name="";
    private String vod_name;
    private String version_number;
    private String app_name;
    private String radio_name;
    private String vod_advert_md5;
    private String main_advert_md5;
    private String vod_advert_url;
    private String main_advert_url;
    private String md5_live;
    private String md5_vod;
    private String md5_app;
    private String md5_radio;
    /**
     * Both are set only inside save_values and kept afterwards; none of the getters or setters
     * touch them.
     */
    private SecurePreferences.Editor editor;
    private SecurePreferences preferences;
    /**
     * Boxed Long with no default: save_values subtracts from it, so it must be set before that
     * call, or unboxing throws a NullPointerException.
     */
    private Long last_update;
    private boolean need_vod_add_update = false;
    private boolean need_main_add_update = false;
    private boolean need_vod_update = false;
    private boolean need_live_update = false;
    private String url_upgrade;
    private String upgrade_md5;
    private int apk_number;
    private String vod_create_md5;
    private String live_create_md5;

    public String getVersion_number() {
        return version_number;
    }

    public void setVersion_number(String version_number) {
        this.version_number = version_number;
    }

    public int getApk_number() {
        return apk_number;
    }

    public void setApk_number(int apk_number) {
        this.apk_number = apk_number;
    }

    public String getUrl_upgrade() {
        return url_upgrade;
    }

    public void setUrl_upgrade(String url_upgrade) {
        this.url_upgrade = url_upgrade;
    }

    public String getUpgrade_md5() {
        return upgrade_md5;
    }

    public void setUpgrade_md5(String upgrade_md5) {
        this.upgrade_md5 = upgrade_md5;
    }

    public boolean isNeed_vod_update() {
        return need_vod_update;
    }

    public void setNeed_vod_update(boolean need_vod_update) {
        this.need_vod_update = need_vod_update;
    }

    public boolean isNeed_live_update() {
        return need_live_update;
    }

    public void setNeed_live_update(boolean need_live_update) {
        this.need_live_update = need_live_update;
    }

    public String getVod_advert_md5() {
        return vod_advert_md5;
    }

    public void setVod_advert_md5(String vod_advert_md5) {
        this.vod_advert_md5 = vod_advert_md5;
    }

    public String getMain_advert_md5() {
        return main_advert_md5;
    }

    public void setMain_advert_md5(String main_advert_md5) {
        this.main_advert_md5 = main_advert_md5;
    }

    public String getVod_advert_url() {
        return vod_advert_url;
    }

    public void setVod_advert_url(String vod_advert_url) {
        this.vod_advert_url = vod_advert_url;
    }

    public String getMain_advert_url() {
        return main_advert_url;
    }

    public void setMain_advert_url(String main_advert_url) {
        this.main_advert_url = main_advert_url;
    }

    public boolean isNeed_vod_add_update() {
        return need_vod_add_update;
    }

    public void setNeed_vod_add_update(boolean need_vod_add_update) {
        this.need_vod_add_update = need_vod_add_update;
    }

    public boolean isNeed_main_add_update() {
        return need_main_add_update;
    }

    public void setNeed_main_add_update(boolean need_main_add_update) {
        this.need_main_add_update = need_main_add_update;
    }

    public String getVod_create_md5() {
        return vod_create_md5;
    }

    public void setVod_create_md5(String vod_create_md5) {
        this.vod_create_md5 = vod_create_md5;
    }

    public String getLive_create_md5() {
        return live_create_md5;
    }

    public void setLive_create_md5(String live_create_md5) {
        this.live_create_md5 = live_create_md5;
    }

    public String getLive_name() {
        return live_name;
    }

    public void setLive_name(String live_name) {
        this.live_name = live_name;
    }

    public String getVod_name() {
        return vod_name;
    }

    public void setVod_name(String vod_name) {
        this.vod_name = vod_name;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public void setRadio_name(String radio_name) {
        this.radio_name = radio_name;
    }

    public Long getLast_update() {
        return last_update;
    }

    public void setLast_update(Long last_update) {
        this.last_update = last_update;
    }

    public String getMd5_vod() {
        return md5_vod;
    }

    public void setMd5_vod(String md5_vod) {
        this.md5_vod = md5_vod;
    }

    public String getMd5_live() {
        return md5_live;
    }

    public void setMd5_live(String md5_live) {
        this.md5_live = md5_live;
    }

    public String getMd5_app() {
        return md5_app;
    }

    public void setMd5_app(String md5_app) {
        this.md5_app = md5_app;
    }

    public String getMd5_radio() {
        return md5_radio;
    }

    public void setMd5_radio(String md5_radio) {
        this.md5_radio = md5_radio;
    }

    /**
     * Reads the previous checksums and time through preferences, while every write goes through a
     * new editor that is applied once at the end.
     */
    public void save_values (SecurePreferences preferences){
        // Clearing the four flags first means each call decides them from this call's data alone,
        // not from an earlier save_values on the same object.
        this.need_vod_update=false;
        this.need_live_update=false;
        this.need_main_add_update=false;
        this.need_vod_add_update=false;
        this.preferences = preferences;
        editor = this.preferences.edit();
        // Plain copies: names, file checksums, advert URLs and upgrade details are written
        // whenever they are non-empty, with no comparison, so a blank value keeps what was stored
        // before.
        if (live_name!=null && !live_name.contentEquals("")) {
            editor.putString("live_name", live_name);
        }
        if (vod_name!=null && !vod_name.contentEquals("")) {
            editor.putString("vod_name", vod_name);
        }
        if (app_name!=null && !app_name.contentEquals("")) {
            editor.putString("app_name", app_name);
        }
        if (radio_name!=null && !radio_name.contentEquals("")) {
            editor.putString("radio_name", radio_name);
        }
        if (md5_live!=null && !md5_live.contentEquals("")) {
            editor.putString("md5_live", md5_live);
        }
        if (md5_vod!=null && !md5_vod.contentEquals("")) {
            editor.putString("md5_vod", md5_vod);
        }
        if (md5_app!=null && !md5_app.contentEquals("")) {
            editor.putString("md5_app", md5_app);
        }
        if (md5_radio!=null && !md5_radio.contentEquals("")) {
            editor.putString("md5_radio", md5_radio);
        }
        if (vod_create_md5!=null && !vod_create_md5.contentEquals("")) {
            // A missing stored value reads as the default "", so a non-empty vod_create_md5 always
            // differs from it and sets need_vod_update. The checksum is put only when it has
            // changed, so an identical one neither sets the flag nor rewrites the key.
            if (!preferences.getString("vod_create_md5" , "").contentEquals(vod_create_md5)) {
                need_vod_update = true;
                editor.putString("vod_create_md5", vod_create_md5);
            }
        }
        if (live_create_md5!=null && !live_create_md5.contentEquals("")) {
            // The same check for live data, setting need_live_update independently of the vod
            // result.
            if (!preferences.getString("live_create_md5" , "").contentEquals(live_create_md5)) {
                need_live_update = true;
                editor.putString("live_create_md5", live_create_md5);
            }
        }
        // Force a full refresh when the stored data is older than one hour
        if (last_update - preferences.getLong("last_update", 0) > 3600000) {
            // Worked case: a stored 1000 and a last_update of 3601001 give 3600001, which is above
            // 3600000, so both flags go true; a gap of exactly 3600000 does not. With no stored
            // time the default 0 makes any last_update above 3600000 trigger this.
            need_vod_update = true;
            need_live_update = true;
        }
        if (main_advert_md5!=null && !main_advert_md5.contentEquals("")) {
            // The advert checksums follow the same changed-only rule, but the hour check above
            // never sets these two flags.
            if (!preferences.getString("main_advert_md5", "").contentEquals(main_advert_md5)) {
                need_main_add_update = true;
                editor.putString("main_advert_md5", main_advert_md5);
            }
        }
        if (vod_advert_md5 !=null && !vod_advert_md5.contentEquals("")) {
            if (!preferences.getString("vod_advert_md5" , "").contentEquals(vod_advert_md5)) {
                need_vod_add_update = true;
                editor.putString("vod_advert_md5", vod_advert_md5);
            }
        }
        // Advert URLs are stored whenever present, even when their checksum is unchanged, so a new
        // URL with an old checksum updates the URL without setting an advert flag.
        if (vod_advert_url!=null && !vod_advert_url.contentEquals("")) {
                editor.putString("vod_advert_url", vod_advert_url);
        }
        if (main_advert_url!=null && !main_advert_url.contentEquals("")) {
                editor.putString("main_advert_url", main_advert_url);
        }
        if (version_number!=null && !version_number.contentEquals("")) {
                editor.putString("version_number", version_number);
        }
        if (url_upgrade!=null && !url_upgrade.contentEquals("")) {
                editor.putString("url_upgrade", url_upgrade);
        }
        if (upgrade_md5!=null && !upgrade_md5.contentEquals("")) {
                editor.putString("upgrade_md5", upgrade_md5);
        }
        // apk_number is an int that defaults to 0, so only a positive value is written; zero or a
        // negative value leaves the stored number as it was.
        if (apk_number > 0 ) {
                editor.putInt("apk_number", apk_number);
        }
        // All four flags are written on every call, false included, so a call that finds nothing
        // new clears flags that an earlier call left true.
        editor.putBoolean("need_vod_add_update" , need_vod_add_update );
        editor.putBoolean("need_main_add_update" , need_main_add_update );
        editor.putBoolean("need_vod_update" , need_vod_update );
        editor.putBoolean("need_live_update" , need_live_update );
        // Stores this object's last_update rather than the current clock, so the next hour check
        // measures from the value given to this object.
        editor.putLong("last_update" , last_update);
        editor.apply();
    }
}
