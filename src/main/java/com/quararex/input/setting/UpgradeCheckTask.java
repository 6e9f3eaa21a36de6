/*
 * Checks for a newer version off the main thread and, when the server reports one, writes that
 * version into the upgrade preference's summary, keeping the parsed result in upgradeInfo.
 */
package com.quararex.input.setting;

import android.os.AsyncTask;

import com.quararex.input.R;
import com.quararex.input.lexicon.NetworkHelper;
import com.quararex.input.lexicon.UpdateInfo;

/** 检测新版本异步 */
final class UpgradeCheckTask extends AsyncTask {
	final SettingsActivity activity;
    private UpdateInfo upgradeInfo; // next version

    public UpgradeCheckTask(SettingsActivity activity) {
        this.activity = activity;
    }
    
    
    @Override
    protected final Object doInBackground(Object[] params) {    	
    	NetworkHelper.getInstance();
        // The result must be an UpdateInfo or null, because onPostExecute casts it.
        return NetworkHelper.postContent(activity.getApplicationContext(), "https://update.example/inputapi/update");
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // Cancellation drops any stored result, and AsyncTask then skips onPostExecute.
        upgradeInfo = null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
    	UpdateInfo result = (UpdateInfo)obj;
        super.onPostExecute(result);
        
        // This runs on the main thread. A null result, or one without an update, leaves the
        // summary unchanged.
        if(!isCancelled()){
            upgradeInfo = result;
            if (result != null && result.hasUpdate) {
                activity.upgradePref.setSummary(
                        activity.getString(R.string.setting_upgrade_hasupgrade_summary1)                         
                        + upgradeInfo.updateVersion
                        + activity.getString(R.string.setting_upgrade_hasupgrade_summary2));
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
    
}
