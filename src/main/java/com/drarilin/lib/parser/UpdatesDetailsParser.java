/*
 * Copies an update descriptor from a JSON object into an UpdatesDetails. Each known key that is
 * present is read as a string, except apk_number, which is read as an int, and stored. Keys that
 * are absent leave their fields untouched. The time of the parse is stamped last.
 */
package com.drarilin.lib.parser;

import com.drarilin.lib.entity.UpdatesDetails;

import org.json.JSONObject;

public class UpdatesDetailsParser {

    public UpdatesDetails parse(JSONObject serverObject) throws Exception {
        UpdatesDetails server = new UpdatesDetails();
        // Checking has() first means an absent key never calls the setter, so the field keeps
        // whatever default UpdatesDetails gives it.
        if (serverObject.has("live_name")) {
            // optString also turns non-string values into their text form, so a number 3 is stored
            // as "3".
            server.setLive_name(serverObject.optString("live_name", ""));
        }
        if (serverObject.has("vod_name")) {
            server.setVod_name(serverObject.optString("vod_name", ""));
        }
        if (serverObject.has("app_name")) {
            server.setApp_name(serverObject.optString("app_name", ""));
        }
        if (serverObject.has("radio_name")) {
            server.setRadio_name(serverObject.optString("radio_name", ""));
        }
        if (serverObject.has("md5_live")) {
            server.setMd5_live(serverObject.optString("md5_live", ""));
        }
        if (serverObject.has("md5_vod")) {
            server.setMd5_vod(serverObject.optString("md5_vod", ""));
        }
        if (serverObject.has("md5_app")) {
            server.setMd5_app(serverObject.optString("md5_app", ""));
        }
        if (serverObject.has("md5_radio")) {
            server.setMd5_radio(serverObject.optString("md5_radio", ""));
        }
        if (serverObject.has("md5_radio")) {
            server.setMd5_radio(serverObject.optString("md5_radio", ""));
        }
        if (serverObject.has("vod_create_md5")) {
            server.setVod_create_md5(serverObject.optString("vod_create_md5", ""));
        }
        if (serverObject.has("live_create_md5")) {
            server.setLive_create_md5(serverObject.optString("live_create_md5", ""));
        }
        if (serverObject.has("vod_advert_md5")) {
            server.setVod_advert_md5(serverObject.optString("vod_advert_md5", ""));
        }
        if (serverObject.has("main_advert_md5")) {
            server.setMain_advert_md5(serverObject.optString("main_advert_md5", ""));
        }
        if (serverObject.has("main_advert_url")) {
            server.setMain_advert_url(serverObject.optString("main_advert_url", ""));
        }
        if (serverObject.has("vod_advert_url")) {
            server.setVod_advert_url(serverObject.optString("vod_advert_url", ""));
        }
        if (serverObject.has("version_number")) {
            server.setVersion_number(serverObject.optString("version_number", ""));
        }
        if (serverObject.has("url_upgrade")) {
            server.setUrl_upgrade(serverObject.optString("url_upgrade", ""));
        }
        if (serverObject.has("upgrade_md5")) {
            server.setUpgrade_md5(serverObject.optString("upgrade_md5", ""));
        }
        if (serverObject.has("apk_number")) {
            // optInt also parses numeric strings, so "25" gives 25; a value that cannot be read as
            // a number gives the fallback 0.
            server.setApk_number(serverObject.optInt("apk_number", 0));
        }
        // 记录这次解析的时间
        server.setLast_update(System.currentTimeMillis());
        // last_update holds milliseconds since the epoch at the moment parse ran, not any time
        // sent by the server.
        return server;
    }
}
