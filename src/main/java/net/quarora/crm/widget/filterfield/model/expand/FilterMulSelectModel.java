/*
 * A filter choice for picking several options. The option list is built once, at construction,
 * from the descriptor's data source: either recent weeks or local data-dictionary entries.
 * onSelect sends both the options and the current picks to FilterMultiSelectActivity. It replaces
 * the picks with the returned map and summarises them as one FilterOptionModel. setValue does the
 * reverse: it turns a stored comma-separated id string back into display text by looking each id
 * up in the options. clearValue empties the picks but keeps the options.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityDataDicDALEx;
import net.quarora.crm.data.dalex.basedata.EntityYearWeekDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.filter.FilterMultiSelectActivity;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterMulSelectModel extends AbsFilterSelectModel {

	public static final int Type_MultiSelect = 4;
	/**
	 * All offered options, keyed by option value; insertion order is the display order.
	 */
	Map<String, FilterOptionModel> models = new LinkedHashMap<String, FilterOptionModel>();
	/**
	 * Current picks, keyed the same way as models.
	 */
	Map<String, FilterOptionModel> selected = new LinkedHashMap<String, FilterOptionModel>();

	public FilterMulSelectModel(String filterid, String label) {
		super(filterid, label);
	}
	
	public FilterMulSelectModel(FieldFilterDesModel data) {
		super(data);
		// The string constructor skips this step, so models stays empty and setValue finds no
		// texts.
		setOptions(data.getViewconfig().getDatasource());
	}

	@Override
	public void onSelect(Context _context, final AbsFilterModel.SelectCallback callback) {
		Intent intent = new Intent(_context, FilterMultiSelectActivity.class);
		intent.putExtra(FilterMultiSelectActivity.Title, getLabel());
		// Both maps are wrapped in SerializableParams so they can travel as intent extras.
		intent.putExtra(FilterMultiSelectActivity.Options, new SerializableParams(models));
		intent.putExtra(FilterMultiSelectActivity.Selected, new SerializableParams(selected));
		intent.putExtra(FilterMultiSelectActivity.Fieldname, getLabel());
		BasicSherlockActivity context = (BasicSherlockActivity) _context;
		context.startActivityForListener(intent, new OnActivityResultListener() {

			@Override
			public void onResult(Intent data) {
				SerializableParams serial = (SerializableParams) data.getSerializableExtra(FilterMultiSelectActivity.Selected);
				Map<String, FilterOptionModel> selected = (Map<String, FilterOptionModel>) serial.get();
				// The returned map replaces the old picks instead of merging with them.
				FilterMulSelectModel.this.selected.clear();
				FilterMulSelectModel.this.selected.putAll(selected);
				String text = "", value = "";
				List<String> ids = new ArrayList<String>();
				List<String> labels = new ArrayList<String>();
				for (FilterOptionModel m : FilterMulSelectModel.this.selected.values())
				{
					ids.add(m.getValue());
					labels.add(m.getText());
				}
				// One pick gives its own text and value. No picks give empty strings. Several
				// picks give the first label plus a count, so "A","B","C" with ids 1,2,3 give
				// "A等3个选项" and value "1,2,3".
				if (FilterMulSelectModel.this.selected.size() == 1) {
					text = labels.get(0);
					value = ids.get(0);
				} else if (FilterMulSelectModel.this.selected.size() == 0) {
				} else {
					text = String.format("%s等%d个选项", labels.get(0), FilterMulSelectModel.this.selected.size());
					value = TextUtils.join(",", ids);
				}
				FilterOptionModel model = new FilterOptionModel(text, value);
				if (FilterMulSelectModel.this.selected != null && callback != null) {
					callback.onResult(model);
				}
			}
		});
	}

	private void setOptions(ViewConfigModel.FieldDataSource datasource) {
		models.clear();
		if (datasource == null) return;
		// Week options are keyed by the week start as "yyyy-MM-dd", with the label showing start 至
		// end.
		if (ViewConfigModel.FieldDataSource.SourceKey_WeekInfo.equals(datasource.getSourceKey())) {
			for (EntityYearWeekDALEx data : EntityYearWeekDALEx.get().queryRecentlyWeeks()) {
				String weekstart = CoreTimeUtils.getDateFormate(data.getWeekstart(),"yyyy-MM-dd");
				String label = weekstart + " 至 " +  CoreTimeUtils.getDateFormate(data.getWeekend(), "yyyy-MM-dd");
				models.put(weekstart, new FilterOptionModel(label, weekstart));
			}
		} else {
			String type = datasource.getType();
			String sourceid = datasource.getSourceId();
			// The source id must parse as an integer, or Integer.valueOf throws
			// NumberFormatException; any other type leaves models empty.
			if (ViewConfigModel.FieldDataSource.Type_Local.equals(type)) {
				for (EntityDataDicDALEx data : EntityDataDicDALEx.get().queryByTypeId(Integer.valueOf(sourceid))) {
					// Dictionary entries use their data id as both key and option value, and their
					// data value as text.
					models.put(String.valueOf(data.getDataid()), new FilterOptionModel(data.getDataval(), String.valueOf(data.getDataid())));
				}
			} 

		}
	}
	
	
	@Override
	public void setValue(String value) {
		super.setValue(value);
		// After the base class stores the value, an empty string leaves the text unchanged.
		if (TextUtils.isEmpty(value)) return;
		String[] values = TextUtils.split(value, ",");
		List<String> texts = new ArrayList<String>();
		// Each id must be a key in models, since its text is read straight from the lookup.
		for (String v : values)
			texts.add(models.get(v).getText());
		// For example, "3,5" with texts "Hot","Warm" gives "Hot等2个选项", matching the summary
		// onSelect builds.
		if (texts.size() == 1) {
			setTextValue(texts.get(0));
		} else if (texts.size() == 0) {
			setTextValue("");
		} else {
			setTextValue(String.format("%s等%d个选项", texts.get(0), texts.size()));
		}
	}
	
	
	
	@Override
	public void clearValue() {
		super.clearValue();
		// Only the picks are cleared; the option list built at construction stays.
		selected.clear();
	}
}
