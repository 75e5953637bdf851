/*
 * Binds each SingleSelectEntivity row of the single-select window. The row's text goes into the
 * content view, and its selected flag picks the check image.
 */
package net.quarora.crm.widget.expandfield.fieldview.SingleSelectWindow;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.quarora.crm.R;

public class SingleSelectAdapter extends BaseQuickAdapter<SingleSelectEntivity,BaseViewHolder> {


    public SingleSelectAdapter(int layoutResId, @Nullable List<SingleSelectEntivity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SingleSelectEntivity item) {
        ImageView mImg = helper.getView(R.id.id_img_check);
        TextView mContent = helper.getView(R.id.id_content);
        mContent.setText(item.getContent());
        // Both branches set the background, so a recycled row never keeps the mark of the item it
        // showed before.
        if (item.isSelect()) {
            mImg.setBackgroundResource(R.drawable.img_check_new_press);
        } else {
            mImg.setBackgroundResource(R.drawable.bg_circle_gray);
        }
    }

}
