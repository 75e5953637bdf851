/*
 * A numeric range filter. onSelect opens FilterRangeIntActivity with the label, field id, maximum
 * length and any earlier range. It stores the returned FilterRangeOptionModel both in selected and
 * as the filter value. toSql turns the stored comma-separated value into an equality or a between
 * clause on filterid. clearValue drops the stored range so the next selection starts blank.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import net.quarora.crm.ui.filter.FilterRangeIntActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterRangeOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterIntModel extends AbsFilterSelectModel {

	public static final int Type_TextInt = 6;
	/**
	 * Sent to the range screen as its maximum input length; defaults to 20.
	 */
	private int maxLength = 20;
	private FilterRangeOptionModel selected;

	public FilterIntModel(String filterid, String label) {
		super(filterid, label);
	}

	public FilterIntModel(FieldFilterDesModel data) {
		super(data);

	}

	@Override
	public void onSelect(Context _context, final AbsFilterModel.SelectCallback callback) {
		Intent intent = new Intent(_context, FilterRangeIntActivity.class);
		intent.putExtra(FilterRangeIntActivity.Tag_Title, label);
		intent.putExtra(FilterRangeIntActivity.Tag_Label, label);
		intent.putExtra(FilterRangeIntActivity.Tag_Field, filterid);
		intent.putExtra(FilterRangeIntActivity.Tag_MaxLength, maxLength);
		// The earlier range is sent only if one exists, so the screen can show it again.
		if (selected != null)
			intent.putExtra(FilterRangeIntActivity.Tag_Selected, selected);

		((QuaroraBasicActivity) _context).startActivityForListener(intent, new OnActivityResultListener() {

			@Override
			public void onResult(Intent data) {
				selected = (FilterRangeOptionModel) data.getSerializableExtra(FilterRangeIntActivity.Tag_Selected);
				// The returned range is stored even when null, so cancelling on the screen can
				// clear the value.
				setValue(selected);
				// The callback fires only for a non-null range and a non-null callback.
				if (selected != null && callback != null) {
					callback.onResult(selected);
				}
			}
		});
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public String toSql() {
		// An empty value or an empty field id yields no clause.
		if (TextUtils.isEmpty(this.value) || TextUtils.isEmpty(filterid))
			return "";
		String[] values = value.split(",");
		// For example, "7" gives "field = 7", "7,7" gives "field = 7" and "5,10" gives "field
		// between 5 and 10"; only the first two parts are read.
		if (values.length == 1)
			return filterid + " = " + value;
		if (values[0].equals(values[1]))
			return filterid + " = " + values[0];
		return filterid + " between " + values[0] + " and " + values[1];
	}

	@Override
	public void clearValue() {
		super.clearValue();
		// Dropping the range here stops the next onSelect from preselecting it.
		selected = null;
	}
}
