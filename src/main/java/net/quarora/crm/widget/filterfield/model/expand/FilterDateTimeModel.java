/*
 * Date-time range filter. onSelect opens FilterDateTimeSelectActivity with the current text and
 * value, stores the returned option through setValue and forwards it to the callback. toSql turns
 * the stored "start,end" value into a SQLite datetime() equality or closed range on the filterid
 * column. begin and end are exposed through getters, but within this class only clearValue assigns
 * them, setting both to empty strings.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.quarora.widgetlib.common.OnActivityResultListener;

import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.filter.FilterDateTimeSelectActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterDateTimeModel extends AbsFilterSelectModel {

    public static final int Type_DateTime = 9;

    /**
     * Protected so subclasses can use them; here they stay null until clearValue runs.
     */
    protected String begin;
    protected String end;
    public FilterDateTimeModel(FieldFilterDesModel fieldFilterDesModel) {
        super(fieldFilterDesModel);
    }

    public FilterDateTimeModel(String filterid, String label) {
        super(filterid, label);
    }

    @Override
    public void onSelect(Context context, final SelectCallback callback) {
        BasicSherlockActivity activity = (BasicSherlockActivity) context;
        Intent intent = new Intent(context, FilterDateTimeSelectActivity.class);
        intent.putExtra(FilterDateTimeSelectActivity.Tag_Title, label);
        intent.putExtra(FilterDateTimeSelectActivity.Tag_Fieldname, filterid);
        // Only text and value are sent, unlike the date model, which also sends originalvalue.
        intent.putExtra(FilterDateTimeSelectActivity.Tag_Selected, new FilterOptionModel(textValue, value));
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                FilterOptionModel option = (FilterOptionModel) data.getSerializableExtra(FilterDateTimeSelectActivity.Tag_Selected);
                // The option is stored and forwarded only when both the result option and the
                // callback are present.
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

                // "x,x" gives " datetime(col) = datetime('x')" and "x,y" gives col between x and y
                // inclusive, with the literals quoted by sqlEscapeString.
                String[] values = value.split(",");
                if(values[0].equals(values[1])){
                    return " datetime("+filterid+") = datetime("+DatabaseUtils.sqlEscapeString(values[0])+")";
                }
                return " datetime(" + filterid + ") >= datetime(" + DatabaseUtils.sqlEscapeString(values[0]) + ") and datetime(" + filterid + ") <= datetime(" + DatabaseUtils.sqlEscapeString(values[1]) + ")";

            }
        }catch (Exception e){
            // A value with no comma throws on values[1] and lands here, so the method returns the
            // empty string.
            e.printStackTrace();
        }
        return "";
    }

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }


    @Override
    public void clearValue() {
        super.clearValue();
        begin = "";
        end = "";
    }

    @Override
    public void setValue(FilterOptionModel value) {
        // Assigns value and text directly from the option; begin and end are left unchanged.
        this.value = value.getValue();
        this.textValue = value.getText();
    }

}
