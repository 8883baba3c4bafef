/*
 * A plain Serializable holder for three values with getters and setters. It has no explicit
 * serialVersionUID, so changing its fields changes the computed stream identifier.
 */
package com.cyrivia.otc.bean;

import java.io.Serializable;

/**
 * One fiat currency entry: code, display name and sort index.
 */
public class CurrencyServer implements Serializable {
    private String currency;
    private String lang;
    /**
     * A primitive int, so an entry with no index set sorts as 0.
     */
    private int index;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
