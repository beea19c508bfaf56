/*
 * Runs the flash-alert settings screen. Each switch and row saves its state through
 * SharePreferenceUtils and enables or greys out the rows that depend on it, while dialogs and time
 * pickers edit the call, SMS, battery and do-not-disturb values. onCreate must build the
 * preference helper before initView, because initView reads every stored value to restore the
 * switches; the master flash switch then drives flash(), which decides which rows stay clickable.
 * The activity also shows native and interstitial ads, hides them when a remove-ads broadcast
 * arrives, and fills a two-column grid of sponsored apps loaded by a background task. Runtime
 * permissions are requested at start, and the activity closes if any of the four is refused.
 */
package com.renrelin.flashesalerts.callsms.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.renrelin.flashesalerts.callsms.NotificationService;
import com.renrelin.flashesalerts.callsms.R;
import com.renrelin.flashesalerts.callsms.dialog.BatterySettingDialog;
import com.renrelin.flashesalerts.callsms.dialog.CallSettingDialog;
import com.renrelin.flashesalerts.callsms.dialog.SmsSettingDialog;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceUtils;
import com.renrelin.flashesalerts.callsms.util.AppUtils;
import com.renrelin.flashesalerts.callsms.util.InAppPurchaseManager;
import com.renrelin.flashesalerts.callsms.util.SettingsPreferences;

import common.moreapp.adapter.RecyclerViewAdapter;
import common.moreapp.manager.AdsSpotManager;
import common.moreapp.manager.Logging;
import common.moreapp.model.SponsorAdItem;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    public static final String TAG = MainActivity.class.getSimpleName();
    private SwitchCompat ivFlashOnOff;
    private SwitchCompat ivCallOnOff;
    private SwitchCompat ivSMSOnOff;
    private SwitchCompat ivNormalMode;
    private SwitchCompat ivVibrateMode;
    private SwitchCompat ivSilentMode;
    private SwitchCompat ivDNDTitle;
    private SwitchCompat ivAppSetting;
    private RelativeLayout relativeCallOnOff;
    private RelativeLayout relativeSmsOnOff;
    private RelativeLayout relativeNormal;
    private RelativeLayout relativeVibrate;
    private RelativeLayout relativeSilent;
    private RelativeLayout relativeAppSetting;
    private RelativeLayout relativeBattery;
    private RelativeLayout relativeDNDStart;
    private RelativeLayout relativeDNDEnd;
    private TextView tvCallOnOff;
    private TextView tvCallOnOff_2nd;
    private TextView tvSmsOnOff_2nd;
    private TextView tvSmsOnOff;
    private TextView tvBatteryPercent;
    private TextView tvDNDStart;
    private TextView tvDNDEnd;
    private TextView tvDNDStartTime;
    private TextView tvDNDEndTime;
    private TextView tvNormalMode;
    private TextView tvVibrateMode;
    private TextView tvSilentMode;
    private TextView tvAppSetting;
    private TextView tvBattery;
    private TextView title;
    /**
     * Opened privately under the name set in initEditor; in this class only
     * onRequestPermissionsResult writes to it, through editor.
     */
    protected SharedPreferences sharedPreferences;
    protected SharedPreferences.Editor editor;
    private SharePreferenceUtils sharePreferenceUtils;
    /**
     * One slot shared by the call, SMS and battery dialogs; onClick checks it so a second settings
     * dialog is not opened while one is still showing.
     */
    private Dialog dialog;

    //Action Broadcast Receiver
    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // registerBroadcast adds only the remove-ads purchase action, so that is the one
            // action handled here; initAds then re-reads whether ads should show and hides both ad
            // views once they need not.
            String sActionName = intent.getAction();
            Log.d("TEST", "onReceive");
            if (mContext == null) {
                return;
            }

            if (sActionName.equals(InAppPurchaseManager.ACTION_REMOVE_ADS_PURCHASED)) {
                //refresh ads visibility
                initAds();
            }
        }
    }

    /**
     * Created and registered in onCreate and unregistered in onDestroy; kept as a field so the
     * same instance can be passed to unregisterReceiver.
     */
    private ActionBrodcastListener mActionBroadcastReceiver;
    /**
     * Replaced by a new instance each time an ad is closed, because onAdClosed calls
     * initInterstitial again.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Set first because colorIcon, initAds, the popup handler and the sponsored-app grid all
        // use mContext rather than this.
        mContext = this;
        // Must run before initView, which reads every stored setting through sharePreferenceUtils.
        initEditor();
        initView();
        colorIcon();
        initAds();
        initInterstitial();
        registerBroadcast();
        findViewById(R.id.pop_up_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.this.onPopupButtonClick(v);
            }
        });
        // initMoreApp binds the grid views before loadGridAds starts the fetch whose onPostExecute
        // fills them.
        initMoreApp();
        loadGridAds();
        // Request code 1 is matched in onRequestPermissionsResult, where results come back in this
        // array's order: index 0 storage, 1 camera, 2 phone state, 3 incoming SMS.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.RECEIVE_SMS}, 1);
    }

    /**
     * Only looks up the views and creates a two-column layout manager; populateGridImage sets the
     * adapter and visibility later, once sponsored items have loaded.
     */
    public void initMoreApp() {
        no_app_found = (TextView) findViewById(R.id.no_app_found);
        mGridLayoutManager = new GridLayoutManager(mContext, 2);
        mGridRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    }

    /**
     * Tints each listed icon through AppUtils.colorIcon; the views come from the layout, so this
     * must follow setContentView.
     */
    private void colorIcon() {
        AppUtils.colorIcon(mContext, (ImageView) findViewById(R.id.icon1));
        AppUtils.colorIcon(mContext, (ImageView) findViewById(R.id.icon3));
        AppUtils.colorIcon(mContext, (ImageView) findViewById(R.id.icon4));
        AppUtils.colorIcon(mContext, (ImageView) findViewById(R.id.icon5));
        AppUtils.colorIcon(mContext, (ImageView) findViewById(R.id.icon7));
        AppUtils.colorIcon(mContext, (ImageView) findViewById(R.id.imageDNDEnd));
        AppUtils.colorIcon(mContext, (ImageView) findViewById(R.id.imageAppSetting));
        AppUtils.colorIcon(mContext, (ImageView) findViewById(R.id.imageDNDStart));
        AppUtils.colorIcon(mContext, (ImageView) findViewById(R.id.imageSms));
    }

    /**
     * Gets the shared settings helper plus a separate private preferences file and its editor,
     * which onRequestPermissionsResult uses to record a refused storage permission.
     */
    private void initEditor() {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        sharedPreferences = getSharedPreferences("SDKGift", MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Builds the overflow menu anew on each click, so the remove-ads entry matches the current
     * purchase state and is hidden once SettingsPreferences reports ads removed.
     */
    public void onPopupButtonClick(View button) {
        PopupMenu popup = new PopupMenu(this, button);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        MenuItem item = popup.getMenu().findItem(R.id.menu_remove_ads);
        if (SettingsPreferences.isRemoveAds(mContext)) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are told apart by comparing their titles, ignoring case, with string
                // resources rather than by menu id, so an entry only acts while its menu title and
                // its resource text stay identical.
                String title = (String) item.getTitle();
                if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.about))) {
                    //about the app
                    AppUtils.showAbout(mContext);
                } else if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.more_app))) {
                    /*more app*/
                    AppUtils.moreAppClicked(mContext);
                } else if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.update))) {
                    /*update the app*/
                    AppUtils.updateApp(mContext);
                } else if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.rate_app))) {
                    /*rate app*/
                    AppUtils.updateRateClicked(mContext);
                } else if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.feedback))) {
                    /*Send feedback by email*/
                    AppUtils.sendFeedbackByEmail(mContext);
                } else if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.remove_ads))) {
                    /*Remove ads*/
                    InAppPurchaseManager.getInstance().startPurchaseFlow(MainActivity.this, InAppPurchaseManager.SKU_REMOVE_ADS);
                } else if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.privacy_policy))) {
                    AppUtils.launchUrl(mContext, "https://privacy.example/privacy-statement.html");
                }
                // Returns true for every item, unmatched titles included, so each click counts as
                // handled.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Listens only for the remove-ads purchase action; unRegisterBroadcast in onDestroy undoes
     * this.
     */
    private void registerBroadcast() {
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(InAppPurchaseManager.ACTION_REMOVE_ADS_PURCHASED);
        registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        // The null check and the reset to null let this run more than once; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        if (mActionBroadcastReceiver != null) {
            mContext.unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    /**
     * Creates a new interstitial and starts loading it at once; the listener below then reloads a
     * fresh one after every close.
     */
    private void initInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Runs only on close, so each closed ad is swapped for a newly loading one that
                // the next displayInterstitial call can show.
                initInterstitial();
            }

            @Override
            public void onAdLoaded() {
                Log.d("TEST", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("TEST", "onAdFailedToLoad");
            }
        });
    }

    /**
     * Counts switch changes since the last interstitial attempt and is compared with AdsCount in
     * onCheckedChanged. Starting at 0 with AdsCount 2, the first two changes raise it to 1 and 2,
     * and the third resets it to 0 and tries to show an ad, so every third change triggers an
     * attempt.
     */
    private int localCount = 0;
    private final int AdsCount = 2;

    /**
     * Shows the interstitial only while ads still need to show and one has finished loading;
     * otherwise nothing happens, even though the caller has already reset the counter.
     */
    public void displayInterstitial() {
        if (AppUtils.isBannerAdsNeedToShow(this) && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Runs from onCreate and again from the purchase broadcast, so visibility follows
     * AppUtils.isBannerAdsNeedToShow as it stands at each call.
     */
    private void initAds() {
        NativeExpressAdView adView1, adView3;
        MobileAds.initialize(this);

        adView1 = (NativeExpressAdView) findViewById(R.id.adView1);
        adView3 = (NativeExpressAdView) findViewById(R.id.adView3);
        adView3.loadAd(new AdRequest.Builder().build());
        adView1.loadAd(new AdRequest.Builder().build());
        // Both ad views are loaded regardless, and both are hidden once ads no longer need to show.
        if (AppUtils.isBannerAdsNeedToShow(mContext)) {
            adView1.setVisibility(View.VISIBLE);
            adView3.setVisibility(View.VISIBLE);
        } else {
            adView1.setVisibility(View.GONE);
            adView3.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so
        // populateGridImage does not run after the activity is destroyed.
        if (mFetchCustomAdsTask != null) {
            mFetchCustomAdsTask.cancel(true);
            mFetchCustomAdsTask = null;
        }
        // Unregistered before super.onDestroy so the receiver does not outlive the activity that
        // registered it.
        unRegisterBroadcast();
        super.onDestroy();
    }

    /**
     * Sets the text exactly as passed; no suffix is added here, unlike initView, which appends "
     * %" to the stored value.
     */
    public void updateBattery(String newBattery) {
        tvBatteryPercent.setText(newBattery);
    }

    /**
     * Falls back to the shared instance when the field has not been set yet, so a caller gets a
     * helper even before initEditor has run.
     */
    public SharePreferenceUtils getSharePreferenceUtils() {
        return sharePreferenceUtils != null ? sharePreferenceUtils : SharePreferenceUtils.getInstance(this);
    }

    /**
     * Binds every row, label and switch, then restores them from the stored settings;
     * onRequestPermissionsResult runs it again after the camera, phone-state and SMS permissions
     * are granted.
     */
    public void initView() {
        relativeCallOnOff = (RelativeLayout) findViewById(R.id.rlCallOnOff);
        relativeSmsOnOff = (RelativeLayout) findViewById(R.id.rlSMSOnOff);
        relativeNormal = (RelativeLayout) findViewById(R.id.rlNormalMode);
        relativeVibrate = (RelativeLayout) findViewById(R.id.rlVibrateMode);
        relativeSilent = (RelativeLayout) findViewById(R.id.rlSilentMode);
        relativeAppSetting = (RelativeLayout) findViewById(R.id.rlAppSetting);
        relativeBattery = (RelativeLayout) findViewById(R.id.rlBattery);
        relativeDNDStart = (RelativeLayout) findViewById(R.id.rlDNDStart);
        relativeDNDEnd = (RelativeLayout) findViewById(R.id.rlDNDEnd);

        tvCallOnOff = (TextView) findViewById(R.id.tvCallOnOff);
        tvCallOnOff_2nd = (TextView) findViewById(R.id.tvCallOnOff_2nd);
        tvSmsOnOff = (TextView) findViewById(R.id.tvSMSOnOff);
        tvSmsOnOff_2nd = (TextView) findViewById(R.id.tvSMSOnOff_2nd);
        tvNormalMode = (TextView) findViewById(R.id.tvNormalMode);
        tvVibrateMode = (TextView) findViewById(R.id.tvVibrateMode);
        tvSilentMode = (TextView) findViewById(R.id.tvSilentMode);
        tvAppSetting = (TextView) findViewById(R.id.tvAppSetting);
        tvBattery = (TextView) findViewById(R.id.tvBattery);
        tvBatteryPercent = (TextView) findViewById(R.id.tvBatteryPercent);
        tvDNDStart = ((TextView) findViewById(R.id.tvDNDStart));
        tvDNDEnd = ((TextView) findViewById(R.id.tvDNDEnd));
        tvDNDStartTime = ((TextView) findViewById(R.id.tvDNDStartTime));
        tvDNDEndTime = ((TextView) findViewById(R.id.tvDNDEndTime));
        title = ((TextView) findViewById(R.id.tvTitle));

        ivFlashOnOff = (SwitchCompat) findViewById(R.id.ivFlashOnOff);
        ivCallOnOff = (SwitchCompat) findViewById(R.id.ivCallOnOff);
        ivSMSOnOff = (SwitchCompat) findViewById(R.id.ivSMSOnOff);
        ivNormalMode = (SwitchCompat) findViewById(R.id.ivNormalMode);
        ivVibrateMode = (SwitchCompat) findViewById(R.id.ivVibrateMode);
        ivSilentMode = (SwitchCompat) findViewById(R.id.ivSilentMode);
        ivAppSetting = (SwitchCompat) findViewById(R.id.ivAppSetting);
        ivDNDTitle = (SwitchCompat) findViewById(R.id.ivDNDTitle);
        // Click listeners are set before flash() runs at the end, because setOnClickListener makes
        // a view clickable; flash() has to come later to turn disabled rows back to non-clickable.
        relativeCallOnOff.setOnClickListener(onClickListener);
        relativeSmsOnOff.setOnClickListener(onClickListener);
        relativeNormal.setOnClickListener(onClickListener);
        relativeVibrate.setOnClickListener(onClickListener);
        relativeSilent.setOnClickListener(onClickListener);
        relativeAppSetting.setOnClickListener(onClickListener);
        relativeBattery.setOnClickListener(onClickListener);
        relativeDNDStart.setOnClickListener(onClickListener);
        relativeDNDEnd.setOnClickListener(onClickListener);
        ivAppSetting.setOnClickListener(onClickListener);

        sharePreferenceUtils.getCallOnLength();
        sharePreferenceUtils.getCallOffLength();
        sharePreferenceUtils.getSMSOnLength();
        sharePreferenceUtils.getSMSOffLength();

        sharePreferenceUtils.getTimes();
        // The stored battery value is shown with a " %" suffix.
        tvBatteryPercent.setText(sharePreferenceUtils.getBattery() + " %");

        // Do-not-disturb times are stored as hour * 100 + minute. For example 2230 gives 22 and
        // 30, shown as 22:30, and 705 gives 7 and 5, shown as 07:05 through the %02d padding.
        int dndTime = sharePreferenceUtils.getDNDStartTime();
        int hour = dndTime / 100;
        int minute = dndTime % 100;
        tvDNDStartTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
        dndTime = sharePreferenceUtils.getDNDStopTime();
        hour = dndTime / 100;
        minute = dndTime % 100;
        tvDNDEndTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));

        // Listeners are attached before the stored states are applied, so setChecked below fires
        // onCheckedChanged for any switch whose stored value differs from its layout state; that
        // calls the setter with the value just read and advances the interstitial counter.
        ivFlashOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivCallOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSMSOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivNormalMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivVibrateMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSilentMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivDNDTitle.setOnCheckedChangeListener(onCheckedChangeListener);

        ivFlashOnOff.setChecked(sharePreferenceUtils.isFlashOnOff());
        ivCallOnOff.setChecked(sharePreferenceUtils.isCall());
        ivSMSOnOff.setChecked(sharePreferenceUtils.isSMS());
        ivNormalMode.setChecked(sharePreferenceUtils.isNormalMode());
        ivVibrateMode.setChecked(sharePreferenceUtils.isVibrateMode());
        ivSilentMode.setChecked(sharePreferenceUtils.isSilentMode());
        ivDNDTitle.setChecked(sharePreferenceUtils.isDNDOnOff());
        // Applied directly because the master switch's listener fires only when setChecked
        // actually changes its state.
        flash(sharePreferenceUtils.isFlashOnOff());
    }

    /**
     * Enables or greys out everything under the master flash switch. Rows first follow the master
     * value; when the master is on, the call, SMS and DND rows are narrowed again to their own
     * stored switches, and the label colours are then taken from the resulting clickability. For
     * example, master on with call off leaves the call row non-clickable and both call labels in
     * the disabled colour.
     */
    private void flash(boolean isFlashOn) {
        ivCallOnOff.setEnabled(isFlashOn);
        ivSMSOnOff.setEnabled(isFlashOn);
        ivNormalMode.setEnabled(isFlashOn);
        ivVibrateMode.setEnabled(isFlashOn);
        ivSilentMode.setEnabled(isFlashOn);
        ivAppSetting.setEnabled(isFlashOn);
        ivDNDTitle.setEnabled(isFlashOn);

        relativeCallOnOff.setClickable(isFlashOn);
        relativeSmsOnOff.setClickable(isFlashOn);
        relativeNormal.setClickable(isFlashOn);
        relativeVibrate.setClickable(isFlashOn);
        relativeSilent.setClickable(isFlashOn);
        relativeAppSetting.setClickable(isFlashOn);
        relativeBattery.setClickable(isFlashOn);
        relativeDNDStart.setClickable(isFlashOn);
        relativeDNDEnd.setClickable(isFlashOn);

        if (isFlashOn) {
            relativeCallOnOff.setClickable(sharePreferenceUtils.isCall());
            relativeSmsOnOff.setClickable(sharePreferenceUtils.isSMS());
            relativeDNDStart.setClickable(sharePreferenceUtils.isDNDOnOff());
            relativeDNDEnd.setClickable(sharePreferenceUtils.isDNDOnOff());
        }

        int color_normal = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int color_disable = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);
        if (isFlashOn) {
            tvNormalMode.setTextColor(color_normal);
            tvVibrateMode.setTextColor(color_normal);
            tvSilentMode.setTextColor(color_normal);
            tvAppSetting.setTextColor(color_normal);
            tvBattery.setTextColor(color_normal);
            tvDNDStart.setTextColor(color_normal);
            tvDNDEnd.setTextColor(color_normal);

        } else {
            tvNormalMode.setTextColor(color_disable);
            tvVibrateMode.setTextColor(color_disable);
            tvSilentMode.setTextColor(color_disable);
            tvAppSetting.setTextColor(color_disable);
            tvBattery.setTextColor(color_disable);
            tvDNDStart.setTextColor(color_disable);
            tvDNDEnd.setTextColor(color_disable);
        }

        // Colours for the call, SMS and DND labels come from the clickability settled above,
        // overriding the master-only colouring just given to the DND labels.
        if (relativeCallOnOff.isClickable()) {
            tvCallOnOff.setTextColor(color_normal);
            tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_text_title));
        } else {
            tvCallOnOff.setTextColor(color_disable);
            tvCallOnOff_2nd.setTextColor(color_disable);
        }
        if (relativeSmsOnOff.isClickable()) {
            tvSmsOnOff.setTextColor(color_normal);
            tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_text_title));
        } else {
            tvSmsOnOff.setTextColor(color_disable);
            tvSmsOnOff_2nd.setTextColor(color_disable);
        }
        if (relativeDNDStart.isClickable()) {
            tvDNDStart.setTextColor(color_normal);
        } else {
            tvDNDStart.setTextColor(color_disable);
        }
        if (relativeDNDEnd.isClickable()) {
            tvDNDEnd.setTextColor(color_normal);
        } else {
            tvDNDEnd.setTextColor(color_disable);
        }

    }

    /**
     * Shared by all seven switches wired in initView. Every change, from any of them, first
     * advances the interstitial counter and then saves the new state; switches that gate a row
     * also update that row's clickability and label colours directly.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (AdsCount == localCount) {
                localCount = 0;
                displayInterstitial();
            } else
                localCount++;
            switch (compoundButton.getId()) {
                // Master switch: after saving, flash() recomputes every dependent row and label in
                // one pass.
                case R.id.ivFlashOnOff:
                    if (checked) {
                        sharePreferenceUtils.setFlashOnOff(true);
                        flash(true);
                        title.setText(getString(R.string.title_off));
                    } else {
                        sharePreferenceUtils.setFlashOnOff(false);
                        flash(false);
                        title.setText(getString(R.string.title));
                    }
                    break;
                case R.id.ivCallOnOff:
                    // The call row opens CallSettingDialog only while it is clickable, so turning
                    // this switch off also blocks that dialog.
                    if (checked) {
                        sharePreferenceUtils.setCall(true);
                        relativeCallOnOff.setClickable(true);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvCallOnOff_2nd.setTextColor(
                                ContextCompat.getColor(MainActivity.this, R.color.lollipop_seekbar_text_title)
                        );
                    } else {
                        sharePreferenceUtils.setCall(false);
                        relativeCallOnOff.setClickable(false);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                    }
                    break;
                case R.id.ivSMSOnOff:
                    if (checked) {
                        sharePreferenceUtils.setSMS(true);
                        relativeSmsOnOff.setClickable(true);
                        tvSmsOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_seekbar_text_title));
                    } else {
                        sharePreferenceUtils.setSMS(false);
                        relativeSmsOnOff.setClickable(false);
                        tvSmsOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                    }
                    break;
                // The three ringer-mode switches only save their value and gate no other view.
                case R.id.ivNormalMode:
                    if (checked) {
                        sharePreferenceUtils.setNormalMode(true);

                    } else {
                        sharePreferenceUtils.setNormalMode(false);
                    }
                    break;
                case R.id.ivVibrateMode:
                    if (checked) {
                        sharePreferenceUtils.setVibrateMode(true);

                    } else {
                        sharePreferenceUtils.setVibrateMode(false);
                    }
                    break;
                case R.id.ivSilentMode:
                    if (checked) {
                        sharePreferenceUtils.setSilentMode(true);

                    } else {
                        sharePreferenceUtils.setSilentMode(false);
                    }
                    break;
                case R.id.ivDNDTitle:
                    if (checked) {
                        sharePreferenceUtils.setDNDOnOff(true);
                        relativeDNDStart.setClickable(true);
                        relativeDNDEnd.setClickable(true);
                        tvDNDStart.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                    } else {
                        sharePreferenceUtils.setDNDOnOff(false);
                        relativeDNDStart.setClickable(false);
                        relativeDNDEnd.setClickable(false);
                        tvDNDStart.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                    }

                    break;
            }
        }
    };

    /**
     * Handles taps on the setting rows and on the app-setting switch; rows made non-clickable by
     * flash() or by the switch handlers do not respond to taps.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.rlCallOnOff:
                    // Returns without opening another dialog while the shared slot still holds one
                    // that is showing.
                    if (dialog != null && dialog.isShowing())
                        return;
                    dialog = new CallSettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;
                case R.id.rlSMSOnOff:
                    if (dialog != null && dialog.isShowing())
                        return;
                    dialog = new SmsSettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;
                case R.id.rlNormalMode:
                    // Tapping the row toggles its switch, which goes through
                    // onCheckedChangeListener, so the value is saved and the ad counter advances
                    // just as for a direct toggle.
                    if (ivNormalMode.isChecked())
                        ivNormalMode.setChecked(false);
                    else
                        ivNormalMode.setChecked(true);
                    break;
                case R.id.rlVibrateMode:
                    if (ivVibrateMode.isChecked())
                        ivVibrateMode.setChecked(false);
                    else
                        ivVibrateMode.setChecked(true);
                    break;
                case R.id.rlSilentMode:
                    if (ivSilentMode.isChecked())
                        ivSilentMode.setChecked(false);
                    else
                        ivSilentMode.setChecked(true);
                    break;
                // The row and its switch both open ManageAppActivity; the switch's shown state is
                // set again from NotificationService.isActive in onResume.
                case R.id.rlAppSetting:
                case R.id.ivAppSetting:
                    intent = new Intent(MainActivity.this, ManageAppActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rlBattery:
                    if (dialog != null && dialog.isShowing())
                        return;
                    dialog = new BatterySettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;
                case R.id.rlDNDStart:
                    // The picker opens on the stored time, decoded as in initView, and uses
                    // 24-hour mode.
                    int hour, minute;
                    int dndTime = sharePreferenceUtils.getDNDStartTime();
                    hour = dndTime / 100;
                    minute = dndTime % 100;
                    TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Encoded back as hour * 100 + minute, so 21:05 is stored as 2105, the
                            // form initView and this case decode.
                            sharePreferenceUtils.setDNDStartTime(hourOfDay * 100 + minute);
                            tvDNDStartTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                        }
                    }, hour, minute, true);
                    timePickerDialog.setTitle(getString(R.string.start_time));
                    timePickerDialog.show();
                    break;
                case R.id.rlDNDEnd:
                    // Reuses hour, minute, dndTime and timePickerDialog declared in the start-time
                    // case, since every case of the switch shares one scope.
                    dndTime = sharePreferenceUtils.getDNDStopTime();
                    hour = dndTime / 100;
                    minute = dndTime % 100;
                    timePickerDialog = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            sharePreferenceUtils.setDNDStopTime(hourOfDay * 100 + minute);
                            tvDNDEndTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                        }
                    }, hour, minute, true);
                    timePickerDialog.setTitle(getString(R.string.end_time));
                    timePickerDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Matches NotificationService.isActive each time the activity comes back to the
        // foreground; ivAppSetting has no checked-change listener, so this saves no setting and
        // does not advance the ad counter.
        if (NotificationService.isActive) {
            ivAppSetting.setChecked(true);
        } else {
            ivAppSetting.setChecked(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        Log.e("TAG", "onActivityResult: onRequestPermissionsResult");
        switch (requestCode) {
            case 1: {
                // For request code 1, grantResults is indexed up to 3; an interrupted request
                // delivers empty arrays and changes nothing.
                if (grantResults.length < 4) {
                    break;
                }
                // A refused storage permission is recorded as false under checkWriteStorage in the
                // private preferences, and the activity closes.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    editor.putBoolean("checkWriteStorage", false);
                    editor.commit();
                    Toast.makeText(this, R.string.deny_permission, Toast.LENGTH_LONG).show();
                    finish();
                }
                // A refused camera, phone-state or SMS permission also closes the activity; when
                // all three are granted, initView rebinds and refreshes the screen.
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[2] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[3] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.deny_permission, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    initView();
                }
                break;
            }
        }
    }

    /*[MoreApps]*/
    private Context mContext;
    private TextView no_app_found;
    /**
     * Written by the background task in doInBackground and read on the main thread in
     * populateGridImage after onPostExecute.
     */
    private ArrayList<SponsorAdItem> mSponsorAdItemsList;
    private RecyclerView mGridRecyclerView;
    private RecyclerViewAdapter mGridRecyclerViewAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Holds the current fetch; startFetchAdsLoadTask cancels any earlier one and onDestroy cancels
     * this one.
     */
    private FetchCustomAdsTask mFetchCustomAdsTask;

    /**
     * Loads the sponsored app list off the main thread, then fills the grid on the main thread
     * when done.
     */
    public class FetchCustomAdsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            // Any exception is logged and the task reports false; the list field then keeps
            // whatever value it had before.
            try {
                //Fetch more apps ads list
                mSponsorAdItemsList = AdsSpotManager.getSponsorAdsList(mContext);
            } catch (Exception er) {
                er.printStackTrace();
                Logging.d("FetchCustomAdsTask er->" + er.getLocalizedMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (mContext == null) {
                return;
            }

            // populateGridImage runs whether or not the fetch succeeded, and hides the grid itself
            // when the list is null or empty.
            super.onPostExecute(success);
            populateGridImage();
        }
    }

    private void loadGridAds() {
        Logging.d("startFetchAdsLoadTask");
        startFetchAdsLoadTask();
    }


    /**
     * Replaces any running fetch with a new task, since an AsyncTask instance can be executed only
     * once.
     */
    private void startFetchAdsLoadTask() {
        if (mFetchCustomAdsTask != null) {
            mFetchCustomAdsTask.cancel(true);
            mFetchCustomAdsTask = null;
        }
        mFetchCustomAdsTask = new FetchCustomAdsTask();
        //Prepare custom ads fetch
        mFetchCustomAdsTask.execute();
    }

    /**
     * With at least one sponsored item, sets up the grid with the two-column layout manager, keeps
     * one adapter across fetches and makes the grid visible; with a null or empty list, both the
     * grid and the no_app_found text are hidden.
     */
    private void populateGridImage() {
        if (mSponsorAdItemsList != null && mSponsorAdItemsList.size() > 0) {
            Logging.d("populateGridImage");
            mGridRecyclerView.setHasFixedSize(true);
            mGridRecyclerView.setLayoutManager(mGridLayoutManager);
            //Reuse the adapter if already created
            if (mGridRecyclerViewAdapter == null) {
                mGridRecyclerViewAdapter = new RecyclerViewAdapter(mContext);
            }
            //set main list
            mGridRecyclerViewAdapter.setList(mSponsorAdItemsList);
            mGridRecyclerView.setAdapter(mGridRecyclerViewAdapter);
            //Disable scroll
            mGridRecyclerView.setNestedScrollingEnabled(false);
            // Not focusable, so the grid does not take focus when it becomes visible.
            mGridRecyclerView.setFocusable(false);
            mGridRecyclerView.setVisibility(View.VISIBLE);
            no_app_found.setVisibility(View.GONE);
        } else {
            no_app_found.setVisibility(View.GONE);
            mGridRecyclerView.setVisibility(View.GONE);
        }
    }

}
