/*
 * Free-text filter that puts the field in text input mode, carries a maximum length and an Android
 * input type for the edit field, and builds a contains-style LIKE condition from the typed value.
 * Subclasses change the length and input type after calling the matching constructor.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.text.InputType;
import android.text.TextUtils;

import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterTextModel extends AbsFilterModel {

    public static final int Type_Text = 1;//文本字段
    public static final int Type_TextArea = 5;//多行文本字段
    /**
     * Defaults of 1000 characters and plain text input apply unless a subclass or caller changes
     * them.
     */
    protected int maxLength = 1000;
    protected int editText_InputType = InputType.TYPE_CLASS_TEXT;

    public FilterTextModel(String xfieldname, String tabletextname) {
        super(xfieldname, tabletextname);
        setInputMode(AbsFilterModel.InputMode.Text);
    }

    public FilterTextModel(FieldFilterDesModel desModel) {
        super(desModel);
        setInputMode(AbsFilterModel.InputMode.Text);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getEditTextInputType() {
        return editText_InputType;
    }

    public void setEditTextInputType(int editText_InputType) {
        this.editText_InputType = editText_InputType;
    }

    @Override
    public String toSql() {
        // Example: filterid xname with value ab gives xname like '%ab%' with a trailing space. A
        // blank value or filterid gives "", meaning no condition.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(filterid)) return "";
        // escape single quotes so typed text stays inside the SQL literal
        return filterid + " like '%" + value.replace("'", "''") + "%' ";
    }
}
