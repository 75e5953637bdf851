/*
 * Binds message-group rows, each showing the group's name, its unread count and an icon. A tap
 * opens the group's message page, and a long press is reported with the group id to an optional
 * listener. For group 1006 with approval types 1 to 4 the icon is a fixed drawable. Every other
 * row looks its logo id up in the local EntityIconDALEx store: if found, the stored icon path is
 * shown wrapped in the HEADIMG scheme, otherwise the image is loaded from the remote file service
 * by that id.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quarora.widgetlib.common.UnreadView;
import com.quarora.widgetlib.common.adapter.BaseViewCommonAdapter;
import com.quarora.widgetlib.common.adapter.BaseViewHolder;
import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.model.message.listmodel.MessageGroupListModel;

public class MessageGroupListAdapter extends BaseViewCommonAdapter<MessageGroupListModel> {
    private OnItemLongClickListener onItemLongClickListener;
    private QuaroraImageLoader imageLoader = QuaroraImageLoader.getInstance();

    public MessageGroupListAdapter(Context context, List<MessageGroupListModel> data) {
        super(context, R.layout.item_message_list, data);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final MessageGroupListModel item, int position) {
        final TextView title = ((TextView) holder.getView(R.id.item_message_name));
        final UnreadView content = (UnreadView) holder.getView(R.id.item_message_notice);
        final RoundedImageView icon = (RoundedImageView) holder.getView(R.id.item_message_icon);

        title.setText(item.getName());
        content.setUnread(item.getUnread());

        // Only group 1006 with approvalType 1-4 uses a bundled picture; any other approvalType in
        // that group falls through to the same logo lookup that other groups use.
        if (item.getGroupid() == 1006) {
            if (item.getApprovalType() == 1) {
                //待办审批
                imageLoader.displayImage(R.drawable.pic_approval_daiban, icon);
            } else if (item.getApprovalType() == 2){
                //已办审批
                imageLoader.displayImage(R.drawable.pic_approval_yiban, icon);
            }else if (item.getApprovalType() == 3){
                //未阅审批
                imageLoader.displayImage(R.drawable.pic_approval_weiyue, icon);
            }else if (item.getApprovalType() == 4){
                //已阅审批
                imageLoader.displayImage(R.drawable.pic_approval_yiyue, icon);
            }else{
                // isExist is checked before findById, so the cast record is only read for a logo
                // stored locally.
                if (EntityIconDALEx.get().isExist(item.getLogo())) {
                    EntityIconDALEx iconDalEx = (EntityIconDALEx) EntityIconDALEx.get().findById(item.getLogo());
                    imageLoader.displayImage(ImageScheme.Scheme.HEADIMG.wrap(iconDalEx.getIconpath()), icon);
                } else {
                    // Fallback when no local icon record matches: the logo is sent as the fileid
                    // query value.
                    imageLoader.displayImage("http://files.example:701/api/fileservice/read?fileid=" + item.getLogo(), icon);
                }
            }
        }else {
            if (EntityIconDALEx.get().isExist(item.getLogo())) {
                EntityIconDALEx iconDalEx = (EntityIconDALEx) EntityIconDALEx.get().findById(item.getLogo());
                imageLoader.displayImage(ImageScheme.Scheme.HEADIMG.wrap(iconDalEx.getIconpath()), icon);
            } else {
                imageLoader.displayImage("http://files.example:701/api/fileservice/read?fileid=" + item.getLogo(), icon);
            }
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.showMessagePage(mContext);
            }
        });

        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(holder.getConvertView(), item.getGroupid());
                }
                // Returning true consumes the long press, so the tap listener does not also fire
                // when the finger lifts.
                return true;
            }
        });
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int groupId);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
