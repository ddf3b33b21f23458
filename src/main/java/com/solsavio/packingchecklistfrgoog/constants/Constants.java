package com.solsavio.packingchecklistfrgoog.constants;

/**
 * Values shared across the app.
 */
public class Constants {
    /**
     * The in-app purchase status that DBHelper.populateGoogleIAPPurchaseStatus sets: 1 a purchase
     * record, 3 no record, 4 an error while reading it.
     */
    public static int GOOGLE_IAP_STATUS;
}
