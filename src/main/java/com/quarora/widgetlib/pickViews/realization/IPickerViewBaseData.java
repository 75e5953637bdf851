package com.quarora.widgetlib.pickViews.realization;

/*基本的处理逻辑*/
public interface IPickerViewBaseData {
}
