/*
 * Exercises start-up bookkeeping, the popup menu, the ad views and the remove-ads purchase against
 * MainActivity and AppApplication under Robolectric. Each test starts and ends with
 * TestSupport.reset(), and AsyncTasks run inline so their work is done before the assertions.
 * open() builds the activity and drains the main looper, while menu() and choose() click the popup
 * button and fire the item whose title matches a string resource. payForEverything() replaces the
 * purchase manager's billing service by reflection with one that reports every SKU as bought.
 */
package com.renrelin.flashesalerts.callsms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.google.android.gms.ads.InterstitialAd;
import com.renrelin.flashesalerts.callsms.activities.MainActivity;
import com.renrelin.flashesalerts.callsms.util.InAppPurchaseManager;
import com.renrelin.flashesalerts.callsms.util.SettingsPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import billing.BillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up, the menu, the ads and the remove-ads purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartAndAdsTest {
    /**
     * Cast so the tests can call onCreate() again and rerun the start-up checks.
     */
    private final AppApplication application = (AppApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
        // Runs AsyncTask work on the calling thread, so it has finished when open() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The next test's application must not start with a paid billing stand-in. */
    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs posted start-up work before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Menu menu(MainActivity activity) {
        activity.findViewById(R.id.pop_up_button).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static void choose(MainActivity activity, int stringId) {
        Menu menu = menu(activity);
        // The listener comes from the popup just opened and is called with every item whose title
        // matches; a string with no matching item does nothing.
        PopupMenu.OnMenuItemClickListener listener = shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(activity.getString(stringId))) {
                listener.onMenuItemClick(menu.getItem(i));
            }
        }
    }

    /** Makes the billing stand-in answer paid: only a test does this. */
    private static void payForEverything() {
        // Overwrites the private billingService field of the shared InAppPurchaseManager, so
        // initiate() and startPurchaseFlow() both get a paid answer.
        ReflectionHelpers.setField(InAppPurchaseManager.getInstance(), "billingService", new BillingService() {
            @Override
            public boolean isPurchased(Context context, String sku) {
                return true;
            }

            @Override
            public boolean purchase(Activity activity, String sku) {
                return true;
            }
        });
    }

    @Test
    public void firstLaunchRecordsInstallTimeAndDayLaterFlagsSponsorFetch() {
        // Application start-up has already run, so the install time must fall within the last
        // minute and the first-launch flag must be cleared.
        long installTime = SettingsPreferences.getCurrentInstallTime(application);
        assertTrue(installTime > System.currentTimeMillis() - 60000);
        assertFalse(SettingsPreferences.isFirstTimeUser(application));
        assertFalse(SettingsPreferences.isSponserAdsFetch(application));
        // Backdating the install by 25 hours passes the one-day mark; the rerun onCreate must then
        // set the sponsor fetch flag and store an install time no earlier than before.
        SettingsPreferences.setCurrentInstallTime(application, installTime - 25 * 60 * 60 * 1000L);
        application.onCreate();
        assertTrue(SettingsPreferences.isSponserAdsFetch(application));
        assertTrue(SettingsPreferences.getCurrentInstallTime(application) >= installTime);
    }

    @Test
    public void menuItemsOpenTheirTargets() {
        MainActivity activity = open();
        choose(activity, R.string.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(about).getTitle().toString());
        assertEquals("Version 1.0", shadowOf(about).getMessage().toString());
        Object[][] expected = {
                {R.string.more_app, Intent.ACTION_VIEW, "https://play.google.com/store/apps/developer?id=Renrelin"},
                {R.string.update, Intent.ACTION_VIEW, AppApplication.PLAYSTORE_URL + application.getPackageName()},
                {R.string.rate_app, Intent.ACTION_VIEW, AppApplication.getAppUrl()},
                {R.string.feedback, Intent.ACTION_SENDTO, "mailto:"},
                {R.string.privacy_policy, Intent.ACTION_VIEW, "https://privacy.example/privacy-statement.html"}};
        // Each row pairs a menu title with the action and data URI of the intent it must start;
        // getNextStartedActivity consumes one intent per choice.
        for (Object[] item : expected) {
            choose(activity, (Integer) item[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(item[1], intent.getAction());
            assertEquals(item[2], intent.getDataString());
        }
        // Feedback is chosen again to check the subject extra, which the loop does not look at.
        choose(activity, R.string.feedback);
        assertEquals("Flash Alerts Feedback", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void unpaidRemoveAdsKeepsAds() {
        MainActivity activity = open();
        choose(activity, R.string.remove_ads);
        // With the unpaid billing answer the flag stays false, and both the ad view and the menu
        // item remain.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingsPreferences.isRemoveAds(application));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView1).getVisibility());
        assertTrue(menu(activity).findItem(R.id.menu_remove_ads).isVisible());
    }

    @Test
    public void paidRemoveAdsHidesAdsAndItem() {
        MainActivity activity = open();
        // The swap comes after open(), so the flag can only come from the purchase flow that
        // choose() starts.
        payForEverything();
        choose(activity, R.string.remove_ads);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsPreferences.isRemoveAds(application));
        assertEquals(View.GONE, activity.findViewById(R.id.adView1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView3).getVisibility());
        assertFalse(menu(activity).findItem(R.id.menu_remove_ads).isVisible());
    }

    @Test
    public void startCheckFindsOwnedRemoveAds() {
        payForEverything();
        // Rerunning onCreate repeats the start-up purchase check, which stores the flag when
        // billing answers paid.
        application.onCreate();
        assertTrue(SettingsPreferences.isRemoveAds(application));
    }

    @Test
    public void interstitialShowsOnThirdSwitchChangeAndReloadsWhenClosed() {
        MainActivity activity = open();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The first two taps leave the latest dialog unchanged, and the third shows the
        // interstitial as a dialog.
        activity.findViewById(R.id.rlNormalMode).performClick();
        activity.findViewById(R.id.rlNormalMode).performClick();
        assertEquals(shown, ShadowDialog.getLatestDialog());
        InterstitialAd first = ReflectionHelpers.getField(activity, "mInterstitialAd");
        activity.findViewById(R.id.rlNormalMode).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAd next = ReflectionHelpers.getField(activity, "mInterstitialAd");
        // Closing the ad must replace mInterstitialAd with a new instance that is already loaded.
        assertNotSame(first, next);
        assertTrue(next.isLoaded());
    }

    @Test
    public void moreAppsGridShowsStoredSponsorItemsOrHides() {
        // With no stored sponsor list the grid is gone; once two items are stored under
        // sponsor_ads in the moreapp preferences, a new activity shows both.
        assertEquals(View.GONE, open().findViewById(R.id.recycler_view).getVisibility());
        application.getSharedPreferences("moreapp", Context.MODE_PRIVATE).edit()
                .putString("sponsor_ads", "[{\"title\":\"Torch\"},{\"title\":\"Clock\"}]").commit();
        RecyclerView grid = (RecyclerView) open().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
