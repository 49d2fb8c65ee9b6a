/*
 * Shows one full-screen tutorial image per fragment instance, taking the page from the "page"
 * argument and loading the matching drawable through Picasso. The drawable IDs live in a static
 * array shared by all instances. The first onCreate fills it from the device language and the
 * phone/tablet form factor, so onCreate must run before onCreateView reads it. Each view skips
 * Picasso's memory cache and scales the image to 90% of the display height.
 */
package com.syvilia.mobileappkit.fragments.tutorial;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.TutorialActivity;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class TutorialFragment extends Fragment
{
    private static final String TAG = "TutorialFragment";

    private static final String KEY_CONTENT = "TestFragment:page";

    /**
     * Static, so it is built once per process and is not rebuilt if the locale changes later. It
     * is indexed by page, from 0 to NUM_PAGES-1.
     */
    private static int[] mTutorialIDs;

    private int mContent = 0;
    private ImageView mImage;

    public TutorialFragment newInstance(int content)
    {
        TutorialFragment f = new TutorialFragment();

        this.mContent = content;

        Bundle args = new Bundle();
        args.putInt("page", content);

        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT))
            mContent = savedInstanceState.getInt(KEY_CONTENT);

        // The arguments decide the page, and a missing key gives page 0. The fragment therefore
        // needs an arguments bundle, as newInstance sets, or getArguments returns null here.
        mContent = getArguments().getInt("page", 0);

        if (mTutorialIDs == null)
            initTutorialScreens();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial, container, false);

        mImage = (ImageView) rootView.findViewById(R.id.tutorialImage);

        if (!DeviceHelper.isPhone())
        {
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        // A width of 0 with a fixed height keeps the aspect ratio. For example, a display 1920
        // pixels high gives images 1728 pixels high. NO_CACHE and NO_STORE mean the bitmap is
        // neither read from nor kept in memory.
        Picasso.with(getActivity())
               .load(mTutorialIDs[mContent])
               .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
               .resize(0, (int) (size.y * .9))
               .into(mImage);

        Log.d(TAG, "onCreateView: ");
        return rootView;
    }


    private void initTutorialScreens()
    {
        // Only German gets "_de"; every other language falls back to "_eng".
        String lang  = Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage()) ? "_de" : "_eng";
        String phone = DeviceHelper.isPhone() ? "" : "tablet_";

        String pkg = getActivity().getPackageName();
        mTutorialIDs = new int[TutorialActivity.NUM_PAGES];

        for (int i = 0; i < mTutorialIDs.length; i++)
        {
            // Builds names such as "tutorial_tablet_1_de" for the first page on a German tablet,
            // or "tutorial_3_eng" for the third page on an English phone. Pages are numbered from
            // 1 in the name, while the array starts at 0.
            mTutorialIDs[i] = getResources().getIdentifier("tutorial_" + phone + (i + 1) + lang, "drawable", pkg);
        }
    }
}
