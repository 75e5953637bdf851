/*
 * Numeric range filter. onSelect launches FilterRangeDecimalActivity with the label, the field,
 * the two length limits and any previously chosen FilterRangeOptionModel. The returned range is
 * kept in selected, stored through setValue and forwarded to the callback. toSql reads the
 * comma-separated value and emits either an equality or a BETWEEN condition, rewriting each number
 * through BigDecimal.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarora.widgetlib.common.OnActivityResultListener;

import java.math.BigDecimal;

import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.filter.FilterRangeDecimalActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterRangeOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterDecimalModel extends AbsFilterSelectModel {

    public static final int Type_TextDecimal = 7;
    /**
     * Sent to the picker as Tag_MaxLength and Tag_MaxEndLength; the setters only take effect if
     * called before onSelect.
     */
    private int maxLength = 20;
    private int maxendlength = 5;

    /**
     * Last range chosen; it is sent as Tag_Selected on the next onSelect and cleared by
     * clearValue.
     */
    private FilterRangeOptionModel selected;
    public FilterDecimalModel(String filterid, String label) {
        super(filterid, label);
    }

    public FilterDecimalModel(FieldFilterDesModel fieldFilterDesModel) {
        super(fieldFilterDesModel);
    }

    @Override
    public void onSelect(Context context, final SelectCallback callback) {
        Intent intent = new Intent(context, FilterRangeDecimalActivity.class);
        intent.putExtra(FilterRangeDecimalActivity.Tag_Title, label);
        intent.putExtra(FilterRangeDecimalActivity.Tag_Label, label);
        intent.putExtra(FilterRangeDecimalActivity.Tag_Field, filterid);
        intent.putExtra(FilterRangeDecimalActivity.Tag_MaxLength, maxLength);
        intent.putExtra(FilterRangeDecimalActivity.Tag_MaxEndLength, maxendlength);
        if (selected != null) {
            intent.putExtra(FilterRangeDecimalActivity.Tag_Selected, selected);
        }
        ((BasicSherlockActivity)context).startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // The field and setValue take the extra before the null check, and only the
                // callback call depends on it being non-null.
                selected = (FilterRangeOptionModel) data.getSerializableExtra(FilterRangeDecimalActivity.Tag_Selected);
                setValue(selected);
                if(selected!=null&&callback!=null){
                    callback.onResult(selected);
                }
            }
        });
    }
    public void setMaxLength(int maxLength){
        this.maxLength = maxLength;
    }

    public void setMaxEndLength(int maxEndLength){
        this.maxendlength = maxEndLength;
    }

    @Override
    public String toSql() {
        if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(filterid)) {

            try {
                String[] values = value.split(",");
                // A single number gives equality: "5" becomes "col = 5".
                if(values.length==1){
                    return  filterid+" = " + toNumber(values[0]);
                }
                // Equal ends also collapse to equality; otherwise "1,10" becomes "col between 1
                // and 10".
                if(values[0].equals(values[1])){
                    return  filterid+" = " +toNumber(values[0]);
                }
                return filterid+" between "+toNumber(values[0])+" and "+toNumber(values[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Trims, then re-renders through toPlainString without exponent notation, so " 1E+3" becomes
     * "1000"; the output holds only digits, a sign and a point.
     */
    private static String toNumber(String s) {
        return new BigDecimal(s.trim()).toPlainString();
    }

    @Override
    public void clearValue() {
        super.clearValue();
        selected = null;
    }
}
