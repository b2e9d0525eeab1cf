/*
 * A bottom-sheet style fragment that lets the user pick a year and a month on two wheel pickers,
 * then reports the choice as two strings. In onContentViewCreated it rebuilds the year list to run
 * from 2015 through the current year, picks the default entries from the "Year" and "Month"
 * arguments or else today's date, and configures both pickers. The OK button passes the selected
 * display strings to the listener registered through setOnDateSelectListener and closes the
 * fragment, while Cancel only closes it.
 */
package cn.fenvatec.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.UINumberPicker;

import java.util.Calendar;
import java.util.Locale;

import unnamed.ActivityViewModel;

public class SimpleDateSelector extends BaseFragment<ActivityViewModel>
        implements NumberPicker.OnValueChangeListener {

	/**
	 * Receives the picked values exactly as displayed, a four-digit year such as "2018" and a
	 * zero-padded month such as "03".
	 */
	public interface DateSelectListener {
		void onDateSelected(String year, String month);
	}

	/**
	 * Replaced in onContentViewCreated by a list that starts at 2015, so the pickers show that
	 * rebuilt list.
	 */
	public String[] years = new String[]{
			"2001", "2002", "2003", "2004", "2005", "2006", "2007", "2008", "2009", "2010", "2011", "2012",
			"2013", "2014", "2015", "2016", "2017", "2018", "2019", "2020"};
	public final String[] months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
	public DateSelectListener dateSelectListener;

	public UINumberPicker yearPicker;
	public UINumberPicker monthPicker;

	public SimpleDateSelector() {
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_simple_date_selector, container, false);
	}

	@Override
	public void onContentViewCreated(View view, Bundle savedInstanceState) {
		super.onContentViewCreated(view, savedInstanceState);

		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pickers are only assigned in onContentViewCreated, and without a listener
				// the fragment closes without reporting anything.
				if (dateSelectListener != null && yearPicker != null && monthPicker != null) {
					// Picker values are indexes into the arrays, because each picker's range is
					// set to 0..length-1.
					dateSelectListener.onDateSelected(years[yearPicker.getValue()], months[monthPicker.getValue()]);
				}
				finish();
			}
		});

		Calendar calendar = Calendar.getInstance();
		String defaultYear = String.valueOf(calendar.get(Calendar.YEAR));
		// two digits, as in the months list
		String defaultMonth = String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1);
		// One entry per year from 2015 inclusive, so in 2024 the count is 10 and the list runs
		// from "2015" to "2024".
		int count = (calendar.get(Calendar.YEAR) - 2015) + 1;
		years = new String[count];
		for (int i = 0; i < count; i++) {
			years[i] = String.valueOf(2015 + i);
		}

		Bundle extras = getArguments();
		if (extras != null) {
			// Arguments override the computed defaults, and the month must be two digits to match,
			// so "3" is not found while "03" is.
			defaultYear = extras.getString("Year", defaultYear);
			defaultMonth = extras.getString("Month", defaultMonth);
		}

		// A default that matches no entry leaves index 0, so a year of "2010" selects "2015" and
		// an unmatched month selects "01".
		int yearIndex = 0;
		int monthIndex = 0;
		for (int i = 0; i < years.length; i++) {
			if (defaultYear.equals(years[i])) {
				yearIndex = i;
				break;
			}
		}
		for (int i = 0; i < months.length; i++) {
			if (defaultMonth.equals(months[i])) {
				monthIndex = i;
				break;
			}
		}

		yearPicker = (UINumberPicker) view.findViewById(R.id.selector_year);
		yearPicker.setWrapSelectorWheel(false);
		yearPicker.setOnValueChangedListener(this);
		yearPicker.setDisplayedValues(years);
		yearPicker.setMinValue(0);
		yearPicker.setMaxValue(years.length - 1);
		// The value is set after the range, because NumberPicker clamps a value to its current
		// bounds.
		yearPicker.setValue(yearIndex);
		onValueChange(yearPicker, 0, 0);

		monthPicker = (UINumberPicker) view.findViewById(R.id.selector_month);
		monthPicker.setWrapSelectorWheel(false);
		monthPicker.setOnValueChangedListener(this);
		monthPicker.setDisplayedValues(months);
		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(months.length - 1);
		monthPicker.setValue(monthIndex);
		onValueChange(monthPicker, 0, 0);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

	}

	public void setOnDateSelectListener(DateSelectListener listener) {
		dateSelectListener = listener;
	}
}
