/*
 * Text filter set up for phone numbers: both constructors cap input at 20 characters and switch
 * the edit field to phone input, keeping the LIKE-based SQL inherited from FilterTextModel.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.text.InputType;

import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterTelephoneModel extends FilterTextModel {

    public static final int Type_Telephone = 12;//电话字段

    public FilterTelephoneModel(String xfieldname, String tabletextname) {
        super(xfieldname, tabletextname);
        setMaxLength(20);
        setEditTextInputType(InputType.TYPE_CLASS_PHONE);
    }

    public FilterTelephoneModel(FieldFilterDesModel desModel) {
        super(desModel);
        setMaxLength(20);
        setEditTextInputType(InputType.TYPE_CLASS_PHONE);
    }
}
