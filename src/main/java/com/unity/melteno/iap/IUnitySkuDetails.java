package com.unity.melteno.iap;

/** A store product's price, in micros of its currency (6.99 is 6990000). */
public interface IUnitySkuDetails {
    long getPriceAmountMicros();

    /**
     * This is the ISO 4217 code, such as "CNY", that the micros are counted in.
     */
    String getPriceCurrencyCode();
}
