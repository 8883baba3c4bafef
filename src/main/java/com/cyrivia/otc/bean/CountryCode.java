/*
 * Pairs a phone area code with a country ISO code and name, and serves as its own Comparator
 * ordering entries by area code.
 */
package com.cyrivia.otc.bean;

import java.util.Comparator;

public class CountryCode implements Comparator<CountryCode> {
    public CountryCode() {
    }

    public CountryCode(String phoneAreaCode, String countryISO, String countryName) {
        this.phoneAreaCode = phoneAreaCode;
        this.countryISO = countryISO;
        this.countryName = countryName;
    }
    public String phoneAreaCode;
    public String countryISO;
    public String countryName;
    @Override
    public int compare(CountryCode lhs, CountryCode rhs) {
        // Uses string order, not numeric: "852" sorts before "86". A null area code on either side
        // throws.
        return lhs.phoneAreaCode.compareTo(rhs.phoneAreaCode);
    }
}
