package com.syvilia.mobileappkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvilia.mobileappkit.helpers.ResourceHelper;

import java.util.Locale;

/**
 * Shows a fuel price with three decimals in the digital font. -1 stands for "no value".
 */
public class PriceView extends TextView {

    private static final String NO_VALUE = "-.---";

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (ResourceHelper.mDigitalFont != null) {
            setTypeface(ResourceHelper.mDigitalFont);
        }
    }

    public void setPrice(float price) {
        setText(price == -1 ? NO_VALUE : String.format(Locale.US, "%.3f", price));
    }
}
