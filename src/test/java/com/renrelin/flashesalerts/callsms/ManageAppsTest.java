/*
 * Robolectric tests of ManageAppActivity, the screen that lists launcher apps and keeps the chosen
 * ones in SharePreferenceUtils. setUp registers two launcher apps, One and Two, with the shadow
 * package manager and saves a list holding Two and an uninstalled package. Each test opens the
 * activity and drains the main looper so that the app loading has finished. It then checks the
 * list rows, their selection, the raw JSON stored under "apps_list" and the count text. The last
 * test holds back the loading task to tap a row before every app is shown.
 */
package com.renrelin.flashesalerts.callsms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.flashesalerts.callsms.activities.ManageAppActivity;
import com.renrelin.flashesalerts.callsms.datamodel.ApplicationInfo;
import com.renrelin.flashesalerts.callsms.datamodel.ApplicationInfoToShow;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manage-apps screen lists launcher apps and saves the ones picked for notification flashes.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageAppsTest {
    /**
     * JUnit builds a new instance for each test, so this is the application of the current test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads the "data1" file directly so assertions can compare the exact stored string, or its
     * absence, rather than the parsed list.
     */
    private final SharedPreferences data = context.getSharedPreferences("data1", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // Runs before any getInstance call, so no singleton keeps a context or state from an
        // earlier test.
        TestSupport.reset();
        // AsyncTask background work runs inline on the calling thread, while its results are still
        // posted to the main looper; the last test replaces this executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The ResolveInfos below are registered against this intent, so only a query for MAIN plus
        // LAUNCHER returns them.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String name : new String[]{"One", "Two"}) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = "com.example." + name.toLowerCase();
            packageInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            packageInfo.applicationInfo.packageName = packageInfo.packageName;
            // Installing the package is what separates these two from "com.example.gone", which is
            // only saved and never installed.
            shadowOf(context.getPackageManager()).installPackage(packageInfo);
            ResolveInfo resolveInfo = new ResolveInfo();
            // With a non-localized label set, ResolveInfo.loadLabel returns it directly, giving
            // the row names "One" and "Two" without resources.
            resolveInfo.nonLocalizedLabel = name;
            resolveInfo.activityInfo = new ActivityInfo();
            resolveInfo.activityInfo.packageName = packageInfo.packageName;
            resolveInfo.activityInfo.name = packageInfo.packageName + ".Main";
            resolveInfo.activityInfo.applicationInfo = packageInfo.applicationInfo;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
        }
        // The saved list mixes an uninstalled package with an installed one; the first test
        // expects "gone" to be dropped from both the screen and the store.
        SharePreferenceUtils.getInstance(context).saveAppList(new ArrayList<>(Arrays.asList(
                new ApplicationInfo("com.example.gone"), new ApplicationInfo("com.example.two"))));
    }

    /**
     * setup() only starts the load; idle() runs the posted results so the list is filled before
     * any assertion.
     */
    private ManageAppActivity open() {
        ManageAppActivity activity = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Row items are the adapter's ApplicationInfoToShow objects, read by position.
     */
    private static ApplicationInfoToShow row(ManageAppActivity activity, int position) {
        return (ApplicationInfoToShow) ((ListView) activity.findViewById(R.id.manage_app_listview)).getItemAtPosition(position);
    }

    private static String count(ManageAppActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvCount)).getText().toString();
    }

    @Test
    public void listsLauncherAppsSavedFirstAndDropsUninstalled() {
        ManageAppActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.manage_app_listview);
        assertEquals("Two", row(activity, 0).getName());
        assertTrue(row(activity, 0).isSelected());
        boolean listsOne = false;
        // Starts at 1 because row 0 is the saved Two; the position of One among the rest is not
        // fixed, so the loop only checks that One appears somewhere.
        for (int i = 1; i < list.getCount(); i++) {
            assertFalse(row(activity, i).isSelected());
            listsOne |= "One".equals(row(activity, i).getName());
        }
        assertTrue(listsOne);
        // Opening the screen rewrites the store, so the uninstalled package is already gone
        // without any tap.
        assertEquals("[{\"packageName\":\"com.example.two\"}]", data.getString("apps_list", null));
        assertEquals("1", count(activity));
    }

    @Test
    public void tapSelectsAndSecondTapUnselects() {
        ManageAppActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.manage_app_listview);
        // Starts after row 0, which holds Two, and walks forward until it finds One.
        int one = 1;
        while (!"One".equals(row(activity, one).getName())) {
            one++;
        }
        // The click passes no view and id 0; selecting One adds it to the store next to Two, so
        // the count becomes "2".
        list.performItemClick(null, one, 0);
        assertEquals(2, SharePreferenceUtils.getInstance(context).getAppList().size());
        assertEquals("2", count(activity));
        list.performItemClick(null, one, 0);
        // Unselects One and then Two; with nothing chosen the key is removed entirely, not stored
        // as an empty list, and the count shows blank rather than "0".
        list.performItemClick(null, 0, 0);
        assertNull(data.getString("apps_list", null));
        assertEquals("", count(activity));
    }

    @Test
    public void activeRowOpensListenerSettingsAndUpFinishes() {
        ManageAppActivity activity = open();
        assertEquals(activity.getString(R.string.on), ((TextView) activity.findViewById(R.id.manage_app_active_text_status)).getText().toString());
        activity.findViewById(R.id.manage_app_active_container).performClick();
        // getNextStartedActivity returns the recorded intent; nothing is launched.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.manage_app_title_container_up).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutListenerSettingsActiveRowOpensAccessibilitySettings() {
        ManageAppActivity activity = open();
        // With activity checks on, startActivity throws for an intent no activity resolves. The
        // listener settings intent is not registered, so the screen has to fall back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent accessibility = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        // Only the accessibility settings intent resolves, so the test expects this fallback to be
        // started.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(accessibility, new ResolveInfo());
        activity.findViewById(R.id.manage_app_active_container).performClick();
        assertEquals(accessibility.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void tapWhileAppsLoadKeepsSavedAppsNotShownYet() {
        List<Runnable> loader = new ArrayList<>();
        // Background work is queued instead of run, so the test decides when loading happens.
        ShadowPausedAsyncTask.overrideExecutor(loader::add);
        ManageAppActivity activity = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        // Runs the single queued loading task on the test thread; what it posts waits on the main
        // looper.
        loader.get(0).run();
        // Only the first launcher app, One, is shown yet; the saved Two follows.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ((ListView) activity.findViewById(R.id.manage_app_listview)).performItemClick(null, 0, 0);
        // Drains the remaining posts, which add the saved Two after the tap.
        shadowOf(Looper.getMainLooper()).idle();
        // Two entries: the tapped One, and Two, which was saved but not yet shown when the tap
        // came and is still kept.
        assertEquals(2, SharePreferenceUtils.getInstance(context).getAppList().size());
        assertTrue(row(activity, 0).isSelected() && row(activity, 1).isSelected());
    }
}
