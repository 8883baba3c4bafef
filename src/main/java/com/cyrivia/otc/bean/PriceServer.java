/*
 * Pairs a coin kind with its price as a double through plain accessors; the price is 0.0 until
 * set.
 */
package com.cyrivia.otc.bean;

public class PriceServer {
    private String coinKind;

    private double price;

    public String getCoinKind() {
        return coinKind;
    }

    public void setCoinKind(String coinKind) {
        this.coinKind = coinKind;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
