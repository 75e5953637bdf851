package net.quarora.crm.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog that reports the date only through its OK button (month 0-based, as in
 * Calendar); cancelling or dismissing it reports nothing.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

	public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
		super(context, listener, year, month, dayOfMonth);
		setCanceledOnTouchOutside(true);
	}
}
