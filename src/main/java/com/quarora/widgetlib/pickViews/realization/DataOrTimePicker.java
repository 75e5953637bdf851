/*
 * Builds and shows a wheel picker for a date, or a date and time, using the PickerView library's
 * TimePickerBuilder with a custom layout whose confirm, cancel and title views are wired here.
 * Confirm makes the library fire its select listener, and getTime formats that Date for the
 * caller's OnDateTimePickedListener; cancel only dismisses. After show, the dialog container and
 * window are stretched to full width, anchored to the bottom and given the library's slide
 * animation.
 */
package com.quarora.widgetlib.pickViews.realization;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.quarora.widgetlib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*日期和时间选择器*/
public class DataOrTimePicker {
    /**
     * Held as a field because the click handlers set up inside the builder read it later. It is
     * assigned once build returns, before any click can happen.
     */
    private TimePickerView pvCustomTime;

    public DataOrTimePicker() {

    }

    public static DataOrTimePicker create() {
        return new DataOrTimePicker();
    }

    public void initCustomTimePicker(Context context, final String title, final boolean isTime, final OnDateTimePickedListener pickedListener) {
        // The wheels start at the current time. Calendar months are zero-based, so each month
        // argument below is one less than the calendar month it means.
        final Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(2013, 1, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2027, 2, 28);

        //时间选择器 ，自定义布局
        pvCustomTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                pickedListener.onDateTimePickCompleted(getTime(date));

            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLineSpacingMultiplier(3.0f)//item行距
                .setOutSideCancelable(false)
                .setContentTextSize(18)//选项字体大小
                .setType(new boolean[]{true, true, true, isTime, isTime, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .setDividerColor(0xFF24AD9D)
                .isCyclic(true)
                .isCenterLabel(false)
                .setLayoutRes(R.layout.layout_wheelview_dateortime_picker, new CustomListener() {//自定义布局
                    @Override
                    public void customLayout(View v) {

                        TextView tvSubmit = v.findViewById(R.id.id_tv_confirm);
                        TextView tvCancel = v.findViewById(R.id.id_tv_cancel);
                        TextView tv_title = v.findViewById(R.id.tv_title);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData makes the library call onTimeSelect with the wheels'
                                // current value; cancel skips it, so the listener never fires.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomTime.dismiss();
                            }
                        });
                        tv_title.setText(title);
                    }
                })
                .build();

        pvCustomTime.show();

        // getDialog can be null, in which case the picker keeps the library's default placement.
        Dialog mDialog = pvCustomTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvCustomTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//修改宽高
                dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
            }
        }
    }

    /**
     * The format includes the time part even in date-only mode. A new SimpleDateFormat is made per
     * call, so no formatter instance is shared between calls.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }


    public interface OnDateTimePickedListener {
        void onDateTimePickCompleted(String date);
    }
}
