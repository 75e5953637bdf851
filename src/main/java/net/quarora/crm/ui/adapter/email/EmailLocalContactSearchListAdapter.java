/*
 * Binds flat contact search results to one row layout, showing each contact's name, mail (or
 * department name when mail is empty), an avatar and a checkbox that mirrors selection. Selection
 * lives in choiceIdMap, keyed by each contact's email address. setLastSelected seeds that map and
 * redraws the rows. A row click updates the map only after the listener's validate accepts the
 * toggled state, and then reports the change through onSelected.
 */
package net.quarora.crm.ui.adapter.email;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.model.contact.InnerContactModel;

public class EmailLocalContactSearchListAdapter extends BaseRecyclerViewAdapter<InnerContactModel> {

    /**
     * Selection per email address, kept apart from the views so it survives row recycling; a
     * missing key means unselected.
     */
    private Map<String, Boolean> choiceIdMap = new LinkedHashMap<>();

    private OnCheckBoxSelectedListener onCheckBoxSelectedListener;

    public EmailLocalContactSearchListAdapter(Context context, List<InnerContactModel> data) {
        super(context, R.layout.item_contact_leaf_list, data);
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, final InnerContactModel contact, int position) {
        final RoundedImageView icon = (RoundedImageView) holder.getView(R.id.item_contact_icon);

        final TextView nameView = (TextView) holder.getView(R.id.item_contact_name);

        final TextView emailView = (TextView) holder.getView(R.id.item_contact_email);

        final TextView remarkView = (TextView) holder.getView(R.id.item_contact_remark);
        // The remark label is never shown in search results.
        remarkView.setVisibility(View.GONE);

        final CheckBox cb_selected = (CheckBox) holder.getView(R.id.item_contact_cb);

        nameView.setText(contact.getTreename());

        if (TextUtils.isEmpty(contact.getMail())) {
            emailView.setText(contact.getDeptname());
        }else {
            emailView.setText(contact.getMail());
        }

        // An icon starting with "content" is loaded as given; any other non-empty value is
        // appended as a file id to the file service read URL; an empty icon or one equal to this
        // constant gets the default drawable.
        if (!TextUtils.isEmpty(contact.getIcon()) && !contact.getIcon().equals("00000000-0000-0000-0000-000000000000")) {
            if (contact.getIcon().startsWith("content")) {
                QuaroraImageLoader.getInstance().displayImage(contact.getIcon(), icon);
            } else {
                String url = "http://fileserver.example:701/api/fileservice/read?fileid=" + contact.getIcon();
                QuaroraImageLoader.getInstance().displayImage(url, icon);

            }
        } else {
            QuaroraImageLoader.getInstance().displayImage(R.drawable.img_email_contact_default, icon);
        }

        // The checkbox ignores direct taps so the row click below is the only place its state
        // changes.
        cb_selected.setClickable(false);

        // A missing key yields null, which is mapped to false rather than unboxed.
        Boolean isSelected = choiceIdMap.get(contact.getEmailAddress());
        cb_selected.setChecked(isSelected != null ? isSelected : false);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prospective state is computed first so validate can veto it before anything
                // is changed.
                boolean isChecked = !cb_selected.isChecked();
                // Nothing changes unless a listener is set and accepts the new state
                if (onCheckBoxSelectedListener == null || !onCheckBoxSelectedListener.validate(isChecked)) {
                    return;
                }

                cb_selected.setChecked(isChecked);

                boolean newChecked = cb_selected.isChecked();
                // Storing the state by email address lets convert restore it when this row is
                // recycled or redrawn.
                choiceIdMap.put(contact.getEmailAddress(), newChecked);

                if (onCheckBoxSelectedListener != null) {
                    onCheckBoxSelectedListener.onSelected(contact, isChecked);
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

    public void setOnCheckBoxSelectedListener(OnCheckBoxSelectedListener onCheckBoxSelectedListener) {
        this.onCheckBoxSelectedListener = onCheckBoxSelectedListener;
    }

    /**
     * Replaces all selection with the given keys, each marked true; convert compares these keys
     * with getEmailAddress. notifyDataSetChanged re-binds visible rows so their checkboxes follow
     * the new map.
     */
    public void setLastSelected(List<String> lastSelecteds) {
        choiceIdMap.clear();
        for (String id : lastSelecteds) {
            choiceIdMap.put(id, true);
        }
        notifyDataSetChanged();
    }
}
