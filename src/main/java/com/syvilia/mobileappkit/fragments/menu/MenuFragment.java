package com.syvilia.mobileappkit.fragments.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvilia.mobileappkit.R;

import java.util.List;

/**
 * A list fragment representing a list of menu options.
 * <p>
 * Activities containing this fragment implement the {@link IMenuNavigation}
 * interface to be able to react on menu item clicks.
 */
public class MenuFragment extends ListFragment {

    private List<MenuEntries> mMenuEntryList;
    private IMenuNavigation mMenuNavigation;
    FrameLayout mInfoView;
    FrameLayout mSettingsView;
    FrameLayout mTorchView;

    /**
     * Handles the imprint, settings and torch buttons. All icons are reset to passive before the
     * clicked one is marked.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetClickedBtn();
            MenuEntries.Entry clickEntry = null;
            ImageView linkedLayout = null;
            int id = v.getId();

            switch (id) {
                case R.id.layout_info:
                    clickEntry = MenuEntries.Entry.IMPRINT;
                    linkedLayout = (ImageView) v.findViewById(R.id.iv_info);
                    ((ImageView)linkedLayout).setImageResource(MenuEntries.Entry.IMPRINT.getDrawableIdActive());
                    break;
                case R.id.layout_settings:
                    clickEntry = MenuEntries.Entry.SETTINGS;
                    linkedLayout = (ImageView) v.findViewById(R.id.iv_settings);
                    ((ImageView)linkedLayout).setImageResource(MenuEntries.Entry.SETTINGS.getDrawableIdActive());
                    break;
                case R.id.layout_torch:
                    clickEntry = MenuEntries.Entry.TORCH;
                    linkedLayout = (ImageView) v.findViewById(R.id.iv_torch);
                    break;
            }

            // If the hosting activity has no IMenuNavigation, the click only changes icons.
            if (clickEntry != null && linkedLayout != null) {
                if (mMenuNavigation != null) {
                    mMenuNavigation.onNavigationClick(clickEntry, linkedLayout);
                }
            }
        }
    };
    
    /**
     * Interface to react on menu clicks.
     */
    public interface IMenuNavigation {
        public void onNavigationClick(MenuEntries.Entry item, View clickedView);
    }

    @Override
    public void onAttach(Activity activity) {

        try {
            // On failure mMenuNavigation stays null, and every click handler checks for that.
            mMenuNavigation = (IMenuNavigation) activity;

        } catch (ClassCastException e) {
            // The owning Activity doesn't implement the IMenuNavigation interface, so you can't receive
            // any call back
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the button layouts
        mInfoView = (FrameLayout) view.findViewById(R.id.layout_info);
        mSettingsView = (FrameLayout)view.findViewById(R.id.layout_settings);
        mTorchView = (FrameLayout)view.findViewById(R.id.layout_torch);

        // Set the click listener on each menu entry
        mInfoView.setOnClickListener(mClickListener);
        mSettingsView.setOnClickListener(mClickListener);
        mTorchView.setOnClickListener(mClickListener);

        mMenuEntryList = MenuEntries.Entry.getMenuList(getActivity());

        // The adapter is created only when the list has none, so MenuAdapter does not register
        // with NewsManager again for the same list.
        if (getListView().getAdapter() == null) {
            setListAdapter(new MenuAdapter(getActivity(), mMenuEntryList));
        }
    }

    /**
     * Simulates a tap on the first row, so the adapter must be set and hold at least one entry.
     * The row view passed in is freshly built, not the one on screen. The visible row picks up its
     * active icon through setCurrentActive on its next getView.
     */
    public void firstClick() {
        getListView().performItemClick(
                getListView().getAdapter().getView(0, null, null),
                0,
                getListView().getItemIdAtPosition(0));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        MenuEntries clickedEntries = (MenuEntries)listView.getItemAtPosition(position);
        // Reset runs first, so only the clicked row is left showing its active icon.
        resetClickedBtn();

        ImageView icon = (ImageView)view.findViewById(R.id.iv_menu_image);
        icon.setImageResource(clickedEntries.getDrawableIdActive());
        listView.invalidate();

        if (mMenuNavigation != null) {
            mMenuNavigation.onNavigationClick(clickedEntries.getId(), view);
        }

        ((MenuAdapter)listView.getAdapter()).setCurrentActive(clickedEntries);
    }

    private void resetClickedBtn() {
        for (int i = 0; i < mMenuEntryList.size(); i++) {
            MenuEntries entries = mMenuEntryList.get(i);
            // getChildAt counts from the first visible row and only returns rows currently laid
            // out. Rows off screen are null and get their icon from the adapter when rebound.
            View childAt = getListView().getChildAt(i - getListView().getFirstVisiblePosition());

            if (childAt != null) {
                ImageView icon = (ImageView)childAt.findViewById(R.id.iv_menu_image);
                icon.setImageResource(entries.getDrawableIdPassive());
            }
        }

        if (mInfoView != null) {
            ImageView icon = (ImageView)mInfoView.findViewById(R.id.iv_info);
            icon.setImageResource(MenuEntries.Entry.IMPRINT.getDrawableIdPassive());
        }

        if (mSettingsView != null) {
            ImageView icon = (ImageView)mSettingsView.findViewById(R.id.iv_settings);
            icon.setImageResource(MenuEntries.Entry.SETTINGS.getDrawableIdPassive());
        }

        if (mSettingsView != null) {
            ImageView icon = (ImageView)mTorchView.findViewById(R.id.iv_torch);
            icon.setImageResource(MenuEntries.Entry.TORCH.getDrawableIdPassive());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
