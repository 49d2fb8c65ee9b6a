/*
 * Holds one filter row's tag, label, icon resource and mutable checked state; the adapter writes
 * the checked state and the dialog reads it when collecting results.
 */
package com.syvilia.mobileappkit.fragments.dialogs;

public class FilterDialogItem {
  /**
   * The tag is the value reported to the listener when this item is checked.
   */
  private String mTag;
  private String mLabel;
  private int mIconResource;
  private boolean mChecked;

  public FilterDialogItem(String tag, String label, int iconResource, boolean checked) {
    mTag = tag;
    mLabel = label;
    mIconResource = iconResource;
    mChecked = checked;
  }

  public String getTag() {
    return mTag;
  }

  public void setTag(String tag) {
    mTag = tag;
  }

  public String getLabel() {
    return mLabel;
  }

  public void setLabel(String label) {
    mLabel = label;
  }

  public int getIconResource() {
    return mIconResource;
  }

  public void setIconResource(int iconResource) {
    mIconResource = iconResource;
  }

  public boolean isChecked() {
    return mChecked;
  }

  public void setChecked(boolean checked) {
    mChecked = checked;
  }
}
