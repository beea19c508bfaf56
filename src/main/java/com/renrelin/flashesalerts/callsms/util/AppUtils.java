/*
 * Static helpers called from the settings screen and its menu; each takes the caller's Context and
 * acts at once through a system service, a resource or a started activity. Store links go through
 * launchUrl as ACTION_VIEW intents, feedback starts a mailto intent, and the ad check reads the
 * remove-ads flag from SettingsPreferences.
 */
package com.renrelin.flashesalerts.callsms.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.renrelin.flashesalerts.callsms.AppApplication;
import com.renrelin.flashesalerts.callsms.R;

/**
 * Helpers for the settings screen and its menu: network state, icon tint, the about dialog, store
 * and web links, the feedback e-mail and whether ads still show.
 */
public class AppUtils {
    private static final String MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=Renrelin";

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as not
        // connected.
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void colorIcon(Context context, ImageView imageView) {
        imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public static void showAbout(Context context) {
        String version;
        try {
            // If the package lookup fails, the about text shows an empty version and the dialog
            // still opens.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(context.getString(R.string.version, version))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void moreAppClicked(Context context) {
        launchUrl(context, MORE_APPS_URL);
    }

    public static void updateApp(Context context) {
        // Update and rate both open the app's own store page from AppApplication.getAppUrl().
        launchUrl(context, AppApplication.getAppUrl());
    }

    public static void updateRateClicked(Context context) {
        launchUrl(context, AppApplication.getAppUrl());
    }

    public static void sendFeedbackByEmail(Context context) {
        // The bare mailto: URI names no recipient; the subject is the app name, a space and the
        // feedback string.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + context.getString(R.string.feedback));
        context.startActivity(intent);
    }

    public static void launchUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean isBannerAdsNeedToShow(Context context) {
        // The flag defaults to false, so a fresh install shows ads until a purchase stores it.
        return !SettingsPreferences.isRemoveAds(context);
    }
}
