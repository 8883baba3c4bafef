/*
 * Holds one incoming deposit: amount and coin, the transaction id and receiving address, its
 * confirmation count and its creation and update times, each with a plain getter and setter.
 */
package com.cyrivia.otc.bean;

/**
 * One deposit record (wallet/coming).
 */
public class WalletCome {
    /**
     * The amount stays a String, so no precision is lost in this class; convert it with care
     * before comparing or summing.
     */
    private String amount;
    private String coinname;
    /**
     * An int count set from outside; this class never increments it or compares it to a threshold.
     */
    private int confirmations;
    private String txid;
    private String address;
    private long create_time;
    private long update_time;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCoinname() {
        return coinname;
    }

    public void setCoinname(String coinname) {
        this.coinname = coinname;
    }

    public int getConfirmations() {
        return confirmations;
    }

    public void setConfirmations(int confirmations) {
        this.confirmations = confirmations;
    }

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
