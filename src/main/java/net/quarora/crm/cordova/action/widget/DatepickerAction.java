/*
 * Opens a date picker for a page, preset to a date given as text, and answers the picked date as
 * text. exec stores the callback, activity and Cordova interface in fields and reads the date and
 * an optional pattern. showDateDialog builds the calendar and dialog. Its listener calls setResult
 * and sends the text through the web view under the stored callback id; cancelling sends nothing.
 * getTag returns 0 and onActivityResult is empty, as no activity is started.
 */
package net.quarora.crm.cordova.action.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.util.Calendar;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.widget.CustomDatePickerDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DatepickerAction implements IPluginActionForResult {


    /**
     * One pattern both parses the incoming date and formats the picked one; it is reset on each
     * exec, defaulting to yyyy-MM-dd.
     */
    String format;
    Activity activity ;
    CallbackContext callbackContext ;
    CrmCordovaInterface cordova ;
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException, InterruptedException {

        this.callbackContext = callbackContext;
        activity = cordova.getActivity();
        this.cordova = cordova ;
        // args[0] must exist or getString throws JSONException; it may be an empty string.
        String date = args.getString(0);
        format = "yyyy-MM-dd";
        // A second argument replaces the default for both directions, e.g. "dd/MM/yyyy" makes
        // parsing and the answer use day first.
        if(args.length() > 1){
            format = args.getString(1);
        }

        showDateDialog(date);
    }

    /**
     * 接收日期参数 ,并针对日期参数显示日历对话框
     * @param date
     */
    private void showDateDialog(String date){
        Calendar calendar;
        //接收日期参数,如果没有传进具体日期,则显示当前日期
        if(TextUtils.isEmpty(date)){
            calendar = Calendar.getInstance();
        }else{
            // Parsed with the format argument; text in another layout falls back to the default parsing.
            calendar = CoreTimeUtils.dateToCalendar(date, format);
        }

        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month is passed
        // unchanged.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener datePickerListener
                = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                //选择日期状态
                String resultDate = setResult(selectedYear,selectedMonth,selectedDay);
                PluginResult result = new PluginResult(PluginResult.Status.OK, resultDate);
                // The OK result goes straight to the web view under the callback id saved in exec,
                // rather than through callbackContext.success.
                DatepickerAction.this.cordova.getWebView().sendPluginResult(result, callbackContext.getCallbackId());


            }

        };
        // 根据当前安卓的版本进行操作：
        // 如果安卓的版本小于11，那么就使用普通的日历，
        // 否则使用自定义的日历对话框

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            DatePickerDialog dialod = new DatePickerDialog(
                    cordova.getActivity(), datePickerListener, year,
                    month, dayOfMonth);
            dialod.show();
        } else {
            final CustomDatePickerDialog dialog = new CustomDatePickerDialog(activity,
                    datePickerListener, year, month,
                    dayOfMonth);
            dialog.show();
        }
    }


    /*****************
     * 日历控件选中返回数据修改显示
     ******************/

    public String setResult(int selectedYear, int selectedMonth,
                          int selectedDay){
        // Starts from the current time, so the hour, minute and second of now are kept; only year,
        // month and day are replaced. The month stays zero-based as received, and the text layout
        // comes from format.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, selectedYear);
        c.set(Calendar.MONTH, selectedMonth);
        c.set(Calendar.DAY_OF_MONTH, selectedDay);
        return CoreTimeUtils.calendarToDate(c, format);
    }


    @Override
    public int getTag() {
        // 0 is returned because this action starts no activity and so needs no request code.
        return 0;
    }

    /**
     * Left empty: the answer comes from the dialog listener instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
