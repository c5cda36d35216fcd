/*
 * Holds a plain value with a getter and a setter per field and no other logic. Fields keep their
 * defaults, 0 and null, until a caller sets them.
 */
package com.tormeria.activity.merchant.bean;

/**
 * The merchant manager's profile shown in the seller centre.
 */
public class SellerCenterInfoBean {

    private double balance;
    private String nickName;
    private String id;
    private String agentId;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }
}
