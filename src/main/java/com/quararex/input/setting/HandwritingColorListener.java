/*
 * Keeps the handwriting colour preference summary in step with the chosen list entry by mapping
 * each new string index to a localized colour name before the value is saved.
 */
package com.quararex.input.setting;

import android.preference.Preference;

import com.quararex.input.R;

/** 手写颜色设置监听器*/
final class HandwritingColorListener implements Preference.OnPreferenceChangeListener {
	/**
	 * The activity's colorPref field is the preference whose summary gets rewritten.
	 */
	final SettingsHandwritingActivity activity;

	HandwritingColorListener(SettingsHandwritingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
    	// The new value must be a String, as a list preference supplies, or this cast throws
    	// ClassCastException. Indices run from "0" for red through "8" for black.
    	if(((String)newValue).equals("0")){
    		activity.colorPref.setSummary(activity.getString(R.string.setting_handwriting_color_red));// R.string.setting_handwriting_color_red
    	}
    	else	if(((String)newValue).equals("1")){
    		activity.colorPref.setSummary(activity.getString(R.string.setting_handwriting_color_yellow));//R.string.setting_handwriting_color_yellow
    	}
    	else	if(((String)newValue).equals("2")){
    		activity.colorPref.setSummary(activity.getString(R.string.setting_handwriting_color_green));
    	}
        else	if(((String)newValue).equals("3")){
    		activity.colorPref.setSummary(activity.getString(R.string.setting_handwriting_color_blue));
    	}
        else	if(((String)newValue).equals("4")){
    		activity.colorPref.setSummary(activity.getString(R.string.setting_handwriting_color_cyan));// R.string.setting_handwriting_color_cyan
    	}
        else	if(((String)newValue).equals("5")){
    		activity.colorPref.setSummary(activity.getString(R.string.setting_handwriting_color_purple));// R.string.setting_handwriting_color_purple
    	}
        	else	if(((String)newValue).equals("6")){
    		activity.colorPref.setSummary(activity.getString(R.string.setting_handwriting_color_orange));// R.string.setting_handwriting_color_orange
    	}
           else	if(((String)newValue).equals("7")){
    		activity.colorPref.setSummary(activity.getString(R.string.setting_handwriting_color_gray));// R.string.setting_handwriting_color_gray
    	}
           else	if(((String)newValue).equals("8")){
    		activity.colorPref.setSummary(activity.getString(R.string.setting_handwriting_color_black));// R.string.setting_handwriting_color_black
    	}
    	// Any value outside "0" to "8" leaves the summary as it was, but returning true still lets
    	// the preference store the new value.
    	return true;
    }
}
