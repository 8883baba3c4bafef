/*
 * Holds one user entry of a trust or block list: profile fields, trade statistics and this user's
 * relation to the viewer. Each field has a getter and a setter that read and write it unchanged,
 * with no checks, so nulls and out-of-range numbers are kept exactly as set.
 */
package com.cyrivia.otc.bean;

/**
 * One row of the trusted / blocked users list (relation/blocking).
 */
public class TrustUserBean {
    private String nickname;
    private String portrait;
    private String user_openid;
    /**
     * A float, so a rate read back may differ slightly from its decimal text; round it before
     * showing it.
     */
    private float total_praise_rate;
    private int total_trade_times;
    private int total_trusted_people;
    /**
     * An int flag rather than a boolean; the class gives its values no meaning, so the code that
     * sets and reads it must agree on them.
     */
    private int block_this_one;
    private int trade_times_with_him;
    /**
     * Kept as text, unlike the other counters, so no rounding happens here; parse it before doing
     * arithmetic.
     */
    private String total_trade_volume;
    /**
     * A long, so values beyond int range, such as millisecond timestamps, fit; the unit is not
     * fixed here.
     */
    private long create_time;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getUser_openid() {
        return user_openid;
    }

    public void setUser_openid(String user_openid) {
        this.user_openid = user_openid;
    }

    public float getTotal_praise_rate() {
        return total_praise_rate;
    }

    public void setTotal_praise_rate(float total_praise_rate) {
        this.total_praise_rate = total_praise_rate;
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

    public int getBlock_this_one() {
        return block_this_one;
    }

    public void setBlock_this_one(int block_this_one) {
        this.block_this_one = block_this_one;
    }

    public int getTrade_times_with_him() {
        return trade_times_with_him;
    }

    public void setTrade_times_with_him(int trade_times_with_him) {
        this.trade_times_with_him = trade_times_with_him;
    }

    public String getTotal_trade_volume() {
        return total_trade_volume;
    }

    public void setTotal_trade_volume(String total_trade_volume) {
        this.total_trade_volume = total_trade_volume;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
