/*
 * Adapter for the field's option grid that draws each item's text with a radio button and tracks
 * the choice through each item's own select flag. Radio clicks are reported as child clicks to the
 * owning field, which calls setSelect and then resolves the choice.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp.multilineselect;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class MultiLineSingleSelectAdapter extends BaseQuickAdapter<SingleOptionItem, BaseViewHolder> {


    public MultiLineSingleSelectAdapter(@Nullable List<SingleOptionItem> data) {
        super(R.layout.item_line_select, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SingleOptionItem item) {
        TextView textView = helper.getView(R.id.id_tv_select);
        textView.setText(item.getText());
        AppCompatRadioButton imageView = helper.getView(R.id.id_cb_select);
        // Registers the radio as a child click source so the field's OnItemChildClickListener gets
        // the position.
        helper.addOnClickListener(R.id.id_cb_select);

        // The checked state is reset on each bind because recycled rows keep their previous state.
        if (item.isSelect()) {
            imageView.setChecked(true);
        } else {
            imageView.setChecked(false);
        }
    }

    public SingleOptionItem getSelect() {
        for (SingleOptionItem item : getData()) {
            // Returns the first flagged item, or null when none is selected.
            if (item.isSelect()) {
                return item;
            }
        }
        return null;
    }


    public void setSelect(int p) {
        for (SingleOptionItem item : getData()) {
            // Clears every flag first so at most one item stays selected; an out-of-range position
            // throws after the clear.
            item.setSelect(false);
        }
        getData().get(p).setSelect(true);
        notifyDataSetChanged();
    }

    public void setNoSelect() {
        for (SingleOptionItem item : getData()) {
            item.setSelect(false);
        }
        notifyDataSetChanged();
    }


}
