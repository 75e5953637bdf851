/*
 * Shows an email's related items in one list with three row kinds, chosen by each item's type: 0
 * for a mail entry, 1 for an attachment and 2 for a bulk-send record. bindView gets the type
 * through getItemMultiViewType and passes the row to the matching handler, which fills text from
 * the item's generic key fields. Mail and attachment rows report taps to a single
 * OnAttachItemClickListener; record rows set no click handler.
 */
package net.quarora.crm.ui.adapter.email;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.model.email.Email2AndFro;

public class Email2AndFroAdapter extends BaseRecyclerViewMultiTypeAdapter<Email2AndFro> {

    /**
     * Stays null until setOnAttachItemClickListener is called; every click checks for null, so
     * taps before then do nothing.
     */
    private OnAttachItemClickListener onAttachItemClickListener = null;

    public void setOnAttachItemClickListener(OnAttachItemClickListener onAttachItemClickListener) {
        this.onAttachItemClickListener = onAttachItemClickListener;
    }

    public Email2AndFroAdapter(Context mcontext, List<Email2AndFro> mdatas) {
        super(mcontext, mdatas);
        // These view type numbers must match the values Email2AndFro.getType returns, because
        // bindView has no case for any other type.
        addItemType(0, R.layout.item_email_2andfro_list);
        addItemType(1, R.layout.item_email_2andfro_attach);
        addItemType(2, R.layout.item_email_distribute_record);
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final Email2AndFro item, int position) {
        int type = getItemMultiViewType(position);
        switch (type) {
            case 0:
                handleMail(holder, item, position);
                break;
            case 1:
                handleAttachment(holder, item, position);
                break;
            case 2:
                handleRecord(holder,item,position);
                break;
        }
    }

    @Override
    protected int getItemMultiViewType(int position) {
        // The row kind comes straight from the data item, so an item's type decides both its
        // layout and its handler.
        return getItem(position).getType();
    }

    /**
     * 转发发件
     */
    private void handleMail(BaseRecyclerViewHolder holder, final Email2AndFro item, int position){
        TextView tv_name = (TextView) holder.getView(R.id.email_2andfro_name);
        TextView tv_time = (TextView) holder.getView(R.id.email_2andfro_time);
        // key1 holds the name, and key2 holds a time string that is shown unchanged.
        tv_name.setText(item.getKey1());
        tv_time.setText(item.getKey2());

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onAttachItemClickListener != null)
                    onAttachItemClickListener.onItemClick(item);
            }
        });
    }

    /**
     * 处理附件
     */
    private void handleAttachment(BaseRecyclerViewHolder holder, final Email2AndFro item, int position){
        TextView tv_name = (TextView) holder.getView(R.id.email_2andfro_name);
        TextView tv_filesize = (TextView) holder.getView(R.id.email_2andfro_filesize);
        TextView tv_time = (TextView) holder.getView(R.id.email_2andfro_time);
        ImageView iv_done = (ImageView) holder.getView(R.id.email_2andfro_done);

        tv_name.setText(item.getKey1());
        // A zero or negative size hides the size label; only a positive size is formatted by
        // CoreFileUtils and shown.
        if (item.getSize() <= 0){
            tv_filesize.setVisibility(View.GONE);
        }else{
            tv_filesize.setText(CoreFileUtils.getFormatDataSize(Long.valueOf(item.getSize()).longValue()));
            tv_filesize.setVisibility(View.VISIBLE);
        }
        tv_time.setText(item.getKey2());
        // The done marker depends on the local download record found by using the item's id as the
        // url key. With no record, or with any other state, the marker is hidden. Every branch
        // sets visibility because rows are reused.
        if (item.getType() == 1){
            DownloadBeanDALEx downloadBeanDALEx = DownloadBeanDALEx.get().queryByUrl(item.getId());
            // 3: download finished
            if(downloadBeanDALEx != null && downloadBeanDALEx.getDownloadstate() == 3) {
                iv_done.setVisibility(View.VISIBLE);
            }else{
                iv_done.setVisibility(View.GONE);
            }
        }else{
            iv_done.setVisibility(View.GONE);
        }

        // The listener receives the whole item, so the caller tells mail rows from attachment rows
        // by type.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onAttachItemClickListener != null)
                    onAttachItemClickListener.onItemClick(item);
            }
        });
    }

    /**
     * 处理群发记录
     */
    private void handleRecord(BaseRecyclerViewHolder holder, Email2AndFro data, int position){
        TextView tv_subject = (TextView) holder.getView(R.id.email_record);
        TextView tv_receivers = (TextView) holder.getView(R.id.email_receiver);
        TextView tv_time = (TextView) holder.getView(R.id.email_time);
        TextView tv_mobile = (TextView) holder.getView(R.id.email_from);

        // key1 is the subject, key3 the receivers and key4 the text shown in the from field.
        tv_subject.setText(data.getKey1());
        tv_receivers.setText(data.getKey3());
        tv_mobile.setText(data.getKey4());

        // Unlike key2 in the other two row kinds, which is shown as given, key2 here is converted
        // by parseRecentlyMailDate before display.
        tv_time.setText(CoreTimeUtils.parseRecentlyMailDate(data.getKey2()));
    }

    /**
     * Callback for taps on mail and attachment rows; record rows never call it.
     */
    public interface OnAttachItemClickListener{
        public void onItemClick(Email2AndFro data);
    }
}
