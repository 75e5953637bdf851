/*
 * A filter choice for picking up to three products from a searchable product tree. onSelect opens
 * ProductTreeStructureActivity in multi-select mode with the current picks. It replaces those
 * picks with the map the screen returns and stores the summary option as the filter value. It then
 * passes that option to the callback. clearValue empties the picks so the next selection starts
 * fresh.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.model.TreeStructureListItem;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.treestructure.ProductTreeStructureActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;
import net.quarora.crm.ui.treestructure.TreeStructureActivity;

/**
 * 产品多选
 * 
 * 
 */
public class FilterPruductMultiSelectModel extends AbsFilterSelectModel {

	public static final int Type_EntityProduct = 28;
	/**
	 * Current picks, keyed as the tree screen returns them; insertion order keeps ids and labels
	 * aligned.
	 */
	private Map<String, TreeStructureListItem> selected = new LinkedHashMap<String, TreeStructureListItem>();

	public FilterPruductMultiSelectModel(String filterid, String label) {
		super(filterid, label);
	}

	public FilterPruductMultiSelectModel(FieldFilterDesModel fieldfilter) {
		super(fieldfilter);
	}

	@Override
	public void onSelect(Context _context, final AbsFilterModel.SelectCallback callback) {
		// Any other context type makes onSelect return without calling back.
		if (!(_context instanceof BasicSherlockActivity)) {
			return;
		}
		final QuaroraBasicActivity context = (QuaroraBasicActivity) _context;
		Intent intent = new Intent(context, ProductTreeStructureActivity.class);
		intent.putExtra(TreeStructureActivity.FIELDNAME, label);
		// The screen is opened with search disabled but the search icon shown.
		intent.putExtra(TreeStructureActivity.SEARCHENABLE, false);
		intent.putExtra(TreeStructureActivity.SEARCHICONVISIBLE, true);
		intent.putExtra(TreeStructureActivity.ISMULTI, true);
		// Multi-select is turned on with a limit of 3 picks.
		intent.putExtra(TreeStructureActivity.Tag_Limit, 3);
		// The current picks are sent so the tree can show them as selected.
		intent.putExtra(TreeStructureActivity.Tag_Selected, new SerializableParams(selected));
		context.startActivityForListener(intent, new OnActivityResultListener() {
			@Override
			public void onResult(Intent data) {
				SerializableParams serializable = (SerializableParams) data.getSerializableExtra(TreeStructureActivity.Tag_Selected);
				Map<String, TreeStructureListItem> selected = (Map<String, TreeStructureListItem>) serializable.get();
				// The returned map replaces the old picks rather than merging with them.
				FilterPruductMultiSelectModel.this.selected.clear();
				FilterPruductMultiSelectModel.this.selected.putAll(selected);
				String text = "", value = "";
				List<String> ids = new ArrayList<String>();
				List<String> labels = new ArrayList<String>();
				for (TreeStructureListItem m : FilterPruductMultiSelectModel.this.selected.values()) {
					ids.add(m.getNodeId());
					labels.add(m.getNodeName());
				}
				// No picks give empty text and value, which clears the filter.
				if (selected.size() == 0) {

				} else {
					// Even one pick uses the count format: node "Phone" gives "Phone等1个选项", with
					// the node ids comma-joined as the value.
					text = String.format("%s等%d个选项", labels.get(0), selected.size());
					value = TextUtils.join(",", ids);
				}
				FilterOptionModel model = new FilterOptionModel(text, value);
				// The option is stored as the filter value before the callback sees it.
				setValue(model);
				if (selected != null && callback != null) {
					callback.onResult(model);
				}
			}
		});

	}
	
	@Override
	public void clearValue() {
		super.clearValue();
		// Emptying the picks keeps the next tree screen from preselecting them.
		selected.clear();
	}
}
