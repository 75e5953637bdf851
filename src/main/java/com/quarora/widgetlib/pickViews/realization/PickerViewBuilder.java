/*
 * Collects the settings for a PickerView through chained setters and hands them to its constructor
 * in build.
 */
package com.quarora.widgetlib.pickViews.realization;

import android.content.Context;

import com.quarora.widgetlib.pickViews.PickerView;

import java.util.List;

public final class PickerViewBuilder {
    /**
     * Defaults to 0, which equals PickerViewTypes.DATE_TIME, so a builder with no type set yields
     * a date-and-time picker.
     */
    private int PickerType;
    private Context context;
    private List<String> stringList;
    /**
     * Empty default, so the title view shows nothing when setTitle isn't called.
     */
    private String title = "";

    public PickerViewBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /*pikerView的类型*/
    public final PickerViewBuilder setPickerType(int PickerType) {
        this.PickerType = PickerType;
        return this;
    }

    /*单项内容选择器*/
    public final PickerViewBuilder setPickerTypeWithSingleContent() {
        this.PickerType = PickerViewTypes.SINGLE_CONTENT;
        return this;
    }

    /*带时间和日期的选择器*/
    public final PickerViewBuilder setPickerTypeWithTime() {
        this.PickerType = PickerViewTypes.DATE_TIME;
        return this;
    }

    /*只带日期的选择器*/
    public final PickerViewBuilder setPickerTypeWithSingleWithDate() {
        this.PickerType = PickerViewTypes.DATE;
        return this;
    }

    /*单联动数据*/
    public final PickerViewBuilder setSingleContents(List<String> stringList) {
        this.stringList = stringList;
        return this;
    }

    /*setter*/
    public final PickerViewBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Fields are passed as they stand, so a missing context, or a missing list for SINGLE_CONTENT,
     * reaches the picker unchecked.
     */
    public final PickerView build() {
        return new PickerView(context, PickerType, stringList, title);
    }
}
