/*
 * Shows print templates as a single-choice list in which tapping a row selects it. The selection
 * lives in each model's isSelected flag, and select points to the chosen model.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.customize.PrintGetTemplateListEntity;

public class PrintModelSelectAdapter extends BaseRecyclerViewAdapter<PrintGetTemplateListEntity.PrintTemplateModel> {

    /**
     * Set from a model's isSelected flag during binding or from a click; it is null until one of
     * these happens.
     */
    private PrintGetTemplateListEntity.PrintTemplateModel select;

    public PrintModelSelectAdapter(Context context, List<PrintGetTemplateListEntity.PrintTemplateModel> datas) {
		super(context, R.layout.item_printmodel_select, datas);
	}

	@Override
	protected void convert(BaseRecyclerViewHolder holder, final PrintGetTemplateListEntity.PrintTemplateModel item, int position) {
		CheckBox cb = holder.getView(R.id.item_multichoice_cb);
		TextView modelName = holder.getView(R.id.item_customize_key1);

		modelName.setText(item.templatename);
        // The checkbox cannot take taps itself, so the row click is the only way to change the
        // choice.
        cb.setClickable(false);
		cb.setChecked(item.isSelected);
        // A model that is already flagged becomes the selection when it is bound.
        if(item.isSelected) select = item;

		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row that is already chosen does nothing; any other tap clears the
				// old flag, sets the new one and redraws all rows.
				if (!item.isSelected) {
                    if(select != null) {
                        select.isSelected = false;
                    }
                    item.isSelected = true;
                    select = item;
					notifyDataSetChanged();
				}
			}
		});
	}

    public PrintGetTemplateListEntity.PrintTemplateModel getSelected() {
        return select;
    }
}
