/*
 * Checks two ways of splitting date-time text into parts. DateInfoModel turns a server time into
 * numeric fields plus a validity flag. DateConvertUtil turns a picker result into a list of
 * zero-padded strings.
 */
package com.quarora.widgetlib.calendarview.model;

import static org.junit.Assert.*;

import com.quarora.widgetlib.pickViews.realization.DateConvertUtil;

import java.util.Arrays;

import org.junit.Test;

/**
 * Server times split into their parts for the schedule lists, and picker results split for the
 * settings screens.
 */
public class DateConversionTest {

    @Test
    public void fullDateTimesSplitIntoOneBasedParts() {
        // Month 3 reads back as 3, so the getters are one-based, and each part comes back as a
        // plain number without padding.
        DateInfoModel m = new DateInfoModel("2024-03-05 09:07:30");
        assertTrue(m.isDateValid());
        assertEquals(2024, m.getYear());
        assertEquals(3, m.getMonth());
        assertEquals(5, m.getDay());
        assertEquals(9, m.getHour());
        assertEquals(7, m.getMinute());
        assertEquals(30, m.getSecond());

        // Slashes also parse, and a missing time leaves the hour at 0. A time without seconds
        // still gives its hour.
        DateInfoModel dateOnly = new DateInfoModel("2024/12/31");
        assertTrue(dateOnly.isDateValid());
        assertEquals(0, dateOnly.getHour());
        assertEquals(12, new DateInfoModel("2024-01-02 12:30").getHour());
    }

    @Test
    public void unparsableTimesAreInvalid() {
        // Null, empty, free text and month 13 all end as invalid rather than as an exception.
        assertFalse(new DateInfoModel(null).isDateValid());
        assertFalse(new DateInfoModel("").isDateValid());
        assertFalse(new DateInfoModel("yesterday").isDateValid());
        assertFalse(new DateInfoModel("2024-13-01 00:00:00").isDateValid());
    }

    @Test
    public void pickerResultsSplitKeepingZeroPadding() {
        assertEquals(Arrays.asList("2024", "03", "05", "09", "07", "00"),
                DateConvertUtil.create().convert("2024-03-05 09:07:00"));
        assertEquals(Arrays.asList("2024", "03", "05"), DateConvertUtil.create().convert("2024-03-05"));
        assertTrue(DateConvertUtil.create().convert(null).isEmpty());
    }
}
