package com.android.vending.billing;

import android.os.Bundle;

/**
 * The app store's in-app billing service (API version 3), with the calls that IabHelper makes.
 * The transaction ids are the store's, so calls it has and these files leave out keep their place.
 */
interface IInAppBillingService {
    /** 0 when this api version and purchase type are supported for the package. */
    int isBillingSupported(int apiVersion, String packageName, String type) = 0;

    /** RESPONSE_CODE, and BUY_INTENT: the PendingIntent of the store's purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) = 2;

    /** RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST and INAPP_CONTINUATION_TOKEN. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) = 3;

    /** 0 when the owned purchase with this token is consumed. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) = 4;
}
