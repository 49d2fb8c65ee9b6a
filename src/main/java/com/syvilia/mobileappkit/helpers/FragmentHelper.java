/*
 * Reports whether a fragment is added, not detached and not being removed, which callers check
 * before touching its UI.
 */
package com.syvilia.mobileappkit.helpers;

import android.support.v4.app.Fragment;

public class FragmentHelper
{

    public static boolean isFragmentUiActive(Fragment fragment)
    {
        return fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving();
    }

}
