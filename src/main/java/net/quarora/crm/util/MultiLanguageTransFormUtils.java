/*
 * Turns a "yyyy-MM-dd" date string into a localized weekday name taken from the app's string
 * resources. A Calendar set from the parsed date supplies the day of week. Text that cannot be
 * parsed is returned unchanged instead of a weekday.
 */
package net.quarora.crm.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.quarora.crm.R;

@Deprecated
public class MultiLanguageTransFormUtils {

    public static String dateToEEEE(String timestamp,Context context){
        Calendar calendar = Calendar.getInstance();
        // DateFormat.parse reads from the start of the string and throws ParseException only when
        // nothing at the start can be parsed, so text trailing a valid date is ignored.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String weekStr = "";
        try {
            calendar.setTime(sdf.parse(timestamp));
            int weekNum=calendar.get(Calendar.DAY_OF_WEEK);
            if(1<=weekNum&&weekNum<=8){
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting one
                // maps Sunday to case 0, Monday to case 1 and Saturday to case 6.
                switch (weekNum-1) {
                    case 1:
                        weekStr = context.getString(R.string.clockin_monday);
                        break;
                    case 2:
                        weekStr = context.getString(R.string.clockin_tuesday);
                        break;
                    case 3:
                        weekStr = context.getString(R.string.clockin_wednesday);
                        break;
                    case 4:
                        weekStr = context.getString(R.string.clockin_thursday);
                        break;
                    case 5:
                        weekStr = context.getString(R.string.clockin_friday);
                        break;
                    case 6:
                        weekStr = context.getString(R.string.clockin_saturday);
                        break;
                    case 0:
                        weekStr = context.getString(R.string.clockin_sunday);
                        break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // Falling back to the input lets callers still display something for a malformed date.
            return timestamp;
        }

        return weekStr;
    }
}
