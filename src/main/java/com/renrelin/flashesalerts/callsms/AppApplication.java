/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field for getAppContext and builds the store link returned by getAppUrl from the package name.
 * It starts the purchase manager unless ads were removed, then decides whether sponsored ad spots
 * are fetched from the server. That decision uses an install timestamp in SettingsPreferences,
 * which is reset each time more than a day has passed.
 */
package com.renrelin.flashesalerts.callsms;

import android.app.Application;
import android.content.Context;

import com.renrelin.flashesalerts.callsms.util.AppUtils;
import com.renrelin.flashesalerts.callsms.util.InAppPurchaseManager;
import com.renrelin.flashesalerts.callsms.util.SettingsPreferences;

import common.moreapp.manager.AdsSpotManager;
import common.moreapp.manager.Logging;

public class AppApplication extends Application {
    private static Context mContext;
    public static boolean isTablet;
    public static String mDefSystemLanguage;
    public static final String PLAYSTORE_URL = "http://play.google.com/store/apps/details?id=";
    private static String mAppUrl;
    private static boolean activityVisible;
    private static boolean isKitkatAndAboveVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first, because the lines below read mContext, which is null until this
        // assignment.
        setContext(getApplicationContext());

        // Appends the package name to PLAYSTORE_URL, giving the store page of whatever package
        // this build runs as.
        mAppUrl = PLAYSTORE_URL + mContext.getPackageName();

        checkPurchases();
        initWearAds();
    }

    private void initWearAds() {
        if (SettingsPreferences.isFirstTimeUser(mContext)) {
            SettingsPreferences.setFirstTimeUser(mContext, false);
            SettingsPreferences.setCurrentInstallTime(mContext, System.currentTimeMillis());
        }

        long insallTime=SettingsPreferences.getCurrentInstallTime(mContext);
        long currentTime=System.currentTimeMillis();
       // 24*60*60*1000 is 86,400,000 ms, one day; for example a timestamp 25 hours old (90,000,000
       // ms) sets the fetch flag and restarts the one-day window from now.
       if(currentTime-insallTime>24*60*60*1000){
           SettingsPreferences.setSponserAdsFetch(mContext,true);
           SettingsPreferences.setCurrentInstallTime(mContext,System.currentTimeMillis());
           Logging.d("TEST", "****need to fech ad");
       }else{
           Logging.d("TEST", "Not need to fech ad");
       }

        // The flag is not cleared in this method, so once set it leads to a server fetch on each
        // start while the device is online.
        if (SettingsPreferences.isSponserAdsFetch(mContext) && AppUtils.isInternetConnected(mContext)) {
            Logging.d("pushAddAdsSpot from server");
            AdsSpotManager.pushAddAdsSpot(mContext);

        } else {
            Logging.d("pushAddAdsSpot from local");

        }
    }

    private void checkPurchases() {
        if (!SettingsPreferences.isRemoveAds(mContext)) {
            InAppPurchaseManager.getInstance().initiate(mContext);
        }
    }


    public static boolean isKitkatAndAboveVersion() {
        return isKitkatAndAboveVersion;
    }

    private void cleanUp() {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        cleanUp();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        cleanUp();
    }

    public static String getAppUrl() {
        return mAppUrl;
    }

    private static void setContext(Context context) {
        AppApplication.mContext = context;
    }

    public static Context getAppContext() {
        return mContext;
    }
}
