/*
 * Builds a row from a label and an EditText subclass that behaves according to the inputType read
 * from the layout. Ordinary input types are passed straight to the editor. "none" and the
 * date-time class make the value non-focusable with no keyboard. A date-time value opens a date
 * dialog and then a time dialog on click, and writes the result in DATETIME_FORMAT. Length and
 * decimal limits are kept in fields and rebuilt into input filters whenever either one is set.
 */
package net.quarora.crm.widget.fieldlabel.formitem;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A labelled form row. The layout gives android:text (label), android:hint and android:inputType:
 * "none" shows a value only, "datetime" picks a date and time ("yyyy-MM-dd HH:mm:ss") in dialogs,
 * anything else (default text) is typed, e.g. textPassword or numberDecimal.
 */
public class FormItemView extends LinearLayout {

	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final TextView label;
	private final Content content;
	/**
	 * 0 means no length limit; applyFilters only uses values above 0.
	 */
	private int maxLength = 0;
	/**
	 * -1 means no decimal limit; 0 or more caps the digits after the point.
	 */
	private int maxEndLength = -1;

	public FormItemView(Context context) {
		this(context, null);
	}

	public FormItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// attrs sorted by id, as obtainStyledAttributes needs
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[]{android.R.attr.text, android.R.attr.hint, android.R.attr.inputType});
		// Indices are positions in the attribute array above: 0 text, 1 hint, 2 inputType.
		CharSequence text = a.getText(0);
		CharSequence hint = a.getText(1);
		// With no inputType attribute the row takes plain text.
		int inputType = a.getInt(2, InputType.TYPE_CLASS_TEXT);
		a.recycle();

		// 12 dp in pixels, used both for the row's side padding and for the gap after the label.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		setPadding(pad, 0, pad, 0);
		label = new TextView(context);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		label.setText(text);
		label.setPadding(0, 0, pad, 0);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		content = new Content(context, inputType);
		content.setHint(hint);
		addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public Content getContent() {
		return content;
	}

	public String getValue() {
		return content.getValue();
	}

	public void setValue(String value) {
		content.setText(value);
	}

	public void setLabel(String text) {
		label.setText(text);
	}

	public void setHint(String hint) {
		content.setHint(hint);
	}

	/** Longest input in characters. */
	public void setMaxLenth(int maxLength) {
		this.maxLength = maxLength;
		applyFilters();
	}

	/** Most digits after the decimal point. */
	public void setMaxEndLength(int maxEndLength) {
		this.maxEndLength = maxEndLength;
		applyFilters();
	}

	private void applyFilters() {
		// Builds the text as it would read after the edit. Returning "" drops the whole edit when
		// the text has more digits after the first dot than maxEndLength; null keeps the edit as
		// typed. With maxEndLength 2, typing "5" at the end of "3.14" gives "3.145", three
		// decimals, so the key is dropped.
		InputFilter decimals = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
				int dot = result.indexOf('.');
				return dot >= 0 && result.length() - dot - 1 > maxEndLength ? "" : null;
			}
		};
		// Each call replaces the filter list with every limit set so far, so a length limit
		// survives a later setMaxEndLength and the reverse. With neither limit set, the filters
		// are left unchanged.
		if (maxLength > 0 && maxEndLength >= 0) {
			content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), decimals});
		} else if (maxLength > 0) {
			content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		} else if (maxEndLength >= 0) {
			content.setFilters(new InputFilter[]{decimals});
		}
	}

	/**
	 * The value part of the row.
	 */
	public static class Content extends EditText {

		private final boolean datetime;

		Content(Context context, int inputType) {
			super(context);
			setBackgroundDrawable(null);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// Only the class bits are compared, so any datetime variation, date or time included,
			// gets the pickers.
			datetime = (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_DATETIME;
			if (inputType == InputType.TYPE_NULL || datetime) {
				setFocusable(false);
				setCursorVisible(false);
				// With focus off and a null input type no keyboard appears, while the click
				// listener set below still fires.
				setInputType(InputType.TYPE_NULL);
			} else {
				setInputType(inputType);
			}
			if (datetime) {
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pickDateTime();
					}
				});
			}
		}

		public String getValue() {
			return getText().toString().trim();
		}

		/** Filled in, and for a date-time field a readable date-time. */
		public boolean validate() {
			// The value is trimmed first, so text of only spaces counts as empty.
			if (TextUtils.isEmpty(getValue())) return false;
			if (!datetime) return true;
			try {
				new SimpleDateFormat(DATETIME_FORMAT, Locale.US).parse(getValue());
				return true;
			} catch (ParseException e) {
				return false;
			}
		}

		private void pickDateTime() {
			final SimpleDateFormat format = new SimpleDateFormat(DATETIME_FORMAT, Locale.US);
			final Calendar calendar = Calendar.getInstance();
			// An empty or unreadable value leaves the calendar at the current date and time, where
			// the dialogs then open.
			try {
				calendar.setTime(format.parse(getValue()));
			} catch (ParseException ignored) {
			}
			new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// The picker's month is 0-based like Calendar's, so it is set as is.
					calendar.set(year, month, day);
					new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hour, int minute) {
							calendar.set(Calendar.HOUR_OF_DAY, hour);
							calendar.set(Calendar.MINUTE, minute);
							// The time dialog picks only hours and minutes, so seconds are zeroed:
							// choosing 9:05 writes a time of 09:05:00.
							calendar.set(Calendar.SECOND, 0);
							setText(format.format(calendar.getTime()));
						}
					}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
		}
	}
}
