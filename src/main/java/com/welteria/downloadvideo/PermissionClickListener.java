/*
 * Handles a button of the storage permission dialog, chosen by code. Code 0 asks again for
 * WRITE_EXTERNAL_STORAGE with request code 1001, and the activity's onRequestPermissionsResult
 * receives the answer. Any other code, not only 1, shows the denial toast and finishes the
 * activity.
 */
package com.welteria.downloadvideo;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import app.video.core.util.ToastHelper;

/** The storage permission explanation's buttons: code 0 asks again, code 1 gives up. */
public class PermissionClickListener implements DialogInterface.OnClickListener {
    private final int code;
    private final Activity activity;

    public PermissionClickListener(int code, Activity activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (code == 0) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        } else {
            ToastHelper.show(activity, activity.getString(R.string.info_permission_denied));
            activity.finish();
        }
    }
}
