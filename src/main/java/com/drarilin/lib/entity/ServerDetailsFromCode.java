/*
 * Holds eleven string settings, filled one by one through the setters, and copies them into a
 * SecurePreferences editor in one pass. save_values is the only method with logic: it writes each
 * non-empty field under a key equal to the field's name, stamps the write time and applies the
 * editor. Every field starts null, so a field that is never set is skipped rather than stored, and
 * nothing is read back from preferences here.
 */
package com.drarilin.lib.entity;

import com.drarilin.lib.tools.SecurePreferences;

public class ServerDetailsFromCode {

    private String member_type;
    private String logo;
    private String package_name;
    private String email_contact;
    private String referal_user_id;
    private String agent_id;
    private String url_cms;
    private String url_epg;
    private String url_catchup;
    private String url_updates ;
    private String url_vpn;

    public String getMember_type() {
        return member_type;
    }

    public void setMember_type(String member_type) {
        this.member_type = member_type;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getEmail_contact() {
        return email_contact;
    }

    public void setEmail_contact(String email_contact) {
        this.email_contact = email_contact;
    }

    public String getReferal_user_id() {
        return referal_user_id;
    }

    public void setReferal_user_id(String referal_user_id) {
        this.referal_user_id = referal_user_id;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public String getUrl_cms() {
        return url_cms;
    }

    public void setUrl_cms(String url_cms) {
        this.url_cms = url_cms;
    }

    public String getUrl_epg() {
        return url_epg;
    }

    public void setUrl_epg(String url_epg) {
        this.url_epg = url_epg;
    }

    public String getUrl_catchup() {
        return url_catchup;
    }

    public void setUrl_catchup(String url_catchup) {
        this.url_catchup = url_catchup;
    }

    public String getUrl_updates() {
        return url_updates;
    }

    public void setUrl_updates(String url_updates) {
        this.url_updates = url_updates;
    }

    public String getUrl_vpn() {
        return url_vpn;
    }

    public void setUrl_vpn(String url_vpn) {
        this.url_vpn = url_vpn;
    }

    /**
     * Takes the editor from the caller rather than opening one, adds up to twelve entries to it,
     * the eleven fields plus a timestamp, and then calls apply on it itself.
     */
    public void save_values (SecurePreferences.Editor editor){
        // A null or empty value skips the put, so a blank field does not overwrite the value
        // already stored under that key; for example, a null url_cms leaves the stored url_cms as
        // it was.
        if (url_cms!=null && !url_cms.contentEquals("")) {
            editor.putString("url_cms", url_cms);
        }
        if (url_catchup != null && !url_catchup.contentEquals("")) {
            editor.putString("url_catchup", url_catchup);
        }
        if (url_epg!=null && !url_epg.contentEquals("")) {
            editor.putString("url_epg", url_epg);
        }
        if (url_vpn!= null && !url_vpn.contentEquals("")) {
            editor.putString("url_vpn", url_vpn);
        }
        if (url_updates != null && !url_updates.contentEquals("")) {
            editor.putString("url_updates", url_updates);
        }
        if (agent_id!=null && !agent_id.contentEquals("") ){
            editor.putString("agent_id", agent_id);
        }
        if (referal_user_id !=null && !referal_user_id.contentEquals("")) {
            editor.putString("referal_user_id", referal_user_id);
        }
        if (email_contact!=null && !email_contact.contentEquals("") ) {
            editor.putString("email_contact", email_contact);
        }
        if (logo!=null && !logo.contentEquals("")) {
            editor.putString("logo", logo);
        }
        if (package_name!=null && ! package_name.contentEquals("")){
            editor.putString("package_name", package_name);
        }
        if (member_type!=null && ! member_type.contentEquals("")){
            editor.putString("member_type", member_type);
        }
        // Written on every call, even when all eleven fields were skipped, as wall-clock
        // milliseconds; UpdatesDetails.save_values reads a long under the same key name for its
        // one-hour check.
        editor.putLong("last_update" , System.currentTimeMillis());
        editor.apply();
    }

}
