/*
 * Binds each notice model to one row of the notice list layout. The row shows the title, summary,
 * sender, formatted creation time and an optional head image, and its text colour marks the notice
 * as read or unread. Tapping a row marks an unread model as read in memory, rebinds the list so
 * the colour changes, and opens the notice detail screen. Read state lives only on the model
 * objects held in the adapter's list, so every rebind picks it up.
 */
package net.quarora.crm.ui.adapter.notice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.model.NoticeListModel;
import net.quarora.crm.ui.NoticeInfoActivity;

public class NoticeListAdapter extends BaseRecyclerViewAdapter<NoticeListModel> {

    public NoticeListAdapter(Context context, List<NoticeListModel> objectItems) {
        super(context, R.layout.item_notice_list, objectItems);
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, final NoticeListModel item, int position) {
        final TextView item_notice_title = (TextView) holder.getView(R.id.item_notice_title);
        final TextView item_notice_depict = (TextView) holder.getView(R.id.item_notice_depict);
        TextView item_notice_date = (TextView) holder.getView(R.id.item_notice_date);
        TextView item_notice_sender = (TextView) holder.getView(R.id.item_notice_sender);
        ImageView item_notice_img = (ImageView) holder.getView(R.id.item_notice_img);

        // A new listener is set on every bind, and it captures the final item, so a recycled row
        // always acts on the model it currently shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a readflag of 0 is flipped and redrawn. Tapping a notice that is already
                // read skips the full-list rebind that notifyDataSetChanged would cause.
                if (item.getReadflag() == 0){

                    item.setReadflag(1);
                    notifyDataSetChanged();
                }
                // by id: the model was just marked read above, so the detail screen would not report the reading
                NoticeInfoActivity.startNoticeInfoActivity(mContext, item.getNoticeid(), item.getRecversion());
            }
        });
        item_notice_title.setText(item.getNoticetitle());
        item_notice_depict.setText(item.getHeadremark());
        item_notice_sender.setText(item.getCreator());
        item_notice_date.setText(CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm", item.getReccreated()));
        // Any readflag other than 1 gets the unread colour. Both branches set a colour because a
        // recycled holder keeps the colour from its earlier item.
        if (item.getReadflag() == 1){
            item_notice_title.setTextColor(mContext.getResources().getColor(R.color.gray_font_3));
            item_notice_depict.setTextColor(mContext.getResources().getColor(R.color.gray_font_3));
        } else {
            item_notice_title.setTextColor(mContext.getResources().getColor(R.color.gray_font_2));
            item_notice_depict.setTextColor(mContext.getResources().getColor(R.color.gray_font_2));
        }

        // A null or empty head image id hides the image. Any other value is appended as the file
        // id query parameter of the fixed file-service URL. VISIBLE is set again because a
        // recycled holder may have been GONE.
        if (TextUtils.isEmpty(item.getHeadimg())){
            item_notice_img.setVisibility(View.GONE);
        }else {
            item_notice_img.setVisibility(View.VISIBLE);
            QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid="+item.getHeadimg(), item_notice_img);
        }
    }
}
