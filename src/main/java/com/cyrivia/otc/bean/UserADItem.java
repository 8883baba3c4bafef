/*
 * Describes one ad the user has posted: coin and currency, payment and location texts, price
 * bounds, trade limits, flags and timestamps. Every field is private with a plain getter and
 * setter and no validation. Because it implements Serializable, a whole item can be put into an
 * Intent or Bundle and rebuilt on the other side. No serialVersionUID is declared, so the JVM
 * derives one from the class shape, and adding, removing or retyping a field changes it.
 */
package com.cyrivia.otc.bean;

import java.io.Serializable;

/**
 * One of the user's own ads (ad/myads); status 1 ongoing, 0 ended.
 */
public class UserADItem implements Serializable {
    private int id;
    private int status;
    /**
     * Like status, an int code; the class defines no constants for it, so its values are known
     * only to the code that sets and reads it.
     */
    private int type;
    /**
     * Two int fields where a boolean might be expected; nothing here restricts them to 0 or 1.
     */
    private int has_id_verified;
    private int has_trusted;
    private String coinname;
    private String currency;
    private String location_trans;
    /**
     * payment and payment_trans, like location_trans, are independent strings; setting one never
     * updates the other.
     */
    private String payment;
    private String payment_trans;
    private String bank_name;
    private String message;
    /**
     * Floats hold about seven significant digits, fewer than the double price bounds below, so
     * mixing them in one calculation can lose precision.
     */
    private float offerAttr;
    private float premium;
    private double highest_price;
    private double lowest_price;
    /**
     * Whole numbers only: a limit with a fractional part cannot be stored in max or min.
     */
    private long max;
    private long min;
    private long create_time;
    private long update_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHas_id_verified() {
        return has_id_verified;
    }

    public void setHas_id_verified(int has_id_verified) {
        this.has_id_verified = has_id_verified;
    }

    public int getHas_trusted() {
        return has_trusted;
    }

    public void setHas_trusted(int has_trusted) {
        this.has_trusted = has_trusted;
    }

    public String getCoinname() {
        return coinname;
    }

    public void setCoinname(String coinname) {
        this.coinname = coinname;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLocation_trans() {
        return location_trans;
    }

    public void setLocation_trans(String location_trans) {
        this.location_trans = location_trans;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPayment_trans() {
        return payment_trans;
    }

    public void setPayment_trans(String payment_trans) {
        this.payment_trans = payment_trans;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public float getOfferAttr() {
        return offerAttr;
    }

    public void setOfferAttr(float offerAttr) {
        this.offerAttr = offerAttr;
    }

    public float getPremium() {
        return premium;
    }

    public void setPremium(float premium) {
        this.premium = premium;
    }

    public double getHighest_price() {
        return highest_price;
    }

    public void setHighest_price(double highest_price) {
        this.highest_price = highest_price;
    }

    public double getLowest_price() {
        return lowest_price;
    }

    public void setLowest_price(double lowest_price) {
        this.lowest_price = lowest_price;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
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
