/*
 * A plain data holder for one ad row: every field has a getter and a setter, and there is no
 * logic. It is Serializable so that it can travel as an Intent extra. It has no explicit
 * serialVersionUID, so adding, removing or retyping a field changes its computed stream
 * identifier. Numeric fields are primitives, so any value that is never set stays 0 and cannot be
 * told apart from a real 0.
 */
package com.cyrivia.otc.bean;

import java.io.Serializable;

/**
 * One ad row of ad/ads; passed in intents.
 */
public class TradeItemBean implements Serializable {
    private int id;
    private String coinname;
    private String currency;
    private String username;
    private String user_openid;
    private String portrait;
    private String payment_trans;
    private String message;
    /**
     * Held as a float, with single precision.
     */
    private float offerAttr;
    /**
     * max and min are whole numbers in a long, so fractional limits cannot be stored here.
     */
    private long max;
    private long min;
    private int total_trade_times;
    private int total_trusted_people;
    private int trade_times_with_him;
    private int trust_this_one;
    private int block_this_one;
    /**
     * A float, like premium, and not a double like the two prices.
     */
    private float total_praise_rate;
    /**
     * Kept as a String, unlike the other totals, so its text is carried as received and never
     * parsed as a number here.
     */
    private String total_trade_volume;
    private float premium;
    /**
     * The two prices use double, while premium and the rate use float.
     */
    private double highest_price;
    private double lowest_price;
    /**
     * A plain int. This class does not interpret its values.
     */
    private int type;
    /**
     * The spelling is kept as it stands. The getter and setter use the same name, so a
     * property-name binding needs it unchanged.
     */
    private int is_certficated;
    /**
     * Both timestamps are longs, and neither is converted in this class.
     */
    private long create_time;
    private long ts;

    /**
     * Each getter and setter pair matches its field's name, including the underscores. Renaming
     * one changes the property name that a bean-based binder uses for that field.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUser_openid() {
        return user_openid;
    }

    public void setUser_openid(String user_openid) {
        this.user_openid = user_openid;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPayment_trans() {
        return payment_trans;
    }

    public void setPayment_trans(String payment_trans) {
        this.payment_trans = payment_trans;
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

    public int getTotal_trade_times() {
        return total_trade_times;
    }

    public void setTotal_trade_times(int total_trade_times) {
        this.total_trade_times = total_trade_times;
    }

    public int getTotal_trusted_people() {
        return total_trusted_people;
    }

    public void setTotal_trusted_people(int total_trusted_people) {
        this.total_trusted_people = total_trusted_people;
    }

    public int getTrade_times_with_him() {
        return trade_times_with_him;
    }

    public void setTrade_times_with_him(int trade_times_with_him) {
        this.trade_times_with_him = trade_times_with_him;
    }

    public int getTrust_this_one() {
        return trust_this_one;
    }

    public void setTrust_this_one(int trust_this_one) {
        this.trust_this_one = trust_this_one;
    }

    public int getBlock_this_one() {
        return block_this_one;
    }

    public void setBlock_this_one(int block_this_one) {
        this.block_this_one = block_this_one;
    }

    public float getTotal_praise_rate() {
        return total_praise_rate;
    }

    public void setTotal_praise_rate(float total_praise_rate) {
        this.total_praise_rate = total_praise_rate;
    }

    public String getTotal_trade_volume() {
        return total_trade_volume;
    }

    public void setTotal_trade_volume(String total_trade_volume) {
        this.total_trade_volume = total_trade_volume;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_certficated() {
        return is_certficated;
    }

    public void setIs_certficated(int is_certficated) {
        this.is_certficated = is_certficated;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
