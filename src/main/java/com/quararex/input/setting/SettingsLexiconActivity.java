/*
 * Preference screen for the contact lexicon and the popular-word lexicon, whose status comes from
 * SettingStore's contact and hotword values. onCreate finds six preferences by string keys;
 * onResume fills their summaries, and clicks hand update work to the UpdateManager singleton. The
 * contact checkbox enables or disables the contact info and update entries, and a click on it
 * either starts automatic contact learning or clears synced words. Info dialogs share one field,
 * and each new one first dismisses the one showing. When opened with the boolean extra
 * "notification", the screen cancels notification 325 and shows the hotword update result.
 */
package com.quararex.input.setting;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.quararex.input.R;
import com.quararex.input.lexicon.UpdateManager;
import com.quararex.input.log.Logger;

/**
 * This is the setting activity for the contact and popular word lexicons.
 * 
 */
public class SettingsLexiconActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    /**
     * Shows the last contact load time and count; enabled only while the contact checkbox is
     * checked.
     */
    private Preference contactInfoPref;

    /**
     * Clicking starts a manual contact learning run; enabled and disabled together with
     * contactInfoPref.
     */
    private Preference contactUpdatePref;

    /**
     * Mirrors SettingStore's contact lexicon flag; read back from SettingStore on resume and
     * written to it on click and on pause.
     */
    private CheckBoxPreference contactStatePref;

    /**
     * Summary shows the hotword update time and count; clicking opens a dialog with the total
     * hotword number.
     */
    private Preference popularInfoPref;

    private Preference popularUpdatePref;

    /**
     * Set checked whenever the screen is created.
     */
    private CheckBoxPreference popularStatePref;
    
    /**
     * The dialog currently shown, if any; dismissed before a replacement is built and again in
     * onDestroy.
     */
    private AlertDialog dialog;
    
    /**
     * Copies the contact flag into the checkbox, enables the two contact entries only when it is
     * checked, then rebuilds both info summaries from SettingStore.
     */
    public final void refreshSummaries() {
        this.contactStatePref.setChecked(SettingStore.isContactLexiconEnabled());
        if(contactStatePref.isChecked()){
            this.contactInfoPref.setEnabled(true);
            this.contactUpdatePref.setEnabled(true);
        }else{
            this.contactInfoPref.setEnabled(false);
            this.contactUpdatePref.setEnabled(false);
        }
        // A null load time gives only the null message; otherwise, for time T and count 12, the
        // summary is "T detail1 12detail2", with no space before the last string.
        String str = SettingStore.getLoadContactTime() == null ? getString(R.string.dialog_learncontact_null) 
                : SettingStore.getLoadContactTime() + " " + getString(R.string.summary_learncontact_detail1) + " " + SettingStore.getLoadContactNumber() + getString(R.string.summary_learncontact_detail2); 
        this.contactInfoPref.setSummary(str);
        String str2 = SettingStore.getHotwordUpdateTime() == null ? getString(R.string.dialog_updatehotword_null) 
                : SettingStore.getHotwordUpdateTime() + " " + getString(R.string.summary_updatehotword_detail1) + " " + SettingStore.getHotwordUpdateNum() + getString(R.string.summary_updatehotword_detail2); 
        this.popularInfoPref.setSummary(str2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_lexicon);

        PreferenceScreen pf = getPreferenceScreen();
        this.contactInfoPref = pf.findPreference(this
                .getString(R.string.setting_lexicon_contactinfo_key));
        this.contactUpdatePref = pf.findPreference(this
                .getString(R.string.setting_lexicon_contactupdate_key));
        this.contactStatePref = (CheckBoxPreference) pf.findPreference(this
                .getString(R.string.setting_lexicon_contactstate_key));
        this.popularInfoPref = pf.findPreference(this
                .getString(R.string.setting_lexicon_popularinfo_key));
        this.popularUpdatePref = pf.findPreference(this
                .getString(R.string.setting_lexicon_popularupdate_key));
        this.popularStatePref = (CheckBoxPreference) pf.findPreference(this
                .getString(R.string.setting_lexicon_popularstate_key));
        this.popularStatePref.setChecked(true);
        pf.setOnPreferenceChangeListener(this);

        // SettingStore gets the default shared preferences here, before the notification branch
        // below and refreshSummaries in onResume read from it.
        SettingStore.acquire(PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext()));
        // Opened from the update notification: cancel notification 325 and show the hotword
        // result.
        boolean fromNotification = this.getIntent().getBooleanExtra("notification", false);
        if(fromNotification){
            NotificationManager nm = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(325);
            String abstractText = this.getIntent().getStringExtra("abstract");
            // A null update time gives only the null message; otherwise the success strings wrap
            // the update count, and the "abstract" extra goes on the last line.
            String str = SettingStore.getHotwordUpdateTime() == null ? getApplicationContext().getString(R.string.dialog_updatehotword_null)
                    : getApplicationContext().getString(R.string.dialog_hotword_sucess_content1)
                    + "\n" + getApplicationContext().getString(R.string.dialog_hotword_sucess_content2)
                    + SettingStore.getHotwordUpdateNum() + getApplicationContext().getString(R.string.dialog_hotword_sucess_content3) + "\n" + abstractText;
            // Any exception while building or showing the dialog is swallowed, so the screen still
            // opens without it.
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = new AlertDialog.Builder(this)
                        .setTitle(this.getApplicationContext().getString(R.string.dialog_updatehotword_title))
                        .setMessage(str)
                        .setPositiveButton(getApplicationContext().getString(R.string.dialog_confirm), new LexiconDialogCancelListener(this))
                        .create();
                dialog.show();

            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismiss the dialog so it does not outlive the window, then cancel contact learning and
        // every UpdateManager task before the superclass teardown.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        UpdateManager.getInstance(getApplicationContext()).cancelLearnContacts();
        UpdateManager.getInstance(this).cancelAllTasks();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Writes the checkbox state back to SettingStore each time the screen leaves the
        // foreground.
        SettingStore.setContactLexiconEnabled(this.contactStatePref.isChecked());
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts every change; all actions are handled in onPreferenceTreeClick.
        return true;
    }

    /**
     * Matches the clicked preference by identity against the stored fields: update entries start
     * UpdateManager work, info entries open a dialog built from SettingStore, and the checkbox
     * toggles the contact lexicon.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        Logger.debug(preference.getTitle().toString());
        if (preference == this.popularUpdatePref) {
            UpdateManager.getInstance(this).startHotwordCheck(this);
        }else if(preference == this.popularInfoPref){
            // A null update time shows only the null message; otherwise the time label, time, sum
            // label and total each sit on their own line.
            String str = SettingStore.getHotwordUpdateTime() == null ? getApplicationContext().getString(R.string.dialog_updatehotword_null)
                    : getApplicationContext().getString(R.string.dialog_updatehotword_time)
                    + "\n" + SettingStore.getHotwordUpdateTime() + "\n"
                    + getApplicationContext().getString(R.string.dialog_updatehotword_sum)
                    + "\n" + SettingStore.getHotwordTotalNum();
            try {
                // Dismiss any open dialog first, so only one stays attached to the screen.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getApplicationContext().getString(R.string.dialog_hotwordinfo_title))
                        .setMessage(str)
                        .setPositiveButton(getApplicationContext().getString(R.string.dialog_confirm), new LexiconPromptCancelListener(this))
                        .create();
                dialog.show();

            } catch (Exception e) {

            }
        } else if (preference == this.contactUpdatePref) {
            UpdateManager.getInstance(this).startLearnContacts(this);
        } else if (preference == this.contactInfoPref) {
            // Same layout as the hotword dialog, but with the contact load time and contact count.
            String str = SettingStore.getLoadContactTime() == null ? getApplicationContext().getString(R.string.dialog_learncontact_null)
                    : getApplicationContext().getString(R.string.dialog_learncontact_time)
                    + "\n" + SettingStore.getLoadContactTime() + "\n"
                    + getApplicationContext().getString(R.string.dialog_learncontact_sum)
                    + "\n" + SettingStore.getLoadContactNumber();
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getApplicationContext().getString(R.string.dialog_contactinfo_title))
                        .setMessage(str)
                        .setPositiveButton(getApplicationContext().getString(R.string.dialog_confirm), new LexiconConfirmCancelListener(this))
                        .create();
                dialog.show();
           
            } catch (Exception e) {

            }
        } else if (preference == this.contactStatePref) {
            // The framework toggles the checkbox before this click is delivered, so isChecked
            // already holds the new state. Enabling starts the auto contact learning; disabling clears
            // synced words.
            boolean enabled = this.contactStatePref.isChecked();
            // Stores the new state at once, so SettingStore is current before UpdateManager work
            // starts.
            SettingStore.setContactLexiconEnabled(enabled);
            if(enabled){
                this.contactInfoPref.setEnabled(true);
                this.contactUpdatePref.setEnabled(true);
                UpdateManager.getInstance(this).startAutoLearnContacts(this);
            }else{
                this.contactInfoPref.setEnabled(false);
                this.contactUpdatePref.setEnabled(false);
                UpdateManager.getInstance(this).clearSyncedWords(this);
            }
        }
        
        // The superclass handling runs after every branch, and its result is returned.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        // Refreshes before the superclass resume, so summaries pick up SettingStore changes made
        // while the screen was hidden.
        refreshSummaries();
        super.onResume();
    }

}
