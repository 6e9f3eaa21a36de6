/*
 * Click handler for the first-upgrade dialog that opens the system package installer on an APK at
 * a fixed path.
 */
package com.quararex.input.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/** 首次升级对话框确认监听器：安装已在后台下载好的新版本 */
final class FirstUpgradeConfirmListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    FirstUpgradeConfirmListener(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the package installer on the APK that the silent download saved.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intentInstall = new Intent(Intent.ACTION_VIEW);
        // The path is the external storage root plus a fixed folder and file name, so the download
        // must save the APK exactly there.
        intentInstall.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                + "/Snda/", "SndaInput-debug.apk")), "application/vnd.android.package-archive");
        activity.startActivity(intentInstall);
    }

}
