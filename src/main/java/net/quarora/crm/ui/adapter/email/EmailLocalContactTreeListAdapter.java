/*
 * Shows an organization tree level as mixed rows: items with nodetype 0 become directory rows and
 * every other item becomes a selectable contact row. Clicking a directory forwards the item to
 * OnItemClickListener so the caller can load that level. Contact selection works like the search
 * adapter: choiceIdMap is keyed by email address, setLastSelected seeds it, and a click changes it
 * only after validate accepts the new state, then reports through onSelected. A remark label marks
 * the first contact that follows a non-contact row.
 */
package net.quarora.crm.ui.adapter.email;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.model.contact.InnerContactModel;

public class EmailLocalContactTreeListAdapter extends BaseRecyclerViewMultiTypeAdapter<InnerContactModel> {

    /**
     * View type ids; the constructor ties each one to a layout, and getItemMultiViewType returns
     * only these two.
     */
    private final int Type_Dir = 0, Type_Contact = 1;

    private Map<String, Boolean> choiceIdMap = new LinkedHashMap<>();

    private OnCheckBoxSelectedListener onCheckBoxSelectedListener;

    private OnItemClickListener onItemClickListener;

    public EmailLocalContactTreeListAdapter(Context context, List<InnerContactModel> data) {
        super(context, data);
        // Contacts use the leaf row layout shared with the search adapter, and directories use the
        // branch row layout.
        addItemType(Type_Contact, R.layout.item_contact_leaf_list);
        addItemType(Type_Dir, R.layout.item_contact_branch_list);
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, InnerContactModel item, int position) {
        // getItemMultiViewType yields only Type_Dir or Type_Contact, so each bind reaches exactly
        // one handler.
        switch (getItemMultiViewType(position)) {
            case Type_Dir:
                handleDir(holder, item, position);
                break;
            case Type_Contact:
                handleContact(holder, item, position);
                break;
        }
    }

    @Override
    protected int getItemMultiViewType(int position) {
        // Any nodetype other than 0, such as 1 or 2, is drawn as a contact.
        return getItem(position).getNodetype() == 0 ? Type_Dir : Type_Contact;
    }

    private void handleContact(BaseRecyclerViewHolder holder, final InnerContactModel item, int position) {
        final RoundedImageView icon = (RoundedImageView) holder.getView(R.id.item_contact_icon);
        final TextView nameView = (TextView) holder.getView(R.id.item_contact_name);
        final TextView emailView = (TextView) holder.getView(R.id.item_contact_email);
        final TextView remarkView = (TextView) holder.getView(R.id.item_contact_remark);
        // The text is set on every bind, but whether it shows is decided further down from the
        // previous item.
        remarkView.setText(mContext.getString(R.string.conferencecall_contact));
        final CheckBox cb_selected = (CheckBox) holder.getView(R.id.item_contact_cb);

        nameView.setText(item.getTreename());
        // Unlike the search adapter, there is no fallback to the department name here, so an empty
        // mail leaves the line blank.
        emailView.setText(item.getMail());
        cb_selected.setClickable(false);

        Boolean isSelected = choiceIdMap.get(item.getEmailAddress());
        // A missing key reads as unselected instead of unboxing null.
        cb_selected.setChecked(isSelected == null ? false : isSelected);

        // An empty icon, or one equal to this constant, gets the default drawable; a value
        // starting with "content" is loaded directly; anything else is treated as a file id for
        // the file service.
        if (!TextUtils.isEmpty(item.getIcon())) {
            if (item.getIcon().equals("00000000-0000-0000-0000-000000000000")) {
                QuaroraImageLoader.getInstance().displayImage(R.drawable.img_email_contact_default, icon);
            } else {
                if (item.getIcon().startsWith("content")) {
                    QuaroraImageLoader.getInstance().displayImage(item.getIcon(), icon);
                } else {
                    String url = "http://fileserver.example:701/api/fileservice/read?fileid=" + item.getIcon();
                    QuaroraImageLoader.getInstance().displayImage(url, icon);
                }
            }
        } else {
            QuaroraImageLoader.getInstance().displayImage(R.drawable.img_email_contact_default, icon);
        }

        // The remark shows only when the previous item's nodetype is not 1. For example, in
        // [directory, contact A, contact B], A at position 1 shows it and B at position 2 hides
        // it. Position 0 always hides it.
        if (position > 0) {
            if (getItem(position - 1).getNodetype() == 1) {
                remarkView.setVisibility(View.GONE);
            } else {
                remarkView.setVisibility(View.VISIBLE);
            }
        } else {
            remarkView.setVisibility(View.GONE);
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggled state goes to validate first; a missing listener or a rejection
                // leaves the checkbox and map untouched.
                boolean isChecked = !cb_selected.isChecked();
                // Nothing changes unless a listener is set and accepts the new state
                if (onCheckBoxSelectedListener == null || !onCheckBoxSelectedListener.validate(isChecked)) {
                    return;
                }

                cb_selected.setChecked(isChecked);

                boolean newChecked = cb_selected.isChecked();
                // Keyed by email address so the choice is restored when this row is re-bound.
                choiceIdMap.put(item.getEmailAddress(), newChecked);

                if (onCheckBoxSelectedListener != null) {
                    onCheckBoxSelectedListener.onSelected(item, isChecked);
                }
            }
        });
    }

    /**
     * Directory rows carry no selection state: they show a fixed department image and the name,
     * and a click just hands the item to the listener.
     */
    private void handleDir(BaseRecyclerViewHolder holder, final InnerContactModel item, int position) {
        RoundedImageView icon = (RoundedImageView) holder.getView(R.id.item_icon);
        TextView nameView = (TextView) holder.getView(R.id.item_name);
        nameView.setText(item.getTreename());
        QuaroraImageLoader.getInstance().displayImage(R.drawable.img_department, icon);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onDirClick(item);
                }
            }
        });
    }

    public interface OnCheckBoxSelectedListener {
        /**
         * 验证
         *
         * @param isSelected 即将设置的选中状态
         * @return 验证结果
         */
        boolean validate(boolean isSelected);

        void onSelected(InnerContactModel contact, boolean isSelected);
    }

    public interface OnItemClickListener {
        void onDirClick(InnerContactModel contactModel);
    }

    public void setOnCheckBoxSelectedListener(OnCheckBoxSelectedListener onCheckBoxSelectedListener) {
        this.onCheckBoxSelectedListener = onCheckBoxSelectedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Clears the previous selection, marks each given key as selected, and redraws so visible
     * checkboxes match; keys are compared with getEmailAddress.
     */
    public void setLastSelected(List<String> lastSelecteds) {
        choiceIdMap.clear();
        for (String id : lastSelecteds) {
            choiceIdMap.put(id, true);
        }
        notifyDataSetChanged();
    }
}
