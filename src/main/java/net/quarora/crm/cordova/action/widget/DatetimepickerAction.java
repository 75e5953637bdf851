/*
 * Opens a combined date and time picker seeded from text the page passes. It answers the picked
 * moment in the same pattern used for parsing, by default yyyy-MM-dd HH:mm:ss. exec saves the
 * callback and Cordova interface and reads the arguments. showDateDialog builds the calendar and
 * the DateTimePicker, whose onSet answers through callbackContext.success.
 */
package net.quarora.crm.cordova.action.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quarora.widgetlib.common.DateTimePicker;

import java.util.Calendar;
import java.util.Date;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.corelib.util.CoreTimeUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DatetimepickerAction implements IPluginActionForResult {

    String format;
    Activity activity ;
    CallbackContext callbackContext ;
    CrmCordovaInterface cordova ;
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException, InterruptedException {

        this.callbackContext = callbackContext;
        activity = cordova.getActivity();
        this.cordova = cordova ;
        // args[0] must exist or getString throws JSONException.
        String date = args.getString(0);
        format = "yyyy-MM-dd HH:mm:ss";
        if(args.length() > 1){
            format = args.getString(1);
        }

		showDateDialog(date);
    }

    /**
     * 接收日期参数 ,并针对日期参数显示日期时间对话框
     * @param date
     */
    private void showDateDialog(String date){
        Calendar calendar ;
        //接收日期时间参数,如果没有传进具体日期时间,则显示当前日期时间
        if(TextUtils.isEmpty(date)){
            calendar = Calendar.getInstance();
        }else{
            // The same pattern is used here and in onSet, so a page that passes a pattern gets its
            // answer in that pattern too.
            calendar = CoreTimeUtils.dateToCalendar(date,format);
        }

        DateTimePicker dateTimePicker = new DateTimePicker(cordova.getActivity(), new DateTimePicker.ICustomDateTimeListener() {
            @Override
            public void onSet(Calendar dialog, Date dateSelected, int year,
                              String monthFullName, String monthShortName, int monthNumber,
                              int date, String weekDayFullName, String weekDayShortName,
                              int hour24, int hour12, int min, int sec, String AM_PM) {
                // Only dateSelected is used; the broken-out year, month, hour and other arguments
                // are ignored.
                callbackContext.success(CoreTimeUtils.dateToFormat(format, dateSelected));
            }
            // Cancelling sends nothing back to the page.
            @Override
            public void onCancel() {
            }
        },calendar);
        dateTimePicker.showDialog();
    }

    @Override
    public int getTag() {
        // Returns 0, as this action starts no activity.
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
