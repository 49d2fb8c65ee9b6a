package com.syvilia.mobileappkit.fragments.menu;

import android.content.Context;
import android.content.res.Resources;

import com.syvilia.mobileappkit.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * One row of the side menu: its entry, passive and active icon resources, and its resolved title
 * text.
 */
public class MenuEntries {

	private int mDrawableIdActive;
	private int mDrawableIdPassive;
	private MenuEntries.Entry mEntry;
	private String mTitle;
	
	public MenuEntries(Entry entry, int drawableIdPassive, int drawableIdActive, String name) {
		mEntry = entry;
		mDrawableIdActive = drawableIdActive;
		mDrawableIdPassive = drawableIdPassive;
		mTitle = name;
	}

	public MenuEntries.Entry getId() {
		return mEntry;
	}

	public int getDrawableIdActive() {
		return mDrawableIdActive;
	}

	public int getDrawableIdPassive() {
		return mDrawableIdPassive;
	}

	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * Every menu destination with its title string and its passive and active icons. The
	 * constructor takes the passive icon before the active one.
	 */
	public enum Entry {
		 FUEL_STATION(R.string.menu_gasstations, R.drawable.menu_gasstation_inactive, R.drawable.menu_gasstation_active),
         WASH_STATION(R.string.menu_wash, R.drawable.menu_carwash, R.drawable.menu_carwash_active),
         CHARGE(R.string.menu_plus_charge, R.drawable.menu_charge, R.drawable.menu_charge_active),
		 SERVICE_STATION(R.string.menu_servicestations, R.drawable.menu_servicestation, R.drawable.menu_servicestation_active),
		 NEWS(R.string.menu_news, R.drawable.menu_news, R.drawable.menu_news_active),
		 SERVICE_LINES(R.string.menu_servicelines, R.drawable.menu_serviceline, R.drawable.menu_serviceline_active),
         FAVOURITES(R.string.menu_favorites, R.drawable.menu_favorite, R.drawable.menu_favorite_active),

		 /**
		  * A title of 0 keeps these out of the list. They are reached through the separate buttons
		  * in MenuFragment.
		  */
		 TORCH(0, R.drawable.menu_light, R.drawable.menu_light_active),
		 SETTINGS(0, R.drawable.menu_settings, R.drawable.menu_settings_active),
		 IMPRINT(0, R.drawable.menu_imprint, R.drawable.menu_imprint_active);

		final int mTitle;
		final int mDrawableIdPassive;
		final int mDrawableIdActive;

		Entry(int title, int drawableIdPassive, int drawableIdActive) {
			mTitle = title;
			mDrawableIdPassive = drawableIdPassive;
			mDrawableIdActive = drawableIdActive;
		}

		public int getTitle() {
			return mTitle;
		}

		public int getDrawableIdPassive() {
			return mDrawableIdPassive;
		}

		public int getDrawableIdActive() {
			return mDrawableIdActive;
		}
		
		public static List<MenuEntries> getMenuList(Context context) {
			List<MenuEntries> menuList = new ArrayList<MenuEntries>();
			Resources res = context.getResources();

			// EnumSet iterates in declaration order, so the menu rows follow the order of the
			// constants above.
			EnumSet<Entry> enumSet = EnumSet.allOf(Entry.class);
			for (Entry entry : enumSet) {
				// Filter entries which have no title
				if (entry.getTitle() != 0) {
					// Title resources are resolved once here, with the given context's resources.
					MenuEntries menuEntries = new MenuEntries(entry, entry.getDrawableIdPassive(), entry.getDrawableIdActive(), res.getString(entry.getTitle()));
					menuList.add(menuEntries);
				}
			}
			
			return menuList;
		}
	}

}
