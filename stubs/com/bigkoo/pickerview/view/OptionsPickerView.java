// Stands in for com.bigkoo.pickerview.view.OptionsPickerView (Android-PickerView 4.x): a one-wheel option picker
// that hands the chosen index to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private NumberPicker wheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        wheelsLayout.removeAllViews();
        wheel = null;
        if (optionsItems == null || optionsItems.isEmpty()) {
            return;
        }
        String[] texts = new String[optionsItems.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(optionsItems.get(i));
        }
        wheel = addWheel(0, texts.length - 1, Math.min(mPickerOptions.option1, texts.length - 1), mPickerOptions.cyclic1);
        wheel.setDisplayedValues(texts);
    }

    /** Hands the current choice to the listener. */
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel == null ? 0 : wheel.getValue(), 0, 0, null);
        }
    }
}
