package net.quarora.crm.widget.filterfield.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.io.Serializable;

import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

/**
 * One filter (or sort) condition of a list: the field it filters (filterid), its label, and the
 * chosen value with the text shown for it. A list request sends filterid -> value for every
 * condition that has a value; an empty value means "not filtered".
 */
public abstract class AbsFilterModel implements Serializable {

    /** Text conditions are typed in; Select conditions open a picker through onSelect. */
    public enum InputMode {
        Select, Text
    }

    /** Receives the option picked in onSelect. */
    public interface SelectCallback {
        void onResult(FilterOptionModel option);
    }

    protected String filterid;
    protected String label;
    protected String value = "";
    protected String textValue = "";
    private InputMode inputMode = InputMode.Select;

    public AbsFilterModel(String filterid, String label) {
        this.filterid = filterid;
        this.label = label;
    }

    public AbsFilterModel(FieldFilterDesModel desModel) {
        this(desModel.getFieldname(), desModel.getFieldlabel());
    }

    /** Opens the picker of this condition; a typed condition has none. */
    public void onSelect(Context context, SelectCallback callback) {
    }

    /**
     * The condition as SQL for the local store; "" when no value is chosen. The plain rule is an
     * exact match, "a,b" matching either value.
     */
    public String toSql() {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(filterid)) return "";
        String[] values = value.split(",");
        if (values.length == 1) return filterid + " = " + DatabaseUtils.sqlEscapeString(value);
        StringBuilder in = new StringBuilder();
        for (String v : values) {
            if (in.length() > 0) in.append(",");
            in.append(DatabaseUtils.sqlEscapeString(v));
        }
        return filterid + " in (" + in + ")";
    }

    public boolean hasValue() {
        return !TextUtils.isEmpty(value);
    }

    public String getFilterId() {
        return filterid;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    /** Sets the value; the shown text is the value itself unless a subclass looks it up. */
    public void setValue(String value) {
        this.value = value == null ? "" : value;
        this.textValue = this.value;
    }

    public void setValue(FilterOptionModel option) {
        this.value = option == null || option.getValue() == null ? "" : option.getValue();
        this.textValue = option == null || option.getText() == null ? "" : option.getText();
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public void clearValue() {
        value = "";
        textValue = "";
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    public void setInputMode(InputMode inputMode) {
        this.inputMode = inputMode;
    }
}
