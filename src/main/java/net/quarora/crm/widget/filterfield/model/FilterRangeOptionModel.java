package net.quarora.crm.widget.filterfield.model;

import android.text.TextUtils;

/**
 * A number range; either end may be empty. The value is "min,max" ("5," or ",9" for an open end),
 * the text "5 - 9", "≥ 5" or "≤ 9".
 */
public class FilterRangeOptionModel extends FilterOptionModel {

    public String minValue;
    public String maxValue;

    private FilterRangeOptionModel(String text, String value, String minValue, String maxValue) {
        super(text, value);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public static FilterRangeOptionModel create(String minValue, String maxValue) {
        String min = minValue == null ? "" : minValue.trim();
        String max = maxValue == null ? "" : maxValue.trim();
        String text;
        if (TextUtils.isEmpty(max)) {
            text = "≥ " + min;
        } else if (TextUtils.isEmpty(min)) {
            text = "≤ " + max;
        } else {
            text = min + " - " + max;
        }
        return new FilterRangeOptionModel(text, min + "," + max, min, max);
    }
}
