package com.unity.melteno.iap;

/** A completed in-app purchase as the game's store hands it over. */
public interface IUnityPurchase {
    String getSku();

    /**
     * This is the store's order id, such as "GPA.1".
     */
    String getOrderId();
}
