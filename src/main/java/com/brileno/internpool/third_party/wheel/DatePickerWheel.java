package com.brileno.internpool.third_party.wheel;

import java.util.Calendar;
import java.util.Locale;

import android.view.View;
import android.widget.NumberPicker;

import com.brileno.internpool.R;

/**
 * Year, month and day wheels in a wheel_item / popup_date_picker_wheel view. The screens pass
 * false as the second argument (date only, no time wheels).
 */
public class DatePickerWheel {
	public int screenHeight;
	private NumberPicker yearWheel;
	private NumberPicker monthWheel;
	private NumberPicker dayWheel;

	public DatePickerWheel(View view, boolean hasTime) {
		yearWheel = (NumberPicker) view.findViewById(R.id.wheel_year);
		monthWheel = (NumberPicker) view.findViewById(R.id.wheel_month);
		dayWheel = (NumberPicker) view.findViewById(R.id.wheel_day);
		NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		yearWheel.setOnValueChangedListener(dayUpdater);
		monthWheel.setOnValueChangedListener(dayUpdater);
	}

	/** month is zero-based, as Calendar.MONTH gives it. */
	public void initDatePicker(int year, int month, int day) {
		yearWheel.setMinValue(1900);
		yearWheel.setMaxValue(2100);
		yearWheel.setValue(year);
		monthWheel.setMinValue(1);
		monthWheel.setMaxValue(12);
		monthWheel.setValue(month + 1);
		dayWheel.setMinValue(1);
		updateDays();
		dayWheel.setValue(day);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
		dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** The picked date as yyyy-MM-dd. */
	public String getDate() {
		return String.format(Locale.US, "%04d-%02d-%02d", yearWheel.getValue(), monthWheel.getValue(), dayWheel.getValue());
	}
}
