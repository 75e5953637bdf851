/*
 * Shows a flat list of BaseContactModel entries as one level of a contact tree: entries whose
 * isDir() is true are drawn as department rows and the rest as contact rows. getItemMultiViewType
 * picks the row type, and bindView sends each row to handleDir or handleContact, which cast the
 * item to DevContactModel or LeafContactModel. The adapter never expands a department itself. It
 * passes department taps, contact taps and phone-icon taps to the OnItemClickListener and
 * OnPhoneClickListener the host sets, so the caller can load the next level or start a call.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.model.contact.BaseContactModel;
import net.quarora.crm.data.model.contact.DevContactModel;
import net.quarora.crm.data.model.contact.LeafContactModel;

/**
 * Desc:查找联系人（联系人树形结构列表）
 */
public class ContactTreeListAdapter extends BaseRecyclerViewMultiTypeAdapter<BaseContactModel> {

    /**
     * Multi Type ViewHolder Type
     */
    private final int
            Type_Dir = 0,
            Type_Contact = 1;

    /**
     * Links each row type to its layout. The ids registered here must match the values
     * getItemMultiViewType returns.
     */
    public ContactTreeListAdapter(Context context, List<BaseContactModel> data) {
        super(context, data);
        addItemType(Type_Contact, R.layout.item_contact);
        addItemType(Type_Dir, R.layout.item_department_list);
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, BaseContactModel item, int position) {
        // A type with no matching case binds nothing. Only the two registered types can come back
        // from getItemMultiViewType.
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
        // The isDir flag must agree with the runtime class. If an item reports false but is not a
        // LeafContactModel, the cast in handleContact throws ClassCastException, and the same
        // holds for DevContactModel in handleDir.
        return !getItem(position).isDir() ? Type_Contact : Type_Dir;
    }

    private void handleContact(BaseRecyclerViewHolder holder, BaseContactModel item, int position) {
        RoundedImageView contactIcon = holder.getView(R.id.item_contact_icon);
        ImageView contactPhone = holder.getView(R.id.item_contact_phone);
        TextView contactName = holder.getView(R.id.item_contact_name);
        TextView contactDepartment = holder.getView(R.id.item_contact_department);
        final View divider = holder.getView(R.id.divider);

        final LeafContactModel contact = (LeafContactModel) item;
        contactName.setText(contact.getUsername());
        // The default image is set before any load, so a recycled row never keeps the previous
        // contact's photo while the new one loads or when the contact has no icon.
        contactIcon.setImageResource(R.drawable.img_contact_default);
        contactDepartment.setText(contact.getDeptName());

        if (!TextUtils.isEmpty(contact.getUsericon())) {
            // A value starting with "content" is treated as a local content URI and loaded
            // directly. Any other value is treated as a file id and appended to the file-service
            // read address.
            if (contact.getUsericon().startsWith("content")) {
                QuaroraImageLoader.getInstance().displayImage(contact.getUsericon(), contactIcon);
            } else {
                String url = "http://crm.example:701/api/fileservice/read?fileid=" + contact.getUsericon();
                QuaroraImageLoader.getInstance().displayImage(url, contactIcon);
            }
        }
        String account = CrmAppContext.getInstance().getLastOriginalAccount();
        // The numeric userid is turned into a string by concatenation before the comparison. A
        // userid of 1024 against an account of "1024" hides the phone icon on the user's own row.
        // A null account never matches, so the icon stays visible.
        if (!(contact.getUserid() + "").equals(account)) {
            contactPhone.setVisibility(View.VISIBLE);
        } else {
            contactPhone.setVisibility(View.GONE);
        }

        // A divider appears only on a contact that directly follows a non-contact row, such as the
        // first contact after a department. Consecutive contacts and a contact at position 0 get
        // none.
        if (position > 0) {
            BaseContactModel preItem = getItem(position - 1);
            if (preItem instanceof LeafContactModel) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        } else {
            divider.setVisibility(View.GONE);
        }

        // The listener field is read when the tap happens, so a listener set after the row was
        // bound still receives it.
        contactPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPhoneClickListener != null) {
                    // The phone callback receives the ContactDALExNew returned by getItem(), not
                    // the LeafContactModel itself.
                    onPhoneClickListener.onPhoneClick(contact.getItem());
                }
            }
        });


        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onContactClick(contact);
                }
            }
        });
    }

    private void handleDir(BaseRecyclerViewHolder holder, BaseContactModel item, int position) {
        final DevContactModel devContactModel = (DevContactModel) item;
        RoundedImageView deptIcon = holder.getView(R.id.item_department_icon);
        TextView deptName = holder.getView(R.id.item_department_name);
        ImageView arrow = holder.getView(R.id.item_arrow);

        deptIcon.setImageResource(R.drawable.img_department);
        deptName.setText(devContactModel.getNodeName());
        // On a leaf department the click listener is cleared, so a recycled view does not keep the
        // handler of the row it showed before, and the arrow is hidden.
        if (devContactModel.isLeaf()) {
            arrow.setVisibility(View.GONE);
            holder.getConvertView().setOnClickListener(null);
        } else {
            arrow.setVisibility(View.VISIBLE);
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onDirClick(devContactModel);
                    }
                }
            });
        }
    }

    /**
     * Optional. While it is null, row taps do nothing.
     */
    private OnItemClickListener onItemClickListener;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Optional. While it is null, phone-icon taps do nothing.
     */
    private OnPhoneClickListener onPhoneClickListener;

    public void setOnPhoneClickListener(OnPhoneClickListener onPhoneClickListener) {
        this.onPhoneClickListener = onPhoneClickListener;
    }

    public interface OnItemClickListener {
        void onContactClick(LeafContactModel item);

        void onDirClick(DevContactModel item);
    }

    public interface OnPhoneClickListener {
        void onPhoneClick(ContactDALExNew model);
    }
}
