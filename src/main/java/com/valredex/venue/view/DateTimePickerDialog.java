/*
 * Starts the picker on the day of the given time. Only the positive button delivers a result, and
 * the negative button has no listener, so it just closes the dialog. The listener can be set after
 * construction, and without one OK only closes the dialog.
 */
package com.valredex.venue.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.valredex.venue.R;

import java.util.Calendar;

/**
 * A dialog with a date picker; OK hands the picked day (ms at its start) to the listener.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	private DatePicker datePicker;
	private OnDateTimeSetListener listener;

	public DateTimePickerDialog(Context context, long time) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.datedialog, null);
		datePicker = (DatePicker) view.findViewById(R.id.np_date);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Months are zero-based in both Calendar and DatePicker, so they pass through unchanged.
		// No change listener is given because the value is read on OK.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), null);
		setView(view);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener l) {
		listener = l;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && listener != null) {
			// Clearing focus commits a value typed into the picker's fields before it is read.
			datePicker.clearFocus();
			Calendar c = Calendar.getInstance();
			// clear resets every field, including the hour and milliseconds, so the result is the
			// start of the picked day and not the current time on it.
			c.clear();
			c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			listener.OnDateTimeSet(this, c.getTimeInMillis());
		}
	}
}
