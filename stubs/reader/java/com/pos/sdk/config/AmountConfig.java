// Stand-in for the card reader's SDK: the transaction currency (ISO 4217 code, exponent, name).
package com.pos.sdk.config;

public class AmountConfig {

    private final int currencyCode;
    private final int exponent;
    private final String name;

    public AmountConfig(int currencyCode, int exponent, String name) {
        this.currencyCode = currencyCode;
        this.exponent = exponent;
        this.name = name;
    }

    public int getCurrencyCode() {
        return currencyCode;
    }

    public int getExponent() {
        return exponent;
    }

    public String getName() {
        return name;
    }
}
