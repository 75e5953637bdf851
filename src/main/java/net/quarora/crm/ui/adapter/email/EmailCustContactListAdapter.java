/*
 * Binds each customer contact to a selectable row showing its name, email address, customer name
 * and an icon. The icon comes from a locally cached entity-icon path, from the file server, or
 * from a default drawable. Selection state lives in choiceIdMap, keyed by the contact id as a
 * string, and is restored on every bind because rows are reused. A row tap flips the checkbox only
 * when a listener is set, then records the new state and reports it. The customer label is hidden
 * when it matches the previous row's customer, so a run of rows for one customer shows it once.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.model.email.EmailCustContactModel;

public class EmailCustContactListAdapter extends BaseRecyclerViewAdapter<EmailCustContactModel> {

    /**
     * Stays null until setOnCheckBoxSelectedListener is called, and while null, row taps change
     * nothing.
     */
    private OnCheckBoxSelectedListener onCheckBoxSelectedListener;

    public EmailCustContactListAdapter(Context context, List<EmailCustContactModel> data) {
        super(context, R.layout.item_contact_leaf_list, data);
    }

    /**
     * Rows are recycled, so every view state (text, icon, check, label visibility, click handler)
     * is set again on each bind.
     */
    @Override
    protected void convert(BaseRecyclerViewHolder holder, final EmailCustContactModel contact, int position) {
        RoundedImageView icon = (RoundedImageView) holder.getView(R.id.item_contact_icon);
        TextView name = (TextView) holder.getView(R.id.item_contact_name);
        TextView email = (TextView) holder.getView(R.id.item_contact_email);
        final TextView remark = (TextView) holder.getView(R.id.item_contact_remark);
        final CheckBox cb_selected = (CheckBox) holder.getView(R.id.item_contact_cb);

        name.setText(contact.getName());
        email.setText(contact.getEmailaddress());
        remark.setText(contact.getCustomer());

        /* 图标 */
        String iconUrl = contact.getIconUrl();
        // A null or empty icon id falls back to the default contact drawable.
        if (TextUtils.isEmpty(iconUrl)) {
            QuaroraImageLoader.getInstance().displayImage(R.drawable.img_contact_default, icon);
        } else {
            // A non-empty iconUrl is used as an id; if a local entity-icon record exists, its
            // stored path is wrapped in the HEADIMG scheme, otherwise the image is read from the
            // file server by that id.
            if (EntityIconDALEx.get().isExist(iconUrl)) {
                EntityIconDALEx entityIcon = (EntityIconDALEx) EntityIconDALEx.get().findById(iconUrl);
                String url = ImageScheme.Scheme.HEADIMG.wrap(entityIcon.getIconpath());
                QuaroraImageLoader.getInstance().displayImage(url, icon);
            } else {
                String url = "http://fileserver.example:701/api/fileservice/read?fileid=" + iconUrl;
                QuaroraImageLoader.getInstance().displayImage(url, icon);
            }
        }

        // Taps on the checkbox itself are disabled so every toggle goes through the row click
        // handler, which keeps choiceIdMap in step.
        cb_selected.setClickable(false);

        // The "" + id concatenation makes a String key, e.g. contact id 42 gives "42"; a missing
        // entry (never tapped) shows as unchecked.
        Boolean isSelected = choiceIdMap.get("" + contact.getContactid());
        cb_selected.setChecked(isSelected == null ? false : isSelected);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computed before the checkbox changes, so it is the state the user is asking for.
                boolean willSelected = !cb_selected.isChecked();
                if (onCheckBoxSelectedListener != null) {
                    cb_selected.setChecked(willSelected);
                    boolean selected = cb_selected.isChecked();
                    // Stored as a Boolean, so a deselected contact keeps an entry with false
                    // rather than being removed.
                    choiceIdMap.put("" + contact.getContactid(), selected);
                    if (onCheckBoxSelectedListener != null) {
                        onCheckBoxSelectedListener.onSelected(contact, willSelected);
                    }
                }
            }
        });

        // Example with customers A, A, B: row 0 shows A, row 1 hides its label, row 2 shows B.
        if (position > 0) {
            EmailCustContactModel previous = getItem(position - 1);
            if (previous.getCustomer().equals(contact.getCustomer())) {
                remark.setVisibility(View.GONE);
            } else {
                remark.setVisibility(View.VISIBLE);
            }
        } else {
            remark.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Belongs to the adapter rather than to the data list, so selections survive rebinds and
     * scrolling; nothing here clears it.
     */
    private Map<String, Boolean> choiceIdMap = new HashMap<String, Boolean>();

    public void setOnCheckBoxSelectedListener(OnCheckBoxSelectedListener l) {
        onCheckBoxSelectedListener = l;
    }

    /**
     * selected is the new state after the tap, true when the contact was just checked.
     */
    public interface OnCheckBoxSelectedListener {
        void onSelected(EmailCustContactModel contact, boolean selected);
    }
}
