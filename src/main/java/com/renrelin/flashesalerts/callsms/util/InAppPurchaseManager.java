package com.renrelin.flashesalerts.callsms.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import billing.BillingService;

/**
 * Asks the store whether ads were removed by purchase and starts that purchase. A purchase that the
 * store reports as paid is stored and announced with ACTION_REMOVE_ADS_PURCHASED.
 */
public class InAppPurchaseManager {
    public static final String SKU_REMOVE_ADS = "com.renrelin.flashesalerts.callsms.removeads";
    public static final String ACTION_REMOVE_ADS_PURCHASED = "android.action.ACTION_REMOVE_ADS_PURCHASED";
    private static InAppPurchaseManager instance;
    private BillingService billingService = new BillingService();

    public static InAppPurchaseManager getInstance() {
        if (instance == null) {
            instance = new InAppPurchaseManager();
        }
        return instance;
    }

    public void initiate(Context context) {
        if (billingService.isPurchased(context, SKU_REMOVE_ADS)) {
            onRemoveAdsPurchased(context);
        }
    }

    public void startPurchaseFlow(Activity activity, String sku) {
        if (billingService.purchase(activity, sku) && SKU_REMOVE_ADS.equals(sku)) {
            onRemoveAdsPurchased(activity);
        }
    }

    private void onRemoveAdsPurchased(Context context) {
        SettingsPreferences.setRemoveAds(context, true);
        context.sendBroadcast(new Intent(ACTION_REMOVE_ADS_PURCHASED));
    }
}
