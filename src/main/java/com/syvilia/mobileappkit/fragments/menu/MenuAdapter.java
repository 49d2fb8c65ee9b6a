package com.syvilia.mobileappkit.fragments.menu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.managers.NewsManager;
import com.syvilia.mobileappkit.models.webservices.NewsEntry;

import java.util.List;

/**
 * List adapter for the side menu. It also listens to NewsManager so it can show the unread-news
 * badge.
 */
public class MenuAdapter extends ArrayAdapter<MenuEntries> implements NewsManager.NewsCallback {

	private LayoutInflater mInflater;
	private MenuEntries mCurrentActive;
    private Context mContext;
    private int mUnreadNews;


    public MenuAdapter(Context context, List<MenuEntries> menuEntryList) {
		super(context, 0, menuEntryList);
		mInflater = LayoutInflater.from(context);
        mContext = context;

        NewsManager newsMngr = NewsManager.getInstance();
        // Registers with the shared NewsManager, then asks it to count unread news, which reports
        // back through onUnreadNewsCountChanged.
        newsMngr.addCallback(this);
        newsMngr.checkForUnreadNews(mContext);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_menu, parent, false);
		}

		MenuEntries item = getItem(position);

		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_menu_image);
		// Compared by reference with the entry last passed to setCurrentActive.
		if (mCurrentActive == item) {
			icon.setImageResource(item.getDrawableIdActive());
		} else {
			icon.setImageResource(item.getDrawableIdPassive());
		}

		TextView title = (TextView)convertView.findViewById(R.id.tv_menu_title);
		title.setText(mContext.getResources().getString(item.getId().getTitle()));

        View notificationIcon = convertView.findViewById(R.id.menu_news_badge_container);
        // The badge shows only on the news row and only when the count is non-zero. Both branches
        // set visibility, so a recycled row never keeps an old badge.
        if (item.getId() == MenuEntries.Entry.NEWS && ! (mUnreadNews == 0)) {
            notificationIcon.setVisibility(View.VISIBLE);
            ((TextView)notificationIcon.findViewById(R.id.menu_news_badge_tv)).setText(String.valueOf(mUnreadNews));
        } else {
            notificationIcon.setVisibility(View.GONE);
        }
		return convertView;
	}

	public void setCurrentActive(MenuEntries currentActive) {
		mCurrentActive = currentActive;
	}

    @Override
    public void onNewsStateChanged(int state, List<NewsEntry> list) {

    }

    @Override
    public void onUnreadNewsCountChanged(int count) {
        mUnreadNews = count;

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
