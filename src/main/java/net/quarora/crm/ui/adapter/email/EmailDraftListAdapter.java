/*
 * Lists saved email drafts, one row each, showing the receivers, last update time, subject, a
 * one-line content snippet and an attachment marker. Empty receivers, subject or content get fixed
 * placeholder texts. Tapping a row opens the draft in the email editor. A long press asks for
 * confirmation, then deletes the draft from storage and broadcasts a refresh. The adapter's own
 * list is not changed, so the row disappears only when the receiver of that broadcast reloads the
 * data.
 */
package net.quarora.crm.ui.adapter.email;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.EmailDraftDALEx;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.ui.email.EmailEditActivity;
import net.quarora.crm.receiver.BroadcastConstants;

public class EmailDraftListAdapter extends BaseRecyclerViewAdapter<EmailDraftDALEx>{

    String usericon = "";

    public EmailDraftListAdapter(Context context, List<EmailDraftDALEx> data) {
        super(context, R.layout.item_email_draft_list, data);
        // Looked up once when the adapter is built, from the user of the last original account, so
        // a later icon change is not reflected here.
        usericon = UserDalex.get().getUserByUserId(CrmAppContext.getInstance().getLastOriginalAccount()).getUsericon();
    }

    @Override
    protected void convert(final BaseRecyclerViewHolder holder, final EmailDraftDALEx email, int position) {
        TextView interlocutor = (TextView) holder.getView(R.id.item_email_receiver);
        ImageView ivAttach = (ImageView) holder.getView(R.id.item_email_attach);

        RoundedImageView ivHeadIcon = (RoundedImageView) holder.getView(R.id.item_email_head_icon);
        TextView time = (TextView) holder.getView(R.id.item_email_time);
        TextView title = (TextView) holder.getView(R.id.item_email_subject);
        TextView summary = (TextView) holder.getView(R.id.item_email_content);

        // Any non-empty attachment string counts as having attachments.
        if(!TextUtils.isEmpty(email.getAttachment())){
            ivAttach.setVisibility(View.VISIBLE);
        }else{
            ivAttach.setVisibility(View.GONE);
        }

        //收件人
        if (email.getReceiverSize() == 0) {
            // No receivers shows a placeholder, and exactly one shows that receiver as is.
            interlocutor.setText("(没有收件人)");
        } else if (email.getReceiverSize() == 1) {
            interlocutor.setText(email.getFirstReceiver());
        } else {
            // For two or more receivers, the membershow format gets the first receiver and the
            // total count; with three receivers it gets the first receiver and 3.
            interlocutor.setText(String.format(mContext.getString(R.string.membershow), email.getFirstReceiver(), email.getReceiverSize()));
        }

        // The draft's update time is formatted by CoreTimeUtils.parseRecentlyMailDate.
        time.setText(CoreTimeUtils.parseRecentlyMailDate(email.getUpdatetime()));
        if (TextUtils.isEmpty(email.getSubject())) {
            title.setText("(没有主题)");
        } else {
            title.setText(email.getSubject());
        }
        if (TextUtils.isEmpty(email.getContent())) {
            summary.setText("(没有内容)");
        } else {
            // Newlines become spaces so the snippet reads as one running line.
            summary.setText(email.getContent().replace("\n", " "));
        }


        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft object is passed so the editor can load it.
                EmailEditActivity.startActivity(mContext, email);
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final SweetAlertDialog alertDialog = new SweetAlertDialog(mContext, 3);
                alertDialog.setTitleText(mContext.getString(R.string.alert_deleteconfirm));
                alertDialog.setConfirmText(mContext.getString(R.string.common_confirm));
                alertDialog.setCancelText(mContext.getString(R.string.common_cancel));
                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The dialog is dismissed first, then the draft is deleted by its draft
                        // id.
                        sweetAlertDialog.cancel();
                        EmailDraftDALEx.get().deleteById(email.getDraftId());
                        // The refresh broadcast is the only step that updates the list after a
                        // delete.
                        mContext.sendBroadcast(new Intent(BroadcastConstants.REFRESH_EMAIL_DRAFT_LIST));
                    }
                });
                alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
                alertDialog.show();
                // Returning true consumes the long press, so the row's click listener does not
                // also open the editor.
                return true;
            }
        });
    }
}
