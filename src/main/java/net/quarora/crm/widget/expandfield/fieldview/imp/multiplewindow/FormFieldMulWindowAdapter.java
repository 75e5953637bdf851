/*
 * Binds each CustomizeListItem to one text row showing the "name" entry of the item's value map.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp.multiplewindow;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;

public class FormFieldMulWindowAdapter extends BaseQuickAdapter<CustomizeListItem, BaseViewHolder> {

    public FormFieldMulWindowAdapter(int layoutResId, @Nullable List<CustomizeListItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CustomizeListItem item) {

        // If the map has no "name" key, this is null, and the TextView shows empty text.
        final String name = item.getValue().get("name");

        TextView textView = helper.getView(R.id.id_tv);
        textView.setText(name);
    }
}
