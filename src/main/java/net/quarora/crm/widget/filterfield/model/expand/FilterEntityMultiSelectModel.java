/*
 * A filter choice for picking several entities from the data source named by the descriptor's
 * source id. onSelect sends the current picks to EntityMultiSelectActivity so the screen can show
 * them. It then replaces those picks with the map the screen returns. The picks become one
 * FilterOptionModel whose text is the comma-joined names and whose value is the comma-joined keys.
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

import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.expandfield.EntityMultiSelectActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterEntityMultiSelectModel extends AbsFilterSelectModel {

	public static final int Type_EntitySelect = 18;

	/**
	 * Current picks, keyed as the screen returns them; insertion order keeps names and keys joined
	 * in matching order.
	 */
	private Map<String, CustomizeListItem> selecteds = new LinkedHashMap<String, CustomizeListItem>();
	private String sourceId;

	public FilterEntityMultiSelectModel(String filterid, String label) {
		super(filterid, label);
	}

	public FilterEntityMultiSelectModel(FieldFilterDesModel data) {
		super(data);
		// Only this constructor sets sourceId.
		this.sourceId = data.getViewconfig().getDatasource().getSourceId();
	}

	@Override
	public void onSelect(Context _context, final AbsFilterModel.SelectCallback callback) {
		if (!(_context instanceof BasicSherlockActivity))
			return;
		BasicSherlockActivity context = (BasicSherlockActivity) _context;
		Intent intent = new Intent(context, EntityMultiSelectActivity.class);
		intent.putExtra(EntityMultiSelectActivity.TAG_TITLE, getLabel());
		// The current picks are wrapped in SerializableParams so the map can travel as an intent
		// extra.
		intent.putExtra(EntityMultiSelectActivity.Tag_Selected, new SerializableParams(selecteds));
		intent.putExtra(EntityMultiSelectActivity.TAG_SOURCEID, sourceId);
		context.startActivityForListener(intent, new OnActivityResultListener() {

			@Override
			public void onResult(Intent data) {
				SerializableParams serializable = (SerializableParams) data.getSerializableExtra(EntityMultiSelectActivity.ACTIVITYRESULT_DATA);
				Map<String, CustomizeListItem> selected = (Map<String, CustomizeListItem>) serializable.get();
				List<String> values = new ArrayList<String>();
				// The returned map replaces the old picks instead of merging with them, so entries
				// the user removed are dropped.
				selecteds.clear();
				selecteds.putAll(selected);
				for (Map.Entry<String, CustomizeListItem> entry : selected.entrySet()) {
					// Each pick's display text is its "name" entry.
					values.add(entry.getValue().getValue().get("name"));
				}
				FilterOptionModel model = null;
				// An empty selection yields empty text and value, which clears the filter.
				if (selecteds.size() == 0)
					model = new FilterOptionModel("", "");
				else {
					// For example, keys "a","b" with names "X","Y" give text "X,Y" and value
					// "a,b".
					model = new FilterOptionModel(TextUtils.join(",", values), TextUtils.join(",", selecteds.keySet()));
				}

				callback.onResult(model);
			}
		});

	}
}
