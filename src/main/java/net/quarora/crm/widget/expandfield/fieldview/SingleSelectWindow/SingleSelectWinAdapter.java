/*
 * Adapter over SingleSelectEntivity rows whose bind step is empty, so each row shows only what the
 * caller's item layout holds.
 */
package net.quarora.crm.widget.expandfield.fieldview.SingleSelectWindow;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SingleSelectWinAdapter extends BaseQuickAdapter<SingleSelectEntivity,BaseViewHolder> {


    public SingleSelectWinAdapter(int layoutResId, @Nullable List<SingleSelectEntivity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SingleSelectEntivity item) {

    }
}
