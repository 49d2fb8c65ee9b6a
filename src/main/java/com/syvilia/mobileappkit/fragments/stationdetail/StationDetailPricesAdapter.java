/*
 * Turns a list of fuel prices into ViewPager pages, inflating one card per price with the fuel
 * name and unit, the price, the average and a source and time line. Gross or net values follow the
 * display mode in SettingsManager, and the card matching the user's fuel type is drawn in the
 * accent color. instantiateItem adds the view to the container and returns the view itself, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.syvilia.mobileappkit.fragments.stationdetail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.models.webservices.FuelStationPrice;
import com.syvilia.mobileappkit.views.PriceView;

import java.util.ArrayList;

public class StationDetailPricesAdapter extends PagerAdapter {

    public static final String TAG = "StationDetailPricesAdapter";
    private Context mContext;
    /**
     * Kept by reference and read by getCount; the fragment shows new prices by creating a new
     * adapter.
     */
    private ArrayList<FuelStationPrice> mItems;

    public StationDetailPricesAdapter(Context context, ArrayList<FuelStationPrice> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FuelStationPrice price = mItems.get(position);

        View v = LayoutInflater.from(mContext).inflate(R.layout.item_pager_prices, container, false);

        TextView tv = (TextView) v.findViewById(R.id.item_pager_prices_fuel);
        // The fuel label is set only for categories found in fuelTypes, e.g. "Diesel (EUR/l)";
        // otherwise the layout's own text stays.
        ResourceHelper.Resources resources = ResourceHelper.fuelTypes.get(price.getCategory());
        if (resources != null)
            tv.setText(mContext.getString(resources.getStringResource()) + " (" + price.getCurrency() + "/" + price.getUnit() + ")");

        float priceValue;
        float priceAverage;
        if (SettingsManager.getInstance().getPriceDisplay() == SettingsManager.PriceDisplay.GROSS) {
            priceValue = price.getPriceGross();
            priceAverage = price.getPriceGrossAvg();
        } else {
            priceValue = price.getPriceNet();
            priceAverage = price.getPriceNetAvg();
        }

        PriceView priceView = (PriceView) v.findViewById(R.id.item_pager_prices_price);
        priceView.setPrice(priceValue);

        PriceView priceAverageView = (PriceView) v.findViewById(R.id.item_pager_prices_average);
        // An average of 0 or less is passed as -1, the value PriceView gets when there is no
        // average.
        priceAverageView.setPrice(priceAverage > 0 ? priceAverage : -1);

        TextView priceLatest = (TextView) v.findViewById(R.id.item_pager_prices_latest);
        StringBuilder priceText = new StringBuilder();
        priceText.append(mContext.getString(R.string.station_detail_price_price));
        // The source is appended in parentheses only when non-empty, and the timestamp goes on its
        // own line after the "on" text.
        if (price.getPriceSource() != null && !price.getPriceSource().equals("")) {
            priceText.append(" (").append(price.getPriceSource()).append(")");
        }
        if (price.getTimeStamp() != null && !price.getTimeStamp().isEmpty())
            priceText.append(" ").append(mContext.getString(R.string.station_detail_price_on)).append("\n").append(price.getTimeStamp());
        priceLatest.setText(priceText.toString());

        // The settings hold the fuel type in lowercase, so the category is lowercased before
        // comparing, as the fragment does when picking the first page.
        if (SettingsManager.getInstance().getFuelType().equals(price.getCategory().toLowerCase())) {
            int color = mContext.getResources().getColor(R.color.accent);
            tv.setTextColor(color);
            priceView.setTextColor(color);
            priceLatest.setTextColor(color);
        }

        // The pager requires the page to be added to the container here; the returned view is the
        // key that destroyItem later removes.
        container.addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
