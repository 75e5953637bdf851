/*
 * Fills each row of the given layout by putting the item's content into its id_tv TextView. type
 * is not shown.
 */
package net.quarora.crm.widget.dialog.select;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.quarora.crm.R;

public class SelectWindowAdapter extends BaseQuickAdapter<SelectWindow.ItemBean, BaseViewHolder> {

    public SelectWindowAdapter(int layoutResId, @Nullable List<SelectWindow.ItemBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectWindow.ItemBean item) {
        // The row layout passed to the constructor must contain an id_tv TextView.
        TextView text = helper.getView(R.id.id_tv);
        text.setText(item.getContent());
    }
}
