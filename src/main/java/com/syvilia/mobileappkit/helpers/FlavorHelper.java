/*
 * Offers to open a companion charging app through a confirmation dialog. If the app is installed,
 * the dialog launches it; otherwise it leads to the app's store page. getBrandLogo separately maps
 * a brand name to its position in a brand array resource.
 */
package com.syvilia.mobileappkit.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.syvilia.mobileappkit.R;

import java.util.List;

public class FlavorHelper
{
    public static final String TAG = "FlavorHelper";

    public static void startCharge(final Activity activity)
    {
        PackageManager packageManager = activity.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which leads to the store branch below.
        final Intent intent = packageManager.getLaunchIntentForPackage("com.xitaso.plugsurfing.novofleet");

        if (intent != null)
        {
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

            // If the intent resolves to no activity, no dialog is shown at all.
            if (list != null && list.size() != 0)
            {
                showDialog(activity, intent, activity.getString(R.string.charge_installed));
            }
        }
        else
        {
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                                   Uri.parse("market://details?id=com.xitaso.plugsurfing.novofleet"));
            // Starting this intent needs an app that handles market links. Without one,
            // startActivity throws ActivityNotFoundException.
            showDialog(activity, marketIntent, activity.getString(R.string.charge_not_installed));
        }
    }

    private static void showDialog(final Activity activity, final Intent intent, String text)
    {
        new AlertDialog.Builder(activity)
        .setMessage(text)
        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel only closes the dialog; the intent runs only from the continue button.
                dialog.cancel();
            }
        })
        .setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                activity.startActivity(intent);
            }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
    }

    /**
     * Returns the index of the first case-insensitive match in the brand array, or -1 if none
     * matches; for example, "ABC" matches an entry "abc". It returns an array index, not a
     * resource id, and a null brand throws NullPointerException.
     */
    public static int getBrandLogo(Context context, String brand)
    {
        int          logo   = -1;
        String[]     brands = context.getResources().getStringArray(R.array.array_novofleet_brands);

        for (int i = 0; i < brands.length; i++)
        {
            if (brand.toLowerCase().equals(brands[i].toLowerCase()))
            {
                logo = i;
                break;
            }
        }

        return logo;
    }
}
