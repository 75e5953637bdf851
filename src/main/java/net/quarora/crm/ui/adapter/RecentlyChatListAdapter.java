package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.common.UnreadView;
import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatUnreadDALEx;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.widget.imageview.GroupIconView;

/**
 * Recent conversations. Each row is either a group chat or a one-to-one chat with a contact.
 */
public class RecentlyChatListAdapter extends BaseRecyclerViewAdapter<RecentlyMessageDALEx> {
	private OnItemClickListener onItemClickLitener = null;

	public RecentlyChatListAdapter(Context context, List<RecentlyMessageDALEx> data) {
		super(context, R.layout.item_recently_list, data);
	}

	@Override
	protected void convert(BaseRecyclerViewHolder holder, final RecentlyMessageDALEx item, final int position) {
		TextView title = holder.getView(R.id.item_recently_title);
		TextView date = holder.getView(R.id.item_recently_date);
		TextView content = holder.getView(R.id.item_recently_content);
		ImageView ignore = holder.getView(R.id.item_recently_ignore);
		UnreadView msgNum = holder.getView(R.id.item_recently_notice);
		GroupIconView groupIcon = holder.getView(R.id.item_recently_groupicon);
		RoundedImageView headicon = holder.getView(R.id.item_recently_privateicon);
		View line = holder.getView(R.id.item_recently_line);
		// Resets the avatar so a recycled row does not keep the previous contact's picture.
		headicon.setImageResource(R.drawable.img_contact_default);

		content.setText(item.getMessagecontent());

		String day = CoreTimeUtils.parseRecentlyDate(item.getSendtime());
		// `parseRecentlyDate` can return the Chinese word for yesterday, which is replaced by the
		// localized string; other values are shown as returned.
		date.setText(day.equals("昨天") ? mContext.getString(R.string.yesterday) : day);

		// The divider is hidden only under the last row.
		if (mData.size() == 0) {
			line.setVisibility(View.VISIBLE);
		} else if (position == mData.size() - 1) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}

		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickLitener != null) {
					onItemClickLitener.onItemClick(v, getItem(position));
				}
			}
		});

        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickLitener != null) {
                    onItemClickLitener.onItemLongClick(v, getItem(position));
                }
                // Returning false leaves the long press unconsumed, so the tap listener can still
                // fire afterwards; the listener's own boolean result is ignored.
                return false;
            }
        });

		// A blank group id, or the one compared here, sends the row to the contact branch.
		boolean isGroup = !TextUtils.isEmpty(item.getGroupid()) && item.getGroupid().equals(ChatGroupDALEx.NULLGROUPID) == false;
		if (isGroup) {
			ChatGroupDALEx dalex = (ChatGroupDALEx) ChatGroupDALEx.get().findById(item.getGroupid());
			title.setText(dalex.getChatgroupname());
			headicon.setVisibility(View.GONE);
			List<ContactDALExNew> gin = dalex.query4Members();

			// When `getIsrefuse()` is 1, the ignore icon is shown and the unread badge is forced
			// to 0.
			if (dalex.getIsrefuse() == 1) {
				ignore.setVisibility(View.VISIBLE);
				msgNum.setUnread(0);
			} else {
				ignore.setVisibility(View.GONE);
				msgNum.setUnread(ChatUnreadDALEx.get().getChatUnread(dalex.getChatgroupid()));
			}

			// Group type 2 shows the department icon instead of the member mosaic.
			if (dalex.getGrouptype() == ChatGroupDALEx.GroupType_Department) {
				headicon.setVisibility(View.VISIBLE);
				headicon.setImageResource(R.drawable.img_department_default);
				groupIcon.setVisibility(View.GONE);
			} else {
				headicon.setVisibility(View.GONE);
				groupIcon.setVisibility(View.VISIBLE);
				if (gin != null && gin.size() > 0) {
					groupIcon.setIcon(gin);
				}
			}
		} else {
			ContactDALExNew cdalen = (ContactDALExNew) ContactDALExNew.get().findById(item.getUsernumber());
			// If the contact is not found locally, only the content, date, divider and listeners
			// are bound for this row.
			if (cdalen == null)
				return;
			title.setText(cdalen.getUsername());

			headicon.setVisibility(View.VISIBLE);
			// Icons starting with "headimg" or "content" are passed to the loader as they are. Any
			// other value, including empty, is treated as a file id.
			if (!TextUtils.isEmpty(cdalen.getUsericon()) && cdalen.getUsericon().startsWith("headimg")) {
				QuaroraImageLoader.getInstance().displayImage(cdalen.getUsericon(), headicon);
			} else if (!TextUtils.isEmpty(cdalen.getUsericon()) && cdalen.getUsericon().startsWith("content")) {
				QuaroraImageLoader.getInstance().displayImage(cdalen.getUsericon(), headicon);
			} else {
				QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?filetype=1&fileid=" + cdalen.getUsericon(), headicon);
			}
			groupIcon.setVisibility(View.GONE);
			ignore.setVisibility(View.GONE);

			// Unread counts are keyed by group id for groups and by user id as a string for
			// contacts.
			msgNum.setUnread(ChatUnreadDALEx.get().getChatUnread("" + cdalen.getUserid()));
		}

	}

	public interface OnItemClickListener {
		void onItemClick(View view, RecentlyMessageDALEx data);

        boolean onItemLongClick(View view, RecentlyMessageDALEx data);
    }

	public void setOnItemClickListener(OnItemClickListener onItemClickLitener) {
		this.onItemClickLitener = onItemClickLitener;
	}
}
