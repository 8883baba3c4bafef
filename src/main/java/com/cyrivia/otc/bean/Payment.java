/*
 * A Serializable payment method entry holding an index, a language and the payment text.
 */
package com.cyrivia.otc.bean;

import java.io.Serializable;

public class Payment implements Serializable {

    private int index;
    private String lang;
    private String payment;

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

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPayment() {
        return payment;
    }

    /**
     * Prints all three fields, quoting the strings, e.g. Payment{index=1, lang='en', payment='x'};
     * a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "Payment{" +
                "index=" + index +
                ", lang='" + lang + '\'' +
                ", payment='" + payment + '\'' +
                '}';
    }
}
