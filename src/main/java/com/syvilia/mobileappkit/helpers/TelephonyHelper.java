package com.syvilia.mobileappkit.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.syvilia.mobileappkit.R;

/**
 * Dialling and the dialog shown when a request finds no network.
 */
public class TelephonyHelper {

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void dial(Activity activity, String number) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void showNoWifiDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.no_network_message)
                .setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
