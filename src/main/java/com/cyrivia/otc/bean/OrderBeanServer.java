/*
 * Holds one trade order: coin, offer and amount, currency, quantity, fee, status, times, comment
 * flags and ad type. It also holds payment details and the nicknames, ids and portraits of both
 * the login user and the ad owner. Being Serializable, it can be written whole by Java
 * serialization. UserTradeItemAdapter reads status, ad_type, ad_user_id and the nickname fields to
 * choose labels.
 */
package com.cyrivia.otc.bean;

import java.io.Serializable;

public class OrderBeanServer implements Serializable {
    private String id;
    private String coinname;
    /**
     * offer and amount are floats, so they hold about seven significant digits and print in Java
     * float form, e.g. 100f as "100.0".
     */
    private float offer;
    private float amount;
    private String currency;
    /**
     * quantity and service_fee are strings and are shown as given.
     */
    private String quantity;
    private String service_fee;
    /**
     * UserTradeItemAdapter maps 0 to 4 to canceled, unpaid, unreleased, awaiting evaluation and
     * completed.
     */
    private int status;
    /**
     * Both times go to DateUtil.secondToStringDT for display and are 0 until set.
     */
    private long create_time;
    private long update_time;
    private int has_user_comment;
    private int has_partner_comment;
    /**
     * Read together with ad_user_id: 1 and any other value select opposite buy and sell labels in
     * UserTradeItemAdapter.
     */
    private int ad_type;
    private String payment;
    private String message;
    private String login_user_openid;
    private String login_user_nickname;
    /**
     * Compared with the open id kept in preferences to tell whether the signed-in user owns the
     * ad.
     */
    private String ad_user_id;
    private String ad_user_nickname;
    /**
     * Shown as the row's item label in the trade list.
     */
    private String payment_trans;
    private String login_user_portrait;//登录用户头像
    private String ad_user_portrait;//广告发布者头像

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setCoinname(String coinname) {
        this.coinname = coinname;
    }

    public String getCoinname() {
        return coinname;
    }

    public void setOffer(float offer) {
        this.offer = offer;
    }

    public float getOffer() {
        return offer;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setService_fee(String service_fee) {
        this.service_fee = service_fee;
    }

    public String getService_fee() {
        return service_fee;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setHas_user_comment(int has_user_comment) {
        this.has_user_comment = has_user_comment;
    }

    public int getHas_user_comment() {
        return has_user_comment;
    }

    public void setHas_partner_comment(int has_partner_comment) {
        this.has_partner_comment = has_partner_comment;
    }

    public int getHas_partner_comment() {
        return has_partner_comment;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public int getAd_type() {
        return ad_type;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPayment() {
        return payment;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setLogin_user_openid(String login_user_openid) {
        this.login_user_openid = login_user_openid;
    }

    public String getLogin_user_openid() {
        return login_user_openid;
    }

    public void setLogin_user_nickname(String login_user_nickname) {
        this.login_user_nickname = login_user_nickname;
    }

    public String getLogin_user_nickname() {
        return login_user_nickname;
    }

    public void setAd_user_id(String ad_user_id) {
        this.ad_user_id = ad_user_id;
    }

    public String getAd_user_id() {
        return ad_user_id;
    }

    public void setAd_user_nickname(String ad_user_nickname) {
        this.ad_user_nickname = ad_user_nickname;
    }

    public String getAd_user_nickname() {
        return ad_user_nickname;
    }

    public void setPayment_trans(String payment_trans) {
        this.payment_trans = payment_trans;
    }

    public String getPayment_trans() {
        return payment_trans;
    }

    public String getLogin_user_portrait() {
        return login_user_portrait;
    }

    public void setLogin_user_portrait(String login_user_portrait) {
        this.login_user_portrait = login_user_portrait;
    }

    public String getAd_user_portrait() {
        return ad_user_portrait;
    }

    public void setAd_user_portrait(String ad_user_portrait) {
        this.ad_user_portrait = ad_user_portrait;
    }
}
