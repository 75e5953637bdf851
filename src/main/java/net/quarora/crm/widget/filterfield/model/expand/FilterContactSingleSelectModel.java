/*
 * Single-contact filter. onSelect opens ContactSingleChoiceActivity with the current value as the
 * existing choice. The returned contact id and name become the value and text of a
 * FilterOptionModel passed to the callback, and this model is not updated here.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import net.quarora.crm.ui.ContactSingleChoiceActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterContactSingleSelectModel extends AbsFilterSelectModel {

    /**
     * Same code, 25, as the multi-select contact model.
     */
    public static final int Type_SelectMember = 25;

    public FilterContactSingleSelectModel(FieldFilterDesModel fieldFilterDesModel) {
        super(fieldFilterDesModel);
    }

    public FilterContactSingleSelectModel(String filterid, String label) {
        super(filterid, label);
    }

    @Override
    public void onSelect(Context context, final SelectCallback callback) {
        // The context must be an QuaroraBasicActivity, or this cast throws ClassCastException.
        final QuaroraBasicActivity activity = ((QuaroraBasicActivity) context);
        Intent intent = new Intent(activity, ContactSingleChoiceActivity.class);
        // getValue() supplies the id currently held, so the picker is told which contact is
        // already chosen.
        intent.putExtra(ContactSingleChoiceActivity.Tag_widgetContentId, getValue());
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // A missing extra comes back as null and is still passed on, inside the option, to
                // the callback.
                String value = data.getStringExtra(ContactSingleChoiceActivity.Single_Choiced_Contact);
                String text = data.getStringExtra(ContactSingleChoiceActivity.Contact_Name);
                callback.onResult(new FilterOptionModel(text, value));
            }
        });
    }
}
