/*
 * Shows one of three bottom-sheet pickers, chosen by an int type code, and hands the picked value
 * back through a listener the caller supplies. Instances come from the builder, which fills the
 * four final fields. Each showPickView call then starts a fresh DataOrTimePicker or
 * SingleContentPicker. Date results pass through setData, which picks the callback by the
 * sub-interface the listener implements. Single-content results go straight to singleContent.
 */
package com.quarora.widgetlib.pickViews;

import android.content.Context;

import com.quarora.widgetlib.pickViews.realization.DataOrTimePicker;
import com.quarora.widgetlib.pickViews.realization.DateConvertUtil;
import com.quarora.widgetlib.pickViews.realization.IPickerViewBaseData;
import com.quarora.widgetlib.pickViews.realization.PickerViewBuilder;
import com.quarora.widgetlib.pickViews.realization.PickerViewTypes;
import com.quarora.widgetlib.pickViews.realization.SingleContentPicker;

import java.util.List;

/*通用的PickerView*/
public class PickerView {
    /**
     * Compared against the PickerViewTypes constants; any other value makes showPickView do
     * nothing.
     */
    private final int PickerType;
    private final Context context;
    /**
     * Only read for SINGLE_CONTENT; the date pickers ignore it.
     */
    private final List<String> stringList;
    private final String title;

    public PickerView(Context context, int PickerType, List<String> stringList, String title) {
        this.PickerType = PickerType;
        this.context = context;
        this.stringList = stringList;
        this.title = title;
    }

    public static PickerViewBuilder builder() {
        return new PickerViewBuilder();
    }

    /**
     * A listener that implements none of the matching sub-interfaces is accepted but never called,
     * e.g. a DateListener passed to a SINGLE_CONTENT picker.
     */
    public void showPickView(final IPickerViewBaseData dataListener) {
        switch (PickerType) {
            case PickerViewTypes.DATE_TIME://带时间和日期的选择器
                // true enables the hour and minute wheels; date arrives formatted as yyyy-MM-dd
                // HH:mm:ss.
                DataOrTimePicker.create().initCustomTimePicker(context, title, true, new DataOrTimePicker.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePickCompleted(String date) {
                        setData(date, dataListener);
                    }
                });
                break;
            case PickerViewTypes.DATE://只带日期的选择器
                DataOrTimePicker.create().initCustomTimePicker(context, title, false, new DataOrTimePicker.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePickCompleted(String date) {
                        setData(date, dataListener);
                    }
                });
                break;
            case PickerViewTypes.SINGLE_CONTENT://单项内容选择器
                SingleContentPicker.create().initCustomOptionPicker(context, title, stringList, new SingleContentPicker.ContentDataListener() {
                    @Override
                    public void date(String content, int position) {
                        if (dataListener instanceof singleContent) {
                            ((singleContent) dataListener).data(content, position);
                        }
                    }
                });
                break;
        }
    }

    /**
     * DateListener is checked first, so a listener implementing both interfaces only gets the
     * one-argument call.
     */
    private void setData(String date, IPickerViewBaseData dataListener) {
        if (dataListener instanceof DateListener) {
            ((DateListener) dataListener).data(date);
        } else if (dataListener instanceof DateTimeListener) {
            ((DateTimeListener) dataListener).data(
                    date, DateConvertUtil.create().convert(date));
        }
    }

    /*日期和时间选择器的数据接口*/
    public interface DateTimeListener extends IPickerViewBaseData {
        /**
         * mCurrencyDateList is the list DateConvertUtil.convert builds from the same date string.
         */
        void data(String date, List<String> mCurrencyDateList);
    }

    public interface DateListener extends IPickerViewBaseData {
        void data(String date);
    }

    public interface singleContent extends IPickerViewBaseData {
        void data(String content, int position);
    }
}
