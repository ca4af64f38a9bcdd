/*
 * Lets the user switch a do-not-disturb period on or off and pick its start and end times. The
 * setting is stored as one preference string: the enabled flag, the start and the end joined by
 * commas, for example "1,23:00,07:00". loadSettings spreads that string over the switch and the
 * two time labels. Each change from the switch or a time picker calls saveSettings, which rebuilds
 * the string from the views and passes the period to PushManager. setupViews reads the view fields
 * at once, so they must already be assigned.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.android.pushservice.PushManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;

import app.common.PreferenceUtil;

public class NoDisturbActivity extends BaseActivity {

	View backView;
	TextView titleView;
	ImageView rightButton;
	TextView rightText;

	SwitchButton switchButton;
	View timeLayout;
	TextView startTimeView;
	TextView endTimeView;

	/**
	 * An empty stored value, or one that does not split into exactly three parts, falls back to
	 * resetDefaults. The stored times are shown as they are and are not checked here.
	 */
	private void loadSettings() {
		String s = PreferenceUtil.getNoDisturb(this);
		if (!TextUtils.isEmpty(s)) {
			String[] ss =s.split(",");
			if (ss.length == 3) {
				// Only "1" counts as enabled; any other first part, such as "0", leaves the switch
				// off.
				boolean enabled = "1".equals(ss[0]);
				switchButton.setChecked(enabled);
				startTimeView.setText(ss[1]);
				endTimeView.setText(ss[2]);
				timeLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
				return;
			}
		}
		resetDefaults();
	}

	/**
	 * Off, from 23:00 to 07:00, with the time rows hidden.
	 */
	private void resetDefaults() {
		switchButton.setChecked(false);
		startTimeView.setText("23:00");
		endTimeView.setText("07:00");
		timeLayout.setVisibility(View.GONE);
	}

	/**
	 * Saves what the views show and hands the period to push; the times are parsed only when the
	 * switch is on, and off hands it no period.
	 */
	private void saveSettings() {
		boolean isChecked = switchButton.isChecked();
		String startTime = startTimeView.getText().toString();
		String endTime = endTimeView.getText().toString();

		// With the switch on from 23:00 to 07:00, this builds "1,23:00,07:00".
		StringBuffer sb = new StringBuffer();
		sb.append(isChecked ? "1" : "0").append(",").append(startTime).append(",").append(endTime);
		if (isChecked) {
			// Throws if a time is not in the HH:mm form.
			String[] ss1 = startTime.split(":");
			String[] ss2 = endTime.split(":");
			// For "23:00" and "07:00", PushManager receives 23, 0, 7, 0.
			int h1 = Integer.parseInt(ss1[0]);
			int m1 = Integer.parseInt(ss1[1]);
			int h2 = Integer.parseInt(ss2[0]);
			int m2 = Integer.parseInt(ss2[1]);
			PushManager.setNoDisturbMode(getApplicationContext(), h1, m1, h2, m2);
		} else {
			PushManager.setNoDisturbMode(getApplicationContext(), 0, 0, 0, 0);
		}
		// The preference is written after the push call, so if parsing throws, nothing is saved.
		PreferenceUtil.saveNoDisturb(this, sb.toString());
	}

	/**
	 * Opens a 24-hour picker at the current end time. The label must hold the HH:mm form, or
	 * parseInt throws before the dialog shows.
	 */
	void pickEndTime(View view) {
		String endTime = endTimeView.getText().toString();
		String[] ss = endTime.split(":");
		int h = Integer.parseInt(ss[0]);
		int m = Integer.parseInt(ss[1]);

		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// %02d pads each part so the label keeps the HH:mm form that saveSettings and the
				// next picker parse; hour 7 and minute 5 become "07:05".
				endTimeView.setText(String.format("%02d:%02d", hourOfDay, minute));
				saveSettings();
			}
		}, h, m, true);
		dialog.show();
	}

	/**
	 * Mirrors pickEndTime for the start label: the picker opens at its current value and saves on
	 * set.
	 */
	void pickStartTime(View view) {
		String startTime = startTimeView.getText().toString();
		String[] ss = startTime.split(":");
		int h = Integer.parseInt(ss[0]);
		int m = Integer.parseInt(ss[1]);

		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				startTimeView.setText(String.format("%02d:%02d", hourOfDay, minute));
				saveSettings();
			}
		}, h, m, true);
		dialog.show();
	}

	void setupViews() {
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setText("勿扰模式");
		// Settings load before the switch listener is attached, so setChecked here does not
		// trigger saveSettings.
		loadSettings();
		// Toggling shows or hides the time rows and saves at once.
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				timeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				saveSettings();
			}
		});
	}
}
