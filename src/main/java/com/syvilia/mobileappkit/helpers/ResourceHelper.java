package com.syvilia.mobileappkit.helpers;

import android.content.Context;
import android.graphics.Typeface;

import com.syvilia.mobileappkit.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * helper class carrying the mapping between the brands and fuels to a name string <br />
 * thus the brand or fuel will be known, retrieving here will return the name to be shown to the
 * user <br />
 * be careful: extending the list also affects the translations: make sure each key has an
 * appropriate string resource
 */

public class ResourceHelper {

    /** the digital font to be used for real digital viewing */
    public static Typeface mDigitalFont;

    /** the mapping for the fuel station features */
    public static LowerLinkedHashMap fuelStationFeatures;

    /** the mapping for the fuel station types */
    public static LowerLinkedHashMap fuelStationTypes;

    /** the mapping for the service station features */
    public static LowerLinkedHashMap serviceStationFeatures;

    /** the mapping for the types of fuel provided by fuel stations */
    public static LowerLinkedHashMap fuelTypes;

    /** the mapping for the brands */
    public static LowerLinkedHashMap brands;

    /**
     * @return true if initialization has not yet been done
     */
    public static boolean isInitializationNecessary() {
        // Checks four maps only. brands and mDigitalFont are assigned later in the same init call,
        // so if they are null after init has run, the font load or the brand setup failed.
        return fuelStationFeatures ==  null
                || serviceStationFeatures == null
                || fuelStationTypes == null
                || fuelTypes == null;
    }

    /**
     * initialize the static mappings
     *
     * @param context the context, necessary to load the digital font
     */
    public static void init(Context context) {
        // Each call builds fresh map instances and replaces the previous ones. Keys are stored
        // exactly as written, so they must be lower case: lookups are lower-cased and a mixed-case
        // key could never be found.
        fuelStationFeatures = new LowerLinkedHashMap();
        put(fuelStationFeatures, "24h service", R.string.feature_24h, R.drawable.icon_feature_24h_service);
        put(fuelStationFeatures, "adblue pump", R.string.feature_adblue_pump, R.drawable.icon_feature_adblue_pump);
        put(fuelStationFeatures, "additional fueling machine", R.string.feature_add_machine, R.drawable.icon_feature_additional_fueling_machine);
        put(fuelStationFeatures, "car wash", R.string.feature_car_wash, R.drawable.icon_feature_car_wash);
        put(fuelStationFeatures, "high performance pump", R.string.feature_performance_pump, R.drawable.icon_feature_high_performance_pump);
        put(fuelStationFeatures, "shop/refreshments", R.string.feature_shop, R.drawable.icon_feature_shop_refreshment);
        put(fuelStationFeatures, "snack bar", R.string.feature_snack, R.drawable.icon_feature_snack_bar);
        put(fuelStationFeatures, "vertical clearance 4 metres", R.string.feature_4_metres, R.drawable.icon_feature_vertical_clearance_4m);
        put(fuelStationFeatures, "compressed natural gas (cng)", R.string.feature_nat_gas_cng, R.drawable.icon_feature_cng);
        put(fuelStationFeatures, "liquefied petroleum gas (lpg)", R.string.feature_pet_gas, R.drawable.icon_feature_lpg);
        put(fuelStationFeatures, "truck diesel", R.string.feature_truck_diesel, R.drawable.icon_feature_truck_diesel);

        fuelStationTypes = new LowerLinkedHashMap();
        put(fuelStationTypes, "motorway nearby station", R.string.feature_motorway_nearby, R.drawable.icon_feature_motorway_nearby_station);

        serviceStationFeatures = new LowerLinkedHashMap();
        put(serviceStationFeatures, "tyre repair - cars", R.string.feature_tyre_repair_cars, R.drawable.icon_feature_tyre_repair_cars);
        put(serviceStationFeatures, "repair service car", R.string.feature_repair_service_cars, R.drawable.icon_feature_repair_service_cars);

        fuelTypes = new LowerLinkedHashMap();
        // For fuel types the drawable slot holds a color resource, not a drawable id.
        put(fuelTypes, "diesel", R.string.fuel_diesel, R.color.transparent);
        put(fuelTypes, "super", R.string.fuel_super, R.color.transparent);
        put(fuelTypes, "super e10", R.string.fuel_super_e10, R.color.transparent);
        put(fuelTypes, "petrol-euro 98", R.string.fuel_super_plus, R.color.transparent);
        put(fuelTypes, "adblue (pump)", R.string.fuel_adblue, R.color.transparent);
        put(fuelTypes, "lorry diesel", R.string.fuel_lorry_diesel, R.color.transparent);
        put(fuelTypes, "petroleum gas (lpg)", R.string.fuel_petroleum_gas, R.color.transparent);
        put(fuelTypes, "natural gas (cng,lng)", R.string.fuel_natural_gas, R.color.transparent);

        brands = new LowerLinkedHashMap();
        // Must run after brands is assigned, because initBrands writes into that field.
        initBrands();

        // Needs the asset font/DS-DIGI.TTF; Typeface.createFromAsset throws a RuntimeException if
        // it cannot be loaded. This runs last, so by then every map is already set.
        mDigitalFont = Typeface.createFromAsset(context.getAssets(),"font/DS-DIGI.TTF");
    }

    /**
     * Insertion order is kept by the LinkedHashMap, so iterating brands yields this order, with
     * "diverse/others" between "star" and "tamoil".
     */
    private static void initBrands() {
        put(brands, "allguth", R.string.brand_allguth, R.drawable.brandlogo_allguth);
        put(brands, "avex", R.string.brand_avex, R.drawable.brandlogo_avex);
        put(brands, "avia", R.string.brand_avia, R.drawable.brandlogo_avia);
        put(brands, "baywa", R.string.brand_baywa, R.drawable.brandlogo_baywa);
        put(brands, "bft", R.string.brand_bft, R.drawable.brandlogo_bft);
        put(brands, "bk", R.string.brand_bk, R.drawable.brandlogo_bk);
        put(brands, "classic", R.string.brand_classic, R.drawable.brandlogo_classic);
        put(brands, "cleanline", R.string.brand_cleanline, R.drawable.brandlogo_cleanline);
        put(brands, "cleancar", R.string.brand_cleancar, R.drawable.brandlogo_cleancar);
        put(brands, "diskont", R.string.brand_diskont, R.drawable.brandlogo_diskont);
        put(brands, "ed", R.string.brand_ed, R.drawable.brandlogo_ed);
        put(brands, "felta", R.string.brand_felta, R.drawable.brandlogo_felta);
        // -1 stands for no logo here and for "diverse/others". Callers must check for -1 before
        // using it as a resource id.
        put(brands, "freie tankstelle", R.string.brand_freie_tankstelle, -1);
        put(brands, "globus", R.string.brand_globus, R.drawable.brandlogo_globus);
        put(brands, "go", R.string.brand_go, R.drawable.brandlogo_go);
        put(brands, "greenline", R.string.brand_greenline, R.drawable.brandlogo_greenline);
        put(brands, "gulf", R.string.brand_gulf, R.drawable.brandlogo_gulf);
        put(brands, "hem", R.string.brand_hem, R.drawable.brandlogo_hem);
        put(brands, "hoyer", R.string.brand_hoyer, R.drawable.brandlogo_hoyer);
        put(brands, "jet", R.string.brand_jet, R.drawable.brandlogo_jet);
        put(brands, "joiss", R.string.brand_joiss, R.drawable.brandlogo_joiss);
        put(brands, "lotherol", R.string.brand_lotherol, R.drawable.brandlogo_lotherol);
        put(brands, "ltg", R.string.brand_ltg, R.drawable.brandlogo_ltg);
        put(brands, "mr.wash", R.string.brand_mr_wash, R.drawable.brandlogo_mr_wash);
        put(brands, "mtb", R.string.brand_mtb, R.drawable.brandlogo_mtb);
        put(brands, "mundorf", R.string.brand_mundorf, R.drawable.brandlogo_mundorf_tank);
        put(brands, "nordoel", R.string.brand_nordoel, R.drawable.brandlogo_nordoel);
        put(brands, "oil", R.string.brand_oil, R.drawable.brandlogo_oil);
        put(brands, "q1", R.string.brand_q1, R.drawable.brandlogo_q1);
        put(brands, "ratio", R.string.brand_ratio_tankstelle, R.drawable.brandlogo_ratio_tankstelle);
        put(brands, "roth", R.string.brand_roth, R.drawable.brandlogo_roth);
        put(brands, "score", R.string.brand_score, R.drawable.brandlogo_score);
        put(brands, "sprint", R.string.brand_sprint, R.drawable.brandlogo_sprint);
        put(brands, "star", R.string.brand_star, R.drawable.brandlogo_star);
        put(brands, "diverse/others", R.string.brand_div, -1);
        put(brands, "tamoil", R.string.brand_tamoil, R.drawable.brandlogo_tamoil);
        put(brands, "team", R.string.brand_team, R.drawable.brandlogo_team);
        put(brands, "turmoelquick", R.string.brand_turmoel_quick, R.drawable.brandlogo_turmoel_quick);
        put(brands, "walther", R.string.brand_walther, R.drawable.brandlogo_walther);
    }

    /**
     * @param map the map to store the entry in
     * @param key unique lower case identifier to be stored as key
     * @param stringResource the resource id for the string to be shown
     * @param drawableResource the resource id for the drawable to be shown
     */
    public static void put(HashMap<String, Resources> map, String key, int stringResource, int drawableResource) {
        // A duplicate key replaces the earlier entry, keeping its original position in the
        // iteration order.
        map.put(key, new Resources(stringResource, drawableResource));
    }

    /** LinkedHashMap allowing to lower case the key internally */
    public static class LowerLinkedHashMap extends LinkedHashMap<String, Resources> {
        @Override public Resources get(Object key) {
            // The key must be a non-null String: another type throws ClassCastException, and null
            // throws NullPointerException.
            return super.get(((String) key).toLowerCase());
        }
    }

    /** resource combinator */
    public static class Resources {
        private int mStringResource;
        private int mDrawableResource;

        public Resources(int stringResource, int drawableResource) {
            mStringResource = stringResource;
            mDrawableResource = drawableResource;
        }

        /**
         * @return the string resource with the name for the feature, fuel type, brand
         */
        public int getStringResource() {
            return mStringResource;
        }

        /**
         * @return the drawable resource in the correct set (mdpi, hdpi, xhdpi ...) corresponding
         * to this feature, fuel type, brand
         */
        public int getDrawableResource() {
            return mDrawableResource;
        }
    }

}
