/*
 * Splits a date-time string into its digit groups in order, keeping each group's text (leading
 * zeros included) and dropping the separators.
 */
package com.quarora.widgetlib.pickViews.realization;

import java.util.ArrayList;
import java.util.List;

/**
 * 把选择器给出的 "yyyy-MM-dd HH:mm:ss" 拆成各部分：[年, 月, 日, 时, 分, 秒]（保留两位的写法，如 "03"）
 */
public class DateConvertUtil {

    public static DateConvertUtil create() {
        return new DateConvertUtil();
    }

    public List<String> convert(String date) {
        List<String> parts = new ArrayList<>();
        if (date == null) {
            return parts;
        }
        // Any run of non-digits is a separator. A leading separator yields an empty first piece,
        // which the check below drops: "x12--3" gives [12, 3], and an empty string gives an empty
        // list.
        for (String part : date.trim().split("[^0-9]+")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }
}
