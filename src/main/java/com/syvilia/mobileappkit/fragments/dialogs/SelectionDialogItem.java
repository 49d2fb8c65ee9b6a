/*
 * Holds one choice for a selection dialog: a display label, an int value, a string value and a
 * selected flag. The constructor sets all four fields, and each can be changed later through its
 * own setter. The class does no validation, so null labels or string values are stored as given.
 */
package com.syvilia.mobileappkit.fragments.dialogs;

public class SelectionDialogItem
{

    private String mLabel;

    private int mValue;

    private String mStringValue;

    private boolean mSelected;

    public SelectionDialogItem(String label, int value, String stringValue, boolean selected)
    {
        this.mLabel = label;
        this.mValue = value;
        this.mStringValue = stringValue;
        this.mSelected = selected;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public void setLabel(String label)
    {
        this.mLabel = label;
    }

    public int getValue()
    {
        return mValue;
    }

    public void setValue(int value)
    {
        this.mValue = value;
    }

    public String getStringValue()
    {
        return mStringValue;
    }

    public void setStringValue(String stringValue)
    {
        this.mStringValue = stringValue;
    }

    public boolean isSelected()
    {
        return mSelected;
    }

    public void setSelected(boolean selected)
    {
        this.mSelected = selected;
    }

}
