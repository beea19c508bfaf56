/*
 * Lets the user pick which launchable apps trigger flash alerts, and shows whether the
 * notification listener is running. A background loader first prunes uninstalled packages from the
 * saved JSON list, then lists every launcher activity and hands each row to the UI thread, where
 * saved rows are placed ahead of unsaved ones. Taps toggle a row and rewrite the saved list under
 * KEY_APPS_LIST as Gson JSON, or as null when it is empty. arrAppList holds the saved apps and
 * arrAppListToShow the rows the adapter displays; the loader and the click handler both change
 * them.
 */
package com.renrelin.flashesalerts.callsms.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrelin.flashesalerts.callsms.NotificationService;
import com.renrelin.flashesalerts.callsms.R;
import com.renrelin.flashesalerts.callsms.adapter.ApplicationAdapter;
import com.renrelin.flashesalerts.callsms.datamodel.ApplicationInfo;
import com.renrelin.flashesalerts.callsms.datamodel.ApplicationInfoToShow;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceConstant;

import java.util.ArrayList;
import java.util.List;

public class ManageAppActivity extends AppCompatActivity {


    private TextView tvCount;
    private ArrayList<ApplicationInfo> arrAppList = new ArrayList<>();
    private ArrayList<ApplicationInfoToShow> arrAppListToShow = new ArrayList<>();
    /**
     * Static, so it is shared across instances; onCreate sets it before starting the loader that
     * reads it.
     */
    private static SharedPreferences sharedPreferences;
    private ApplicationAdapter applicationAdapter;
    private SharedPreferences.Editor editor;
    private TextView tvTitle, tvStatus;
    private ListView lvApp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_app);
        sharedPreferences = getSharedPreferences(SharePreferenceConstant.KEY_DATA, MODE_PRIVATE);

        // One editor is kept for the activity and reused for every commit below.
        editor = sharedPreferences.edit();
        findViewById(R.id.manage_app_title_container_up).setOnClickListener(onClickListener);
        findViewById(R.id.manage_app_active_container).setOnClickListener(onClickListener);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvTitle = (TextView) findViewById(R.id.manage_app_active_text_title);
        tvStatus = (TextView) findViewById(R.id.manage_app_active_text_status);
        lvApp = (ListView) findViewById(R.id.manage_app_listview);

        // creation and installation of listAdapter

        applicationAdapter = new ApplicationAdapter(this, 0, arrAppListToShow);

        lvApp.setAdapter(applicationAdapter);

        //list executing

        new LoadApplications(this).execute();

        //for OnClick list


        lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int count = 0;
                // Tapping an unselected row selects it, and tapping a selected row clears it.
                if (!arrAppListToShow.get(position).isSelected()) {
                    for (ApplicationInfoToShow h : arrAppListToShow) {

                        if (h.isSelected()) {
                            count++;
                        }
                    }
                    arrAppListToShow.get(position).setSelected(true);

                } else {
                    arrAppListToShow.get(position).setSelected(false);

                }


                applicationAdapter.notifyDataSetChanged();
                // Only the tapped app leaves the saved list, so saved apps whose rows the loader has
                // not shown yet stay saved; selected rows not saved yet are added.
                arrAppList.remove(arrAppListToShow.get(position).toApplicationInfo());

                // Adds every selected row missing from the saved list; contains uses
                // ApplicationInfo equality, so a row already saved is not added twice.
                for (ApplicationInfoToShow f : arrAppListToShow) {

                    if (f.isSelected() && !arrAppList.contains(f.toApplicationInfo())) {

                        arrAppList.add(f.toApplicationInfo());

                    }

                }

                // Runs after the list changes so the counter matches what is about to be saved.
                countApp();

                // An empty selection stores null rather than an empty JSON array, and the loader
                // treats null as nothing saved.
                if (arrAppList.isEmpty()) {
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, null);

                    editor.commit();
                } else {
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, new Gson().toJson(arrAppList));

                    editor.commit();
                }


            }
        });


    }

    //onClickListener
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.manage_app_title_container_up:
                    finish();
                    break;
                case R.id.manage_app_active_container:

                    openNotificationListenerSettings();

                    break;

            }
        }
    };

    //onResume activity

    @Override
    protected void onResume() {

        // Reads the static flag set by NotificationService, so the labels reflect whether a
        // listener instance exists in this process each time the screen returns to the front.
        if (NotificationService.isActive) {
            tvTitle.setText(getString(R.string.tab_to_turn_off));
            tvTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_bg));
            tvStatus.setText(getString(R.string.off));
            tvStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.status_on));
        } else {
            tvTitle.setText(getString(R.string.tab_to_turn_on));
            tvTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_bg));
            tvStatus.setText(getString(R.string.on));
            tvStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.status_off));
        }
        super.onResume();
    }

    //class LoadApplications
    private class LoadApplications extends AsyncTask<Void, ApplicationInfoToShow, Void> {


        @Override
        protected void onProgressUpdate(ApplicationInfoToShow... values) {

            update(values);

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            onPost(aVoid);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // A null value means no apps are saved, and arrAppList then stays the empty list it
            // was created with.
            String json = sharedPreferences.getString(SharePreferenceConstant.KEY_APPS_LIST, null);
            if (json != null) {
                arrAppList = new Gson().fromJson(json, new TypeToken<ArrayList<ApplicationInfo>>() {
                }.getType());

                // Drop saved apps that are no longer installed
                ArrayList<ApplicationInfo> appsArray = new ArrayList<>();
                // The loop walks a copy because removing from the list being iterated would throw
                // ConcurrentModificationException.
                appsArray.addAll(arrAppList);
                for (ApplicationInfo appInfo : appsArray) {
                    if (!havePackageName(appInfo.getPackageName())) {
                        arrAppList.remove(appInfo);
                    }
                }

                // The pruned list is written back right away, so removed packages are gone from
                // storage even if the user never taps a row.
                if (arrAppList.isEmpty()) {
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, null);
                    editor.commit();
                } else {
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, new Gson().toJson(arrAppList));
                    editor.commit();
                }
            }

            PackageManager manager = getApplicationContext().getPackageManager();

            List<Object> apps = new ArrayList<>();


            // ACTION_MAIN with CATEGORY_LAUNCHER matches apps that have a launcher entry, so apps
            // without one never appear as rows.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);


            final List<ResolveInfo> resolveInfos = getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, 0);


            // Clears the rows before refilling so that a repeated load does not duplicate them.
            arrAppListToShow.clear();
            for (ResolveInfo ri : resolveInfos) {

                ApplicationInfoToShow ai = new ApplicationInfoToShow();
                ai.setName(ri.loadLabel(manager).toString());
                ai.setIcon(ri.loadIcon(manager));
                ai.setPackageName(ri.activityInfo.packageName);

                // Each row reaches update on the UI thread through onProgressUpdate, and the row
                // is added to the shown list there, not here.
                publishProgress(ai);
            }

            return null;
        }


        private LoadApplications(ManageAppActivity activity) {


        }

        protected void update(ApplicationInfoToShow... values) {

            super.onProgressUpdate(values);

            ApplicationInfoToShow application = values[0];
            countApp();
            // Saved apps are matched by ApplicationInfo equality against the converted row.
            if (arrAppList.contains(application.toApplicationInfo())) {

                application.setSelected(true);

                // Selected apps are placed before the first unselected one
                if (!arrAppListToShow.isEmpty()) {

                    ArrayList<ApplicationInfoToShow> appsArray = new ArrayList<>();
                    appsArray.addAll(arrAppListToShow);
                    int index = 0;

                    // Finds the first unselected row and inserts there; for example rows [A
                    // selected, B selected, C] and a new selected D give index 2, so the result is
                    // [A, B, D, C].
                    while (index < appsArray.size()) {

                        if (appsArray.get(index).isSelected()) {


                        } else {

                            arrAppListToShow.add(index, application);

                            break;
                        }
                        ++index;
                    }
                    // Index reaches the size only when no unselected row was found, meaning every
                    // row so far is selected, so the new row is appended.
                    if (index == appsArray.size()) {
                        arrAppListToShow.add(application);
                    }


                } else {

                    arrAppListToShow.add(0, application);
                }


            } else {

                // Unsaved apps go to the end, in launcher query order.
                arrAppListToShow.add(application);

            }

            applicationAdapter.notifyDataSetChanged();
        }

        protected void onPost(Void aVoid) {


            super.onPostExecute(aVoid);
        }
    }

    //method of exit from activity
    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    private boolean havePackageName(String packageName) {

        PackageManager pm = getPackageManager();

        try {
            // The lookup throws NameNotFoundException for a package that is not installed, and
            // that case returns false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openNotificationListenerSettings() {

        Intent intent;

        try {
            // If the device has no notification listener settings screen, the accessibility
            // settings screen is opened instead.
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(intent, 0);
        }

    }

    //for counter

    private void countApp() {

        if (tvCount != null && arrAppList != null) {

            // Shows the saved count, for example 3 as "3", and an empty label when none are saved.
            tvCount.setText(arrAppList.size() > 0 ? arrAppList.size() + "" : "");

        }
    }


}
