/*
 * Collects an account's details: ids, name, MAC, password, balance, membership type, validity, and
 * the movie-ticket, VOIP and agent records attached to it. Every member is write-only here, and
 * nothing reads the values back.
 */
package com.drarilin.lib.entity;

public class MemberInfo {
    private String memberId;
    private String memberName;
    private String mac;
    private String password;
    /**
     * balance is a float, so an amount such as 0.1 is stored only approximately.
     */
    private float balance;
    private String typeId;
    private String typeName;
    private String currentTime;
    private int validTime;
    /**
     * ticket, voip and agent keep the objects passed in, not copies, and stay null when never set.
     */
    private MovieTicket ticket;
    private Voip voip;
    private Agent agent;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    public void setTicket(MovieTicket ticket) {
        this.ticket = ticket;
    }

    public void setVoip(Voip voip) {
        this.voip = voip;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }
}
