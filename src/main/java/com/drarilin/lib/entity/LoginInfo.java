/*
 * Holds a login reply (a success flag, user name, message, token and play key, all as strings) and
 * derives a key from the token on demand.
 */
package com.drarilin.lib.entity;

import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;

public class LoginInfo {
    private String success;
    private String userName;
    /**
     * The field messsage and its accessors are spelled with three s's.
     */
    private String messsage;
    private String token;
    private String playkey;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMesssage() {
        return messsage;
    }

    public void setMesssage(String messsage) {
        this.messsage = messsage;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlaykey() {
        return playkey;
    }

    public void setPlaykey(String playkey) {
        this.playkey = playkey;
    }

    /**
     * The CMS key for this login, derived from the token as LoginRequest derives authorizedKey;
     * null until a token is set.
     */
    public String getKey() {
        if (token == null)
            return null;
        // The hash is recomputed on every call from the current token with the constant prefix
        // placed in front, so setting a new token changes the key returned afterwards.
        return ForceApplication.getMD5().getEncryptStr(ForceConstant.ENCRYPTED_STRING + token);
    }
}
