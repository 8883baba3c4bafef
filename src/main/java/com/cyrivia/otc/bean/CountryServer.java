/*
 * Describes a country entry by two-letter ISO code, index, language and currency through plain
 * accessors; the int index is 0 until set.
 */
package com.cyrivia.otc.bean;

public class CountryServer {

    private String ISO2;
    private int index;
    private String lang;
    private String currency;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setISO2(String ISO2) {
        this.ISO2 = ISO2;
    }

    public String getISO2() {
        return ISO2;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }
}
