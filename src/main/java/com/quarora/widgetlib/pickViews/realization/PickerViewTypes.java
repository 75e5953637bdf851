/*
 * Int codes that PickerView.showPickView switches on to choose the picker kind.
 */
package com.quarora.widgetlib.pickViews.realization;

/*类型常量*/
public class PickerViewTypes {
    public static final int DATE_TIME = 0;
    public static final int DATE = 1;
    public static final int SINGLE_CONTENT = 2;
}
