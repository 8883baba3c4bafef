/*
 * Pairs a rate name with its rate as a double through plain accessors; the rate is 0.0 until set.
 */
package com.cyrivia.otc.bean;

public class RateServer {
    private String rateName;
    private double rates;

    public String getRateName() {
        return rateName;
    }

    public void setRateName(String rateName) {
        this.rateName = rateName;
    }

    public double getRates() {
        return rates;
    }

    public void setRates(double rates) {
        this.rates = rates;
    }
}
