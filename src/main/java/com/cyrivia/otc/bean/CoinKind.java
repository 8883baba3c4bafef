/*
 * Carries the settings of one coin kind: ad_need_wallet_amount, deposit_times, min_trade_minutes,
 * trade_cost, withdraw_cost, deposit_delay and withdraw_delay. Only ad_need_wallet_amount is
 * numeric. Every other value is a string the caller must parse, and the accessors do no checks.
 */
package com.cyrivia.otc.bean;

public class CoinKind {
    private String name;
    /**
     * A double defaults to 0.0 when never set, which reads the same as a real zero.
     */
    private double ad_need_wallet_amount;
    private String deposit_times;
    private String min_trade_minutes;
    private String trade_cost;
    private String withdraw_cost;
    private String deposit_delay;
    private String withdraw_delay;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public double getAd_need_wallet_amount() {
        return ad_need_wallet_amount;
    }

    public void setAd_need_wallet_amount(double ad_need_wallet_amount) {
        this.ad_need_wallet_amount = ad_need_wallet_amount;
    }

    public String getDeposit_delay() {
        return deposit_delay;
    }

    public void setDeposit_delay(String deposit_delay) {
        this.deposit_delay = deposit_delay;
    }

    public String getDeposit_times() {
        return deposit_times;
    }

    public void setDeposit_times(String deposit_times) {
        this.deposit_times = deposit_times;
    }

    public String getMin_trade_minutes() {
        return min_trade_minutes;
    }

    public void setMin_trade_minutes(String min_trade_minutes) {
        this.min_trade_minutes = min_trade_minutes;
    }

    public String getTrade_cost() {
        return trade_cost;
    }

    public void setTrade_cost(String trade_cost) {
        this.trade_cost = trade_cost;
    }

    public String getWithdraw_cost() {
        return withdraw_cost;
    }

    public void setWithdraw_cost(String withdraw_cost) {
        this.withdraw_cost = withdraw_cost;
    }

    public String getWithdraw_delay() {
        return withdraw_delay;
    }

    public void setWithdraw_delay(String withdraw_delay) {
        this.withdraw_delay = withdraw_delay;
    }
}
