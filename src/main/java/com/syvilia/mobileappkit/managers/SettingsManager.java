/*
 * Holds the user's settings in memory in an eagerly created singleton, backed by a private
 * SharedPreferences file. init must run before load, save or any default-filter access, because
 * these all use the stored preferences. load reads every field with a default. Most setters change
 * memory only, and save writes those fields back in one asynchronous apply. The traffic flag and
 * the per-type default filter ids are written at once. The enum settings are stored by ordinal,
 * and each constant carries a string resource for its label.
 */
package com.syvilia.mobileappkit.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;

public class SettingsManager {

    public static final String TAG = SettingsManager.class.getSimpleName();
    public static final String PREFERENCES = "dkv_settings";

    public static final String KEY_DEFAULT_FILTER = "key_default_filter";
    public static final String KEY_SEARCHRADIUS = "key_searchradius";
    public static final String KEY_DISPLAYTYPE = "key_displaytype";
    public static final String KEY_FUELTYPE = "key_fueltype";
    public static final String KEY_SHOWPRICES = "key_showprices";
    public static final String KEY_PRICEDISPLAY = "key_pricedisplay";
    public static final String KEY_USELOCALCURRENCY = "key_uselocalcurrency";
    public static final String KEY_PRICEAGE = "key_priceage";
    public static final String KEY_SORTINGTYPE = "key_sortingtype";
    public static final String KEY_TRAFFIC_ENABLED = "key_traffic";
    /**
     * Sentinel returned by getDefaultFilter when no default is stored for a type.
     */
    public static final Long NO_DEFAULT_FILTER = -1L;
    private static SettingsManager ourInstance = new SettingsManager();
    private int mSearchRadius;
    private DisplayType mDisplayType;
    private String mFuelType;
    private boolean mShowPrices;
    private PriceDisplay mPriceDisplay;
    private boolean mUseLocalCurrency;
    private int mPriceAge;
    private SortingType mSortingType;
    private SharedPreferences mPreferences;
    /**
     * Kept only so save can send its tracking event.
     */
    private Context mContext;
    private boolean mShowTrafficInfo;

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void load() {
        // Defaults when a key is missing: radius 10000, fuel "diesel", prices shown, price age 14,
        // MAP, GROSS, PRICE and traffic off.
        mSearchRadius = mPreferences.getInt(KEY_SEARCHRADIUS, 10000);
        // The stored int is an index into values(), so reordering the enum constants changes what
        // stored settings mean. A stored index outside the range throws
        // ArrayIndexOutOfBoundsException.
        mDisplayType = DisplayType.values()[mPreferences.getInt(KEY_DISPLAYTYPE, DisplayType.MAP.ordinal())];
        mFuelType = mPreferences.getString(KEY_FUELTYPE, "diesel");
        mShowPrices = mPreferences.getBoolean(KEY_SHOWPRICES, true);
        mPriceDisplay = PriceDisplay.values()[mPreferences.getInt(KEY_PRICEDISPLAY, PriceDisplay.GROSS.ordinal())];
        mUseLocalCurrency = mPreferences.getBoolean(KEY_USELOCALCURRENCY, false);
        mPriceAge = mPreferences.getInt(KEY_PRICEAGE, 14);
        mSortingType = SortingType.values()[mPreferences.getInt(KEY_SORTINGTYPE, SortingType.PRICE.ordinal())];
        mShowTrafficInfo = mPreferences.getBoolean(KEY_TRAFFIC_ENABLED, false);
        LogHelper.d(TAG, "preferences loaded");
    }

    /**
     * The traffic flag is not written here, because setShowTrafficInfo already saves it. apply
     * writes in the background.
     */
    public void save() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(KEY_SEARCHRADIUS, mSearchRadius);
        editor.putInt(KEY_DISPLAYTYPE, mDisplayType.ordinal());
        editor.putString(KEY_FUELTYPE, mFuelType);
        editor.putBoolean(KEY_SHOWPRICES, mShowPrices);
        editor.putInt(KEY_PRICEDISPLAY, mPriceDisplay.ordinal());
        editor.putBoolean(KEY_USELOCALCURRENCY, mUseLocalCurrency);
        editor.putInt(KEY_PRICEAGE, mPriceAge);
        editor.putInt(KEY_SORTINGTYPE, mSortingType.ordinal());
        editor.apply();
        LogHelper.d(TAG, "preferences saved");
        TrackingHelper.trackCategory(mContext, "Einstellungen geändert");
    }

    public int getSearchRadius() {
        return mSearchRadius;
    }

    public void setSearchRadius(int searchRadius) {
        mSearchRadius = searchRadius;
    }

    public DisplayType getDisplayType() {
        return mDisplayType;
    }

    public void setDisplayType(DisplayType displayType) {
        mDisplayType = displayType;
    }

    /**
     * The int is taken as an ordinal, with the same range rule as in load.
     */
    public void setDisplayType(int displayType) {
        mDisplayType = DisplayType.values()[displayType];
    }

    public String getFuelType() {
        return mFuelType;
    }

    public void setFuelType(String fuelType) {
        mFuelType = fuelType;
    }

    public boolean isShowPrices() {
        return mShowPrices;
    }

    public void setShowPrices(boolean showPrices) {
        mShowPrices = showPrices;
    }

    public PriceDisplay getPriceDisplay() {
        return mPriceDisplay;
    }

    public void setPriceDisplay(PriceDisplay priceDisplay) {
        mPriceDisplay = priceDisplay;
    }

    public void setPriceDisplay(int priceDisplay) {
        mPriceDisplay = PriceDisplay.values()[priceDisplay];
    }

    public boolean isUseLocalCurrency() {
        return mUseLocalCurrency;
    }

    public void setUseLocalCurrency(boolean useLocalCurrency) {
        mUseLocalCurrency = useLocalCurrency;
    }

    /**
     * The local-currency flag picks between the two fixed codes.
     */
    public String getCurrency() {
        if (isUseLocalCurrency()) {
            return "SLW";
        } else {
            return "EUR";
        }
    }

    public int getPriceAge() {
        return mPriceAge;
    }

    public void setPriceAge(int ago) {
        mPriceAge = ago;
    }

    public SortingType getSortingType() {
        return mSortingType;
    }

    public void setSortingType(SortingType sortingType) {
        mSortingType = sortingType;
    }

    public void setSortingType(int sortingType) {
        mSortingType = SortingType.values()[sortingType];
    }

    /**
     * Unlike the other setters, this persists at once, so save is not needed.
     */
    public void setShowTrafficInfo(boolean showTraffic) {
        mShowTrafficInfo = showTraffic;
        mPreferences.edit().putBoolean(KEY_TRAFFIC_ENABLED, showTraffic).apply();
    }

    public boolean isShowTrafficInfo() {
        return mShowTrafficInfo;
    }

    /**
     * The key is KEY_DEFAULT_FILTER plus the enum name, for example "key_default_filter" +
     * "FUEL_STATION" gives "key_default_filterFUEL_STATION".
     */
    public long getDefaultFilter(StationType type) {
        return mPreferences.getLong(KEY_DEFAULT_FILTER + type.name(), NO_DEFAULT_FILTER);
    }

    public void setDefaultFilter(long id, StationType type) {
        mPreferences.edit().putLong(KEY_DEFAULT_FILTER + type.name(), id).apply();
    }

    /**
     * Its ordinal is what gets stored under KEY_DISPLAYTYPE.
     */
    public enum DisplayType {
        MAP(R.string.settings_result_map),
        LIST(R.string.settings_result_list);

        private int mLabelResource;

        DisplayType(int labelResource) {
            mLabelResource = labelResource;
        }

        public int getLabelResource() {
            return mLabelResource;
        }
    }

    public enum PriceDisplay {
        GROSS(R.string.settings_currency_type_brutto),
        NET(R.string.settings_currency_type_netto);

        private int mLabelResource;

        PriceDisplay(int labelResource) {
            mLabelResource = labelResource;
        }

        public int getLabelResource() {
            return mLabelResource;
        }
    }

    public enum SortingType {
        PRICE(R.string.settings_sorting_price),
        DISTANCE(R.string.settings_sorting_distance);

        private int mLabelResource;

        SortingType(int labelResource) {
            mLabelResource = labelResource;
        }

        public int getLabelResource() {
            return mLabelResource;
        }
    }

    /**
     * Has only DATE and is not stored by load or save.
     */
    public enum FavoritesSortingType {
        DATE(R.string.list_favourits_date);

        private int mLabelResource;

        FavoritesSortingType(int labelResource) {
            mLabelResource = labelResource;
        }

        public int getLabelResource() {
            return mLabelResource;
        }
    }

}
