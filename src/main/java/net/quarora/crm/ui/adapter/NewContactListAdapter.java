/*
 * Feeds a mixed contact list to a recycler view with four row kinds keyed by each model's
 * getModelType. Kinds 1 and 2 are department rows sharing one layout, and 3 and 4 are contact rows
 * sharing another. bindView dispatches on that type to a handler that casts the model to its
 * matching class, fills the row and sets its tap actions. Department taps open either the
 * own-department list or the department tree; contact taps open the contact detail screen, and
 * phone icon taps go to one of two optional listeners. Contact rows show a header text only on the
 * first row of each run of the same kind, so the list's order decides where headers appear.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.data.model.contact.AllDepartContactItemModel;
import net.quarora.crm.data.model.contact.BaseContactItemModel;
import net.quarora.crm.data.model.contact.CareContactItemModel;
import net.quarora.crm.data.model.contact.MyDepartContactItemModel;
import net.quarora.crm.data.model.contact.RecentlyContactItemModel;
import net.quarora.crm.ui.ContactDetailActivity;
import net.quarora.crm.ui.DepartTreeContactListActivity;
import net.quarora.crm.ui.MyDepartContactListActivity;

public class NewContactListAdapter extends BaseRecyclerViewMultiTypeAdapter<BaseContactItemModel> {

    private OnCarePhoneClickListener onCarePhoneClickListener;
    private OnRecentPhoneClickListener onRecentPhoneClickListener;

    /**
     * Registers each type code with its layout; the codes must match the values getModelType
     * returns.
     */
    public NewContactListAdapter(Context context, List<BaseContactItemModel> dataList) {
        super(context, dataList);
        addItemType(2, R.layout.item_department_list);
        addItemType(1, R.layout.item_department_list);
        addItemType(3, R.layout.item_newcontact_list);
        addItemType(4, R.layout.item_newcontact_list);
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final BaseContactItemModel contactItemModel, final int position) {
        // A type other than 1-4 matches no case, and the row is left unbound.
        switch (getItemMultiViewType(position)) {
            case 1:
                handleMyDepart(holder, contactItemModel, position);
                break;
            case 2:
                handleAllDepart(holder, contactItemModel, position);
                break;
            case 3:
                handleCareContact(holder, contactItemModel, position);
                break;
            case 4:
                handleRecentlyContact(holder, contactItemModel, position);
                break;
        }
    }

    @Override
    protected int getItemMultiViewType(int position) {
        // The type is read from the item itself, so a model's class and its type value must agree,
        // or the cast in the handler throws ClassCastException.
        return getItem(position).getModelType();
    }

    private void handleMyDepart(BaseRecyclerViewHolder holder, final BaseContactItemModel contactItemModel, int position) {
        final EntityDeptDALEx item = ((MyDepartContactItemModel) contactItemModel).getItem();
        RoundedImageView icon = (RoundedImageView) holder.getView(R.id.item_department_icon);
        TextView departmentName = (TextView) holder.getView(R.id.item_department_name);

        icon.setImageResource(R.drawable.img_department);
        departmentName.setText(item.getDeptname());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDepartContactListActivity.startMyDepartContactListActivity(mContext, item.getDeptid());
            }
        });
    }

    private void handleAllDepart(BaseRecyclerViewHolder holder, final BaseContactItemModel contactItemModel, int position) {
        final EntityDeptDALEx item = ((AllDepartContactItemModel) contactItemModel).getItem();
        RoundedImageView icon = (RoundedImageView) holder.getView(R.id.item_department_icon);
        TextView departmentName = (TextView) holder.getView(R.id.item_department_name);

        icon.setImageResource(R.drawable.img_alldepartment);
        departmentName.setText(item.getDeptname());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the own-department row, the tree screen also receives the department
                // name.
                DepartTreeContactListActivity.startActivity(mContext, item.getDeptname(), item.getDeptid());
            }
        });
    }

    private void handleCareContact(BaseRecyclerViewHolder holder, final BaseContactItemModel contactItemModel, int position) {
        final ContactDALExNew item = ((CareContactItemModel) contactItemModel).getItem();
        RoundedImageView iconView = (RoundedImageView) holder.getView(R.id.item_contact_icon);
        ImageView phoneView = (ImageView) holder.getView(R.id.item_contact_phone);
        TextView contactName = (TextView) holder.getView(R.id.item_contact_name);
        TextView department = (TextView) holder.getView(R.id.item_contact_department);
        TextView remark = (TextView) holder.getView(R.id.item_contact_remark);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.item_contact_cb);

        // The shared contact layout has a checkbox that this list always hides.
        checkBox.setVisibility(View.GONE);
        contactName.setText(item.getUsername());
        department.setText(item.getDeptname());
        // The default avatar is set first, so a recycled row never keeps the previous contact's
        // picture when usericon is empty or while the loader fetches.
        iconView.setImageResource(R.drawable.img_contact_default);
        if (!TextUtils.isEmpty(item.getUsericon())) {
            // A value starting with content is treated as a local content URI and loaded as is;
            // anything else is taken as a file id for the remote file service.
            if (item.getUsericon().startsWith("content")) {
                //使用本地头像
                QuaroraImageLoader.getInstance().displayImage(item.getUsericon(), iconView);
            } else {
                //使用网络的头像路径
                QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid=" + item.getUsericon(), iconView);
            }
        }

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCarePhoneClickListener != null) {
                    onCarePhoneClickListener.onCarePhoneClick(item);
                }
            }
        });

        //上一项不是关注的同事时显示引导
        if (position > 0) {
            // Example: for types [1, 3, 3, 4], the care header shows on position 1 and is hidden
            // on position 2, and position 3 shows the recent header from its own handler. Position
            // 0 always shows the header, since there is no row above it.
            BaseContactItemModel itemModel = getItem(position - 1);
            // Both branches set visibility because a recycled row may carry the other state from
            // its last item.
            if (itemModel.getModelType() != 3) {
                //显示引导
                remark.setText(mContext.getString(R.string.contact_markworkmate));
                remark.setVisibility(View.VISIBLE);
            } else {
                //隐藏引导
                remark.setVisibility(View.GONE);
            }
        } else {
            //显示引导
            remark.setText(mContext.getString(R.string.contact_markworkmate));
            remark.setVisibility(View.VISIBLE);
        }

        // The detail screen receives the user id under the extra key id.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactDetailActivity.class);
                intent.putExtra("id", item.getUserid());
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Mirrors the care handler, except for the model cast, the phone listener used and the header,
     * which marks the first row of a run of type 4 rows.
     */
    private void handleRecentlyContact(BaseRecyclerViewHolder holder, final BaseContactItemModel contactItemModel, int position) {
        final ContactDALExNew item = ((RecentlyContactItemModel) contactItemModel).getItem();
        RoundedImageView iconView = (RoundedImageView) holder.getView(R.id.item_contact_icon);
        ImageView phoneView = (ImageView) holder.getView(R.id.item_contact_phone);
        TextView contactName = (TextView) holder.getView(R.id.item_contact_name);
        TextView department = (TextView) holder.getView(R.id.item_contact_department);
        TextView remark = (TextView) holder.getView(R.id.item_contact_remark);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.item_contact_cb);

        checkBox.setVisibility(View.GONE);
        contactName.setText(item.getUsername());
        department.setText(item.getDeptname());
        iconView.setImageResource(R.drawable.img_contact_default);
        if (!TextUtils.isEmpty(item.getUsericon())) {
            if (item.getUsericon().startsWith("content")) {
                //使用本地头像
                QuaroraImageLoader.getInstance().displayImage(item.getUsericon(), iconView);
            } else {
                //使用网络的头像路径
                QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid=" + item.getUsericon(), iconView);
            }
        }

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecentPhoneClickListener != null) {
                    onRecentPhoneClickListener.onRecentPhoneClick(item);
                }
            }
        });

        //上一项不是最近联系人时显示引导
        if (position > 0) {
            // Same run check as for care rows, but against type 4.
            BaseContactItemModel itemModel = getItem(position - 1);
            if (itemModel.getModelType() != 4) {
                //显示引导
                remark.setText(mContext.getString(R.string.contact_recentcontact));
                remark.setVisibility(View.VISIBLE);
            } else {
                //隐藏引导
                remark.setVisibility(View.GONE);
            }
        } else {
            //显示引导
            remark.setText(mContext.getString(R.string.contact_recentcontact));
            remark.setVisibility(View.VISIBLE);
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactDetailActivity.class);
                intent.putExtra("id", item.getUserid());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Optional; when unset, taps on a care row's phone icon do nothing.
     */
    public interface OnCarePhoneClickListener {
        void onCarePhoneClick(ContactDALExNew contact);
    }

    public void setOnCarePhoneClickListener(OnCarePhoneClickListener onCarePhoneClickListener) {
        this.onCarePhoneClickListener = onCarePhoneClickListener;
    }

    /**
     * Optional, like the care listener, but for recent contact rows.
     */
    public interface OnRecentPhoneClickListener {
        void onRecentPhoneClick(ContactDALExNew contact);
    }

    public void setOnRecentPhoneClickListener(OnRecentPhoneClickListener onRecentPhoneClickListener) {
        this.onRecentPhoneClickListener = onRecentPhoneClickListener;
    }
}
