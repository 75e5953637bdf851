/*
 * Date-range filter. onSelect opens FilterDateSelectActivity with the current text, value and
 * originalvalue. It stores the returned option through setValue and forwards it to the callback.
 * toSql turns the stored "start,end" value into a SQLite date() condition on the filterid column.
 * clearValue also resets originalvalue, the one piece of state this subclass adds.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.quarora.widgetlib.common.OnActivityResultListener;

import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.filter.FilterDateSelectActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;
import net.quarora.crm.ui.filter.FilterDateTimeSelectActivity;

public class FilterDateModel extends AbsFilterSelectModel {

    public static final int Type_Date = 8;

    /**
     * Third field of the last selected option; it is sent back to the picker on the next onSelect
     * and reset by clearValue.
     */
    private String originalvalue = "";
    public FilterDateModel(String filterid, String label) {
        super(filterid, label);
    }

    public FilterDateModel(FieldFilterDesModel fieldFilterDesModel) {
        super(fieldFilterDesModel);
    }

    @Override
    public void onSelect(Context context, final SelectCallback callback) {
        BasicSherlockActivity activity = (BasicSherlockActivity) context;
        Intent intent = new Intent(context, FilterDateSelectActivity.class);
        // The keys come from FilterDateTimeSelectActivity even though FilterDateSelectActivity is
        // launched, and the result is read back under the same Tag_Selected key.
        intent.putExtra(FilterDateTimeSelectActivity.Tag_Title, label);
        intent.putExtra(FilterDateTimeSelectActivity.Tag_Fieldname, filterid);
        intent.putExtra(FilterDateTimeSelectActivity.Tag_Selected, new FilterOptionModel(textValue, value,originalvalue));
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                FilterOptionModel option = (FilterOptionModel) data.getSerializableExtra(FilterDateTimeSelectActivity.Tag_Selected);
                // A null option leaves the stored value untouched, and without a callback the
                // option is not stored either.
                if(option!=null&&callback!=null){
                    setValue(option);
                    callback.onResult(option);
                }
            }
        });
    }

    @Override
    public String toSql() {
        try {
            if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(filterid)) {

                // The value must hold a comma. "a,a" gives " date(col) = date('a')", while "a,b"
                // gives a closed range from a to b, with each literal quoted by sqlEscapeString.
                String[] values = value.split(",");
                if(values[0].equals(values[1])){
                    return " date("+filterid+") = date("+DatabaseUtils.sqlEscapeString(values[0])+")";
                }
                return " date(" + filterid + ") >= date(" + DatabaseUtils.sqlEscapeString(values[0]) + ") and date(" + filterid + ") <= date(" + DatabaseUtils.sqlEscapeString(values[1]) + ")";

            }
        }catch (Exception e){
            // Any failure, such as a value without a comma making values[1] throw, ends in the
            // empty string, meaning no condition.
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void clearValue() {
        super.clearValue();
        originalvalue = "";
    }

    @Override
    public void setValue(FilterOptionModel value) {
        // Replaces the base setter so that originalvalue is kept from the option along with value
        // and text.
        this.value = value.getValue();
        this.textValue = value.getText();
        this.originalvalue = value.getOriginalvalue();
    }
}
