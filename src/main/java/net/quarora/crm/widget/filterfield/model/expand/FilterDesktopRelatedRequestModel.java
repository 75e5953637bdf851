/*
 * A filter choice that picks a related entity from a list screen. onSelect acts only when the data
 * source key from the field descriptor equals SOURCETYPE_RELATEDENTTIYLIST. In that case it opens
 * DesktopRelatedEntityListActivity with the filter label and the control value. The control value
 * is whatever setControlValue last stored, or null if it was never called. The list item the
 * screen returns is turned into a FilterOptionModel and handed to the callback.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.desktop.DesktopRelatedEntityListActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

/**
 * 相关联Id
 * 
 */
public class FilterDesktopRelatedRequestModel extends AbsFilterSelectModel {

	public static final int Type_DesktopRelatedRequest = 100002;

	public static final String SOURCETYPE_RELATEDENTTIYLIST = "desktop_relatedentitylist";

	private String sourceKey;
	private String controlValue;
	private String relatedFieldId; //相关联Id

	public FilterDesktopRelatedRequestModel(String filterid, String label) {
		super(filterid, label);
	}

	public FilterDesktopRelatedRequestModel(FieldFilterDesModel fieldfilter) {
		super(fieldfilter);
		// Both the source key and the related field id are read from the descriptor's view config;
		// the two-string constructor sets neither.
		this.sourceKey = fieldfilter.getViewconfig().getDatasource().getSourceKey();
		this.relatedFieldId = fieldfilter.getViewconfig().getControlField();
	}

	@Override
	public void onSelect(Context _context, final AbsFilterModel.SelectCallback callback) {
		// Returns quietly for any other context type, so the callback never fires.
		if (!(_context instanceof BasicSherlockActivity))
			return;
		// Any other source key makes onSelect do nothing.
		if (sourceKey.equals(SOURCETYPE_RELATEDENTTIYLIST)) {
			final QuaroraBasicActivity context = (QuaroraBasicActivity) _context;
			final Intent intent = new Intent(context, DesktopRelatedEntityListActivity.class);
			// The control value is passed as stored at the time of the call, so it must be set
			// before the screen opens.
			intent.putExtra(DesktopRelatedEntityListActivity.TAG_CONTROLVALUE, controlValue);
			intent.putExtra(DesktopRelatedEntityListActivity.TAG_TITLE, getLabel());
			context.startActivityForListener(intent, new OnActivityResultListener() {
				@Override
				public void onResult(Intent data) {
					CustomizeListItem listitem = (CustomizeListItem) data.getSerializableExtra(DesktopRelatedEntityListActivity.ACTIVITYRESULT_DATA);
					// The option text is the item's "key1" entry and its value is the item id.
					callback.onResult(new FilterOptionModel(listitem.getValue().get("key1"), listitem.getItemId()));
				}
			});
		}
	}

	public void setControlValue(String controlValue) {
		this.controlValue = controlValue;
	}

	public String getControlValue() {
		return this.controlValue;
	}

	/**
	 * Only the descriptor constructor fills this field.
	 */
	public String getRelatedFieldId() {
		return relatedFieldId;
	}
}
