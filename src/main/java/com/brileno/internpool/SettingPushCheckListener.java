/*
 * Called on each toggle of the push switch. It first records the choice in settingsStore, then
 * calls the push agent for the app context.
 */
package com.brileno.internpool;

import android.widget.CompoundButton;

import com.umeng.message.PushAgent;

/**
 * Push toggle: stores GLOBAL_PUSH ("1" on, "0" off) and turns push on or off.
 */
public class SettingPushCheckListener implements CompoundButton.OnCheckedChangeListener {
	private SettingActivity activity;

	public SettingPushCheckListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The flag is stored as the string "1" or "0", not as a boolean.
		activity.settingsStore.putString("GLOBAL_PUSH", isChecked ? "1" : "0");
		if (isChecked) {
			PushAgent.getInstance(activity.context).enable();
		} else {
			PushAgent.getInstance(activity.context).disable();
		}
	}
}
