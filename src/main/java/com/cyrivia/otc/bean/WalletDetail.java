/*
 * Holds one entry of the wallet history: coin, a type code, quantity, fee, transaction id and two
 * timestamps, exposed through plain getters and setters.
 */
package com.cyrivia.otc.bean;

/**
 * One wallet history record; type 1..8 as WalletDetailAdapter shows.
 */
public class WalletDetail {
    private String coinname;
    private int type;
    /**
     * Quantity and fee are text, so their exact decimal digits are kept; parse them before any
     * arithmetic.
     */
    private String quantity;
    private String fee;
    private String txid;
    /**
     * Both times are longs with no unit fixed here; the update time is set independently of the
     * creation time.
     */
    private long create_time;
    private long update_time;

    public String getCoinname() {
        return coinname;
    }

    public void setCoinname(String coinname) {
        this.coinname = coinname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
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
