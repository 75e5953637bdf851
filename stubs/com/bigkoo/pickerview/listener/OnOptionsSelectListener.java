// Stands in for com.bigkoo.pickerview.listener.OnOptionsSelectListener (Android-PickerView 4.x): the chosen option indexes.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
