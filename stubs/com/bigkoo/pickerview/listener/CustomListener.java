// Stands in for com.bigkoo.pickerview.listener.CustomListener (Android-PickerView 4.x): gets the picker's custom layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
