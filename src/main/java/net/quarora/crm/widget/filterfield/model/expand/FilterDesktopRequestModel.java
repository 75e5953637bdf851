/*
 * A filter choice that picks one entity from a list screen. onSelect acts only when the
 * descriptor's data source key equals SOURCETYPE_ENTTIYLIST. In that case it opens
 * DesktopEntityListActivity titled with the filter label. It then reports the chosen list item to
 * the callback as a FilterOptionModel.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.desktop.DesktopEntityListActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterDesktopRequestModel extends AbsFilterSelectModel {

	public static final int Type_DesktopRequest = 100001;

	public static final String SOURCETYPE_ENTTIYLIST = "desktop_entitylist";

	private String sourceKey;

	public FilterDesktopRequestModel(String filterid, String label) {
		super(filterid, label);
	}

	public FilterDesktopRequestModel(FieldFilterDesModel fieldfilter) {
		super(fieldfilter);
		// Only this constructor sets sourceKey.
		this.sourceKey = fieldfilter.getViewconfig().getDatasource().getSourceKey();
	}

	@Override
	public void onSelect(Context _context, final AbsFilterModel.SelectCallback callback) {
		// Any other context type makes onSelect return without calling back.
		if (!(_context instanceof BasicSherlockActivity))
			return;
		// Any other source key leaves the call as a no-op.
		if (sourceKey.equals(SOURCETYPE_ENTTIYLIST)) {
			final QuaroraBasicActivity context = (QuaroraBasicActivity) _context;
			final Intent intent = new Intent(context, DesktopEntityListActivity.class);
			intent.putExtra(DesktopEntityListActivity.TAG_TITLE, getLabel());
			context.startActivityForListener(intent, new OnActivityResultListener() {
				@Override
				public void onResult(Intent data) {
					CustomizeListItem listitem = (CustomizeListItem) data.getSerializableExtra(DesktopEntityListActivity.ACTIVITYRESULT_DATA);
					// The option text comes from the item's "key1" entry and the option value is
					// the item id.
					callback.onResult(new FilterOptionModel(listitem.getValue().get("key1"), listitem.getItemId()));
				}
			});
		}
	}
}
