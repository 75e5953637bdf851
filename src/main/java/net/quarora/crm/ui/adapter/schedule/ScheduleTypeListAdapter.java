/*
 * Renders a list of options, each with an optional color swatch, its name, and a check mark when
 * its id appears in the selectedOptions list given by the caller. Taps are only forwarded to the
 * base adapter's onClickListener with the item and its position. Selection is never changed here,
 * so the caller must update its list and rebind rows for the check marks to move.
 */
package net.quarora.crm.ui.adapter.schedule;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.schedule.model.OptionItemModel;

public class ScheduleTypeListAdapter extends BaseRecyclerViewAdapter<OptionItemModel> {

    /**
     * Kept as the caller's own list, so changes the caller makes to it show on the next rebind.
     */
    private List<OptionItemModel> selectedOptions;

    public ScheduleTypeListAdapter(Context context, int layoutId, List<OptionItemModel> data, List<OptionItemModel> selectedOptions) {
        super(context, layoutId, data);
        this.selectedOptions = selectedOptions;
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, OptionItemModel optionItemModel, final int position) {
        TextView typecolor = (TextView) holder.getConvertView().findViewById(R.id.typecolor);
        TextView typename = (TextView) holder.getConvertView().findViewById(R.id.typename);
        ImageView image_selected = (ImageView) holder.getConvertView().findViewById(R.id.image_selected);
        View bottomline = holder.getConvertView().findViewById(R.id.bottomline);
        // A colorid of 0 means no color, and the swatch is hidden. Otherwise a mutated copy of its
        // background is tinted so that other rows keep their own colors.
        if (optionItemModel.getColorid() != 0) {
            typecolor.setVisibility(View.VISIBLE);
            GradientDrawable myGrad = (GradientDrawable) typecolor.getBackground().mutate();
            myGrad.setColor(mContext.getResources().getColor(optionItemModel.getColorid()));
        } else {
            typecolor.setVisibility(View.GONE);
        }
        typename.setText(optionItemModel.getOption());
        if(isItemSelected(optionItemModel)) {
            image_selected.setVisibility(View.VISIBLE);
        } else {
            image_selected.setVisibility(View.INVISIBLE);
        }
        // The divider is hidden only on the last row.
        if (position == mData.size() - 1) {
            bottomline.setVisibility(View.INVISIBLE);
        } else {
            bottomline.setVisibility(View.VISIBLE);
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // Uses the position captured at bind time to fetch the item from mData.
                    onClickListener.OnItemClick(mData.get(position), position);
                }
            }
        });
    }

    /**
     * Matches by id using equals rather than by object identity, so equal-id copies count as
     * selected. A null item is never selected.
     */
    private boolean isItemSelected(OptionItemModel item) {
        if(item != null) {
            for(OptionItemModel itemModel : selectedOptions) {
                if(itemModel.getId().equals(item.getId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
