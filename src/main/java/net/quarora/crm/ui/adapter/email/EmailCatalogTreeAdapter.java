/*
 * Shows the email folder tree as a flat list using one row layout; each row shows a folder's name,
 * an icon and a count badge chosen by the folder's ctype. convert turns ctype into a string and
 * matches it against the EmailCatalog constants, which must be distinct compile-time String
 * constants to serve as switch labels. Most kinds take the badge from the item's own counters, but
 * the drafts kind counts local draft records at bind time. Taps pass the folder to one
 * OnItemClickListener.
 */
package net.quarora.crm.ui.adapter.email;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.common.UnreadView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.EmailDraftDALEx;
import net.quarora.crm.data.model.email.EmailCatalog;

public class EmailCatalogTreeAdapter extends BaseRecyclerViewAdapter<EmailCatalog> {

    /**
     * Stays null until setOnItemClickListener is called; clicks check it, so no callback runs
     * before then.
     */
    private OnItemClickListener onItemClickListener = null;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public EmailCatalogTreeAdapter(Context mcontext, List<EmailCatalog> mdatas) {
        super(mcontext, R.layout.item_email_catalog, mdatas);
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, final EmailCatalog item, int position) {
        ImageView iv_icon = (ImageView) holder.getView(R.id.item_catalog_icon);
        TextView tv_name = (TextView) holder.getView(R.id.item_catalog_name);
        UnreadView unreadView = (UnreadView) holder.getView(R.id.item_catalog_count);

        tv_name.setText(item.getRecname());

        // Badge rule: INBOX, UNREAD, CUST, PERSON, UNKNOW and any unmatched ctype show
        // getUnreadcount, and every other listed kind except DRAFBOX shows getMailcount. For
        // example, an inbox with unread count 3 and mail count 40 shows 3, while a sent box with
        // the same numbers shows 40.
        switch (String.valueOf(item.getCtype())) {
            case EmailCatalog.INBOX:    //收件箱
                unreadView.setUnread(item.getUnreadcount());
                iv_icon.setImageResource(R.drawable.img_email_inbox_folder);
                break;
            case EmailCatalog.UNREAD:    //未读邮件
                unreadView.setUnread(item.getUnreadcount());
                iv_icon.setImageResource(R.drawable.img_email_unread_folder);
                break;
            case EmailCatalog.SENDBOX:    //已发送
                unreadView.setUnread(item.getMailcount());
                iv_icon.setImageResource(R.drawable.img_email_sendbox_folder);
                break;
            case EmailCatalog.OUTBOX:    //发件箱
                unreadView.setUnread(item.getMailcount());
                iv_icon.setImageResource(R.drawable.img_email_outbox_folder);
                break;
            case EmailCatalog.DRAFBOX:    //草稿箱
                // The draft badge ignores the item's counters and queries the local draft store on
                // every bind, so it shows that store's current size.
                unreadView.setUnread(EmailDraftDALEx.get().countSize());
                iv_icon.setImageResource(R.drawable.img_email_drafbox_folder);
                break;
            case EmailCatalog.DELETED:    //垃圾箱
                unreadView.setUnread(item.getMailcount());
                iv_icon.setImageResource(R.drawable.img_email_delete_folder);
                break;
            case EmailCatalog.STARBOX:    //收藏箱
                unreadView.setUnread(item.getMailcount());
                iv_icon.setImageResource(R.drawable.img_email_starbox_folder);
                break;
            case EmailCatalog.INNERSEND:    //自定义文件夹
                unreadView.setUnread(item.getMailcount());
                iv_icon.setImageResource(R.drawable.img_email_folder);
                break;
            // These three send-classification kinds fall through to one shared branch: the mail
            // count with the generic folder icon.
            case EmailCatalog.CUSTTYPE_SEND:   //发件分类
            case EmailCatalog.PERSONDYN_SEND:
            case EmailCatalog.CUSTDYN_SEND:
                unreadView.setUnread(item.getMailcount());
                iv_icon.setImageResource(R.drawable.img_email_folder);
                break;
            /***   联系人组·  */
            case EmailCatalog.CUST:    //客户
                unreadView.setUnread(item.getUnreadcount());
                iv_icon.setImageResource(R.drawable.img_email_cust_folder);
                break;
            case EmailCatalog.PERSON:    //本地
                unreadView.setUnread(item.getUnreadcount());
                iv_icon.setImageResource(R.drawable.img_email_person_folder);
                break;
            case EmailCatalog.UNKNOW:    //未知
                unreadView.setUnread(item.getUnreadcount());
                iv_icon.setImageResource(R.drawable.img_email_unkonw_folder);
                break;
            // CUST_SEND takes the sent-box icon, while PERSON_SEND and UNKNOW_SEND reuse the icons
            // of PERSON and UNKNOW; all three count all mail rather than unread mail.
            case EmailCatalog.CUST_SEND:    //已发送
                unreadView.setUnread(item.getMailcount());
                iv_icon.setImageResource(R.drawable.img_email_sendbox_folder);
                break;
            case EmailCatalog.PERSON_SEND:    //本地
                unreadView.setUnread(item.getMailcount());
                iv_icon.setImageResource(R.drawable.img_email_person_folder);
                break;
            case EmailCatalog.UNKNOW_SEND:    //未知
                unreadView.setUnread(item.getMailcount());
                iv_icon.setImageResource(R.drawable.img_email_unkonw_folder);
                break;
            // An unrecognised ctype still gets a row, with the generic folder icon and the unread
            // count.
            default:
                unreadView.setUnread(item.getUnreadcount());
                iv_icon.setImageResource(R.drawable.img_email_folder);
                break;
        }

        // The listener is set again on every bind, so a reused row reports the folder it now
        // shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(item);
                }
            }
        });

    }

    /**
     * Receives the tapped folder's EmailCatalog exactly as it was bound.
     */
    public interface OnItemClickListener{
        public void onItemClick(EmailCatalog data);
    }
}
