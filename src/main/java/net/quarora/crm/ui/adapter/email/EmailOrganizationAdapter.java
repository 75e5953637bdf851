/*
 * Renders an email organization list with department rows (nodetype 0) and person rows (nodetype
 * 1). Each row type forwards its click to its own listener. The adapter keeps no selection state.
 * Person rows show a name, a department and job line, an unread count and a remark label at the
 * start of each run of persons.
 */
package net.quarora.crm.ui.adapter.email;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarora.widgetlib.common.UnreadView;
import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.model.email.EmailOrganization;

public class EmailOrganizationAdapter extends BaseRecyclerViewMultiTypeAdapter<EmailOrganization> {

    /**
     * Either listener may stay null, in which case clicks on that row type are ignored.
     */
    private OnDepartmentItemClickListener onDepartmentItemClickListener = null;
    private OnPersonItemClickListener onPersonItemClickListener = null;

    public EmailOrganizationAdapter(Context context, List<EmailOrganization> data) {
        super(context, data);
        // These ids must equal the nodetype values, because getItemMultiViewType returns nodetype
        // unchanged.
        addItemType(0, R.layout.item_email_department_list);
        addItemType(1, R.layout.item_email_personal_list);
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, EmailOrganization item, int position) {

        // Only nodetype 0 and 1 are bound here; there is no default branch.
        switch (getItemMultiViewType(position)) {
            case 0:
                handleDepartment(holder, item, position);
                break;
            case 1:
                handlePersonal(holder, item, position);
                break;
        }
    }

    @Override
    protected int getItemMultiViewType(int position) {
        return getItem(position).getNodetype();
    }

    private void handleDepartment(BaseRecyclerViewHolder holder, final EmailOrganization item, int position) {

        final RoundedImageView icon = (RoundedImageView) holder.getView(R.id.item_department_icon);

        final TextView nameView = (TextView) holder.getView(R.id.item_department_name);

        // Departments always use the same bundled icon, set directly without the image loader.
        icon.setImageResource(R.drawable.icon_email_department);

        nameView.setText(item.getTreename());

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDepartmentItemClickListener != null) {
                    onDepartmentItemClickListener.onItemClick(item);
                }
            }
        });

    }

    private void handlePersonal(BaseRecyclerViewHolder holder, final EmailOrganization item, int position) {

        final RoundedImageView icon = (RoundedImageView) holder.getView(R.id.item_contact_icon);

        final TextView nameView = (TextView) holder.getView(R.id.item_contact_name);

        final TextView departmentView = (TextView) holder.getView(R.id.item_contact_department);

        final TextView remarkView = (TextView) holder.getView(R.id.item_contact_remark);

        final UnreadView unreadView = (UnreadView) holder.getView(R.id.item_email_count);

        final CheckBox cb_selected = (CheckBox) holder.getView(R.id.item_contact_cb);
        // The checkbox in this layout is hidden, since rows here are opened rather than selected.
        cb_selected.setVisibility(View.GONE);

        nameView.setText(item.getTreename());

        // With department "Sales" and job "Manager" the line reads "Sales | Manager". With an
        // empty department only the job is shown, and with an empty job only the department is
        // shown.
        departmentView.setText(TextUtils.isEmpty(item.getDeptname()) ? item.getUserjob() : (TextUtils.isEmpty(item.getUserjob()) ? item.getDeptname() : item.getDeptname() + " | " + item.getUserjob()));

        // The unread count comes straight from the item; how it is drawn is left to UnreadView.
        unreadView.setUnread(item.getUnreadcount());

        // Every person gets the same bundled avatar; no per-person image is loaded.
        icon.setImageResource(R.drawable.icon_email_header);

        // The remark appears on a person whose previous item is not a person, such as the first
        // person after a department. The first position always hides it, and so does a person that
        // follows another person.
        if (position > 0) {
            if (getItem(position - 1).getNodetype() == 1) {
                remarkView.setVisibility(View.GONE);
            } else {
                remarkView.setVisibility(View.VISIBLE);
            }
        } else {
            remarkView.setVisibility(View.GONE);
        }

        // The whole row is the click target, and the item is passed on unchanged.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPersonItemClickListener != null) {
                    onPersonItemClickListener.onItemClick(item);
                }
            }
        });

    }

    public interface OnDepartmentItemClickListener {
        void onItemClick(EmailOrganization item);
    }

    public interface OnPersonItemClickListener {
        void onItemClick(EmailOrganization item);
    }

    public void setOnDepartmentItemClickListener(OnDepartmentItemClickListener onDepartmentItemClickListener) {
        this.onDepartmentItemClickListener = onDepartmentItemClickListener;
    }

    public void setOnPersonItemClickListener(OnPersonItemClickListener onPersonItemClickListener) {
        this.onPersonItemClickListener = onPersonItemClickListener;
    }
}
