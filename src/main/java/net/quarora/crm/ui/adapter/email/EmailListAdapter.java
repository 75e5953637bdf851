package net.quarora.crm.ui.adapter.email;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.model.email.Email;
import net.quarora.crm.data.model.email.EmailCatalog;

/**
 * Mailbox list. setCatoLogType must be called before any row is bound, because binding reads ctype
 * for every row.
 */
public class EmailListAdapter extends BaseRecyclerViewAdapter<Email> {

    private String ctype;

    public EmailListAdapter(Context context, List<Email> data) {
        super(context, R.layout.item_email_list, data);
    }

    /**
     * The type decides whether rows name the receivers or the sender.
     */
    public void setCatoLogType(String ctype) {
        this.ctype = ctype;
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, final Email email, int position) {
        RoundedImageView iconView = (RoundedImageView) holder.getView(R.id.item_email_head_icon);
        RoundedImageView ivUnread = (RoundedImageView) holder.getView(R.id.item_email_unread);
        TextView interlocutor = (TextView) holder.getView(R.id.item_email_sender);
        ImageView ivStar = (ImageView) holder.getView(R.id.item_email_star);
        ImageView ivAttach = (ImageView) holder.getView(R.id.item_email_attach);
        TextView time = (TextView) holder.getView(R.id.item_email_time);
        TextView title = (TextView) holder.getView(R.id.item_email_subject);
        TextView summary = (TextView) holder.getView(R.id.item_email_content);

        // Only istag exactly 1 shows the star. Likewise, only isread exactly 1 hides the unread
        // dot; any other value counts as unread.
        if (email.getIstag() == 1) {
            ivStar.setVisibility(View.VISIBLE);
        } else {
            ivStar.setVisibility(View.GONE);
        }

        if (email.getAttachcount() > 0) {
            ivAttach.setVisibility(View.VISIBLE);
        } else {
            ivAttach.setVisibility(View.GONE);
        }
        if (email.getIsread() == 1) {//已读
            ivUnread.setVisibility(View.GONE);
        } else {
            ivUnread.setVisibility(View.VISIBLE);
        }
        // For catalog types 1003 and 1004 the row names receivers; for all other types it names
        // the sender.
        if (ctype.equals(EmailCatalog.OUTBOX) || ctype.equals(EmailCatalog.SENDBOX)) {
            // Null or empty receivers show a placeholder. With several, the first name and the
            // count (e.g. 4) go into the membershow format.
            if (email.getReceivers() == null || email.getReceivers().size() == 0) {
                interlocutor.setText("(没有收件人)");
            } else if (email.getReceivers().size() == 1) {
                // The nickname is preferred; the display name is used when the nickname is empty.
                String nickname = email.getReceivers().get(0).getNickname();
                if (TextUtils.isEmpty(nickname)) {
                    interlocutor.setText(email.getReceivers().get(0).getDisplayname());
                } else {
                    interlocutor.setText(nickname);
                }
            } else {
                String nickname = email.getReceivers().get(0).getNickname();
                if (TextUtils.isEmpty(nickname)) {
                    interlocutor.setText(String.format(mContext.getString(R.string.membershow), email.getReceivers().get(0).getDisplayname(), email.getReceivers().size()));
                } else {
                    interlocutor.setText(String.format(mContext.getString(R.string.membershow), nickname, email.getReceivers().size()));
                }
            }
        } else {
            String nickname = email.getSender().getNickname();
            if (TextUtils.isEmpty(nickname)) {
                interlocutor.setText(email.getSender().getDisplayname());
            } else {
                interlocutor.setText(nickname);
            }
        }

        // Received time wins. Sent time is the fallback when the formatted received time is empty.
        String receivedtime = CoreTimeUtils.parseRecentlyMailDate(email.getReceivedtime());

        String sentTime = CoreTimeUtils.parseRecentlyMailDate(email.getSenttime());
        if (TextUtils.isEmpty(receivedtime)) {
            time.setText(sentTime);
        } else {
            time.setText(receivedtime);
        }
        title.setText(email.getTitle());
        summary.setText(email.getSummary());

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(email);
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickLitener != null) {
                    onItemLongClickLitener.onItemLongClick(v, email);
                }
                // The long press is consumed even without a listener, so it never falls through to
                // the click.
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private OnItemClickListener onItemClickListener = null;

    public interface OnItemClickListener {
        void onItemClick(Email email);
    }

}
