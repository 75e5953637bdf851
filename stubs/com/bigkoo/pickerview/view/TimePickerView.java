// Stands in for com.bigkoo.pickerview.view.TimePickerView (Android-PickerView 4.x): wheels for the fields of setType
// (year, month, day, hour, minute, second) that hand the chosen date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Calendar date;

    public TimePickerView(PickerOptions options) {
        super(options);
        date = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        // Only the years of startDate and endDate are used, and only on the year wheel; the
        // library also keeps the month and day inside the range's ends.
        int[] min = {options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900, 1, 1, 0, 0, 0};
        int[] max = {options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100, 12,
                date.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (wheels[2] != null) {
                    wheels[2].setMaxValue(selected(false).getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            }
        };
        for (int i = 0; i < 6; i++) {
            if (i < options.type.length && options.type[i]) {
                int value = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
                wheels[i] = addWheel(min[i], max[i], value, options.cyclic);
                final String label = options.labels[i];
                if (label != null) {
                    wheels[i].setFormatter(new NumberPicker.Formatter() {
                        @Override
                        public String format(int value) {
                            return value + label;
                        }
                    });
                }
                if (i < 2) {
                    wheels[i].setOnValueChangedListener(dayRange);
                }
            }
        }
    }

    /** The given date with the values of the shown wheels. */
    private Calendar selected(boolean withDay) {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null && (i != 2 || withDay)) {
                c.set(FIELDS[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
            }
        }
        if (wheels[2] == null && withDay) {
            c.set(Calendar.DAY_OF_MONTH, Math.min(date.get(Calendar.DAY_OF_MONTH), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        return c;
    }

    /** Hands the chosen date to the listener. */
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            // The view passed on is always null here, while the library passes the view that was
            // clicked.
            mPickerOptions.timeSelectListener.onTimeSelect(selected(true).getTime(), null);
        }
    }
}
