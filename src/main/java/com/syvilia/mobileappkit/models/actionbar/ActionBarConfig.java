package com.syvilia.mobileappkit.models.actionbar;

import android.view.View.OnClickListener;

/**
 * Configration parameter for action bar
 */
public class ActionBarConfig {
	
	/**
	 * The class has no setters, so a config cannot change once it is built. Resource ids and
	 * listeners are stored exactly as given, with no checks.
	 */
	private String mTitle;
	private OnClickListener mLeftClicker, mRightClicker;
	private int mLeftButtonRes, mRightButtonRes;
	
	/**
	 * Creates a new configuration for action bar
	 * @param title title of action bar
	 * @param leftClicker click listener for left button
	 * @param rightClicker click listener for right button
	 * @param leftResource resource id for left image
	 * @param rightResource resource id for right image
	 */
	public ActionBarConfig(String title, OnClickListener leftClicker, OnClickListener rightClicker,
			int leftResource, int rightResource) {
		this.mTitle = title;
		this.mLeftClicker = leftClicker;
		this.mRightClicker = rightClicker;
		this.mLeftButtonRes = leftResource;
		this.mRightButtonRes = rightResource;
	}

	public String getTitle() {
		return mTitle;
	}

	public OnClickListener getLeftClicker() {
		return mLeftClicker;
	}

	public OnClickListener getRightClicker() {
		return mRightClicker;
	}

	public int getLeftButtonRes() {
		return mLeftButtonRes;
	}

	public int getRightButtonRes() {
		return mRightButtonRes;
	}
}
