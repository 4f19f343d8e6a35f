/*
 * Holds a play request's reply as separate strings: a success flag, the result, a link, and the
 * play info both as received and decrypted; link can be set but not read back here.
 */
package com.drarilin.lib.entity;

public class PlayResult {
    private String success;
    private String result;
    private String link;
    private String playinfo;
    /**
     * playinfo_decrypted is set independently of playinfo, so updating one never changes the
     * other.
     */
    private String playinfo_decrypted;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPlayinfo() {
        return playinfo;
    }

    public void setPlayinfo(String playinfo) {
        this.playinfo = playinfo;
    }

    public String getPlayinfo_decrypted() {
        return playinfo_decrypted;
    }

    public void setPlayinfo_decrypted(String playinfo_decrypted) {
        this.playinfo_decrypted = playinfo_decrypted;
    }
}
