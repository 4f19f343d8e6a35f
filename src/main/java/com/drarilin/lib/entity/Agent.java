/*
 * Write-only holder for an agent's phone, email and logo; nothing here reads the values back.
 */
package com.drarilin.lib.entity;

public class Agent {
    private String phone;
    private String email;
    private String logo;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
