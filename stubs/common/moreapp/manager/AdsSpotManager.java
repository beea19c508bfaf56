/*
 * Stand-in for the maker's cross-promotion ad library (not served). The library keeps the sponsor
 * items it fetched from its ad server on the device, as a JSON list in the "moreapp" preferences;
 * there is no ad server here, so pushAddAdsSpot fetches nothing and the list holds only what is
 * already stored there (none on a new install).
 */
package common.moreapp.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.moreapp.model.SponsorAdItem;

import java.util.ArrayList;

public class AdsSpotManager {
    public static final String PREF_NAME = "moreapp";
    public static final String KEY_SPONSOR_ADS = "sponsor_ads";

    public static void pushAddAdsSpot(Context context) {
        Logging.d("pushAddAdsSpot: no ad server to fetch from");
    }

    public static ArrayList<SponsorAdItem> getSponsorAdsList(Context context) {
        String json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_SPONSOR_ADS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<SponsorAdItem>>() {
        }.getType());
    }
}
