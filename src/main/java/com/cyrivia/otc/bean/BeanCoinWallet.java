/*
 * Holds one coin wallet of an account: coin name, available and frozen balances, address, and
 * create and update times. Accessors do no checks, so unset strings stay null and unset times stay
 * 0.
 */
package com.cyrivia.otc.bean;

public class BeanCoinWallet {
    private  String account;
    private String coinname;

    /**
     * Balances are strings, so callers parse them before any arithmetic.
     */
    private String available;
    private String frozen;
    private String address;

    private long update_time;
    private long create_time;

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setCoinname(String coinname) {
        this.coinname = coinname;
    }

    public String getCoinname() {
        return coinname;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getAvailable() {
        return available;
    }

    public void setFrozen(String frozen) {
        this.frozen = frozen;
    }

    public String getFrozen() {
        return frozen;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getCreate_time() {
        return create_time;
    }
}
