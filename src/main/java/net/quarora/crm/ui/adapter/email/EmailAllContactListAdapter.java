/*
 * Lists email contacts of three model kinds in one list, choosing the layout and binder from each
 * model's getModelType. Type 1 is customer contacts and type 2 is local contacts, both on the
 * branch layout; type 3 is recent contacts on the leaf layout. Each binder casts the item to its
 * concrete model, so the type must agree with the class or the cast throws ClassCastException.
 * Recent-contact rows look up their icon in a local cache table before reading it remotely, and
 * the first row of each run of recent contacts shows a section caption.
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

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.model.email.EmailCustContactModel;
import net.quarora.crm.data.model.email.EmailLocalContactModel;
import net.quarora.crm.data.model.email.EmailRecentlyContactModel;
import net.quarora.crm.data.model.email.IEmailContactModel;

public class EmailAllContactListAdapter extends BaseRecyclerViewMultiTypeAdapter<IEmailContactModel> {

    /**
     * Stays null until setItemClickListener is called; each click checks it, so taps before that
     * do nothing.
     */
    private OnItemClickListener listener = null;
    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public EmailAllContactListAdapter(Context context, List<IEmailContactModel> datas) {
        super(context, datas);
        addItemType(1, R.layout.item_contact_branch_list);
        // Types 1 and 2 share the branch layout; only type 3 uses the views with item_contact ids.
        addItemType(3, R.layout.item_contact_leaf_list);
        addItemType(2, R.layout.item_contact_branch_list);
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final IEmailContactModel contact, int position) {
        switch (getItemMultiViewType(position)){
            case 1:
                handleCustContact(holder, contact, position);
                break;
            case 3:
                handleRecentlyContact(holder, contact, position);
                break;
            case 2:
                handleLocalContact(holder, contact, position);
                break;
        }
    }

    @Override
    protected int getItemMultiViewType(int position) {
        // Each model reports its own type, which drives both the layout that is picked and the
        // cast in the binder.
        return getItem(position).getModelType();
    }

    /**
     * 处理本地联系人列表
     */
    private void handleLocalContact(BaseRecyclerViewHolder holder, IEmailContactModel contact, int position) {
        // This cast is valid only because getModelType returned 2 for this item.
        final EmailLocalContactModel model = (EmailLocalContactModel) contact;
        RoundedImageView iconImg = (RoundedImageView) holder.getView(R.id.item_icon);
        TextView tvName = (TextView) holder.getView(R.id.item_name);

        tvName.setText(model.getName());
        QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(model.getIconUrl()), iconImg);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLocalContactItemClick(model);
                }
            }
        });
    }

    /**
     * 处理客户联系人列表
     */
    private void handleCustContact(BaseRecyclerViewHolder holder, IEmailContactModel contact, int position) {
        final EmailCustContactModel model = (EmailCustContactModel) contact;
        RoundedImageView iconImg = (RoundedImageView) holder.getView(R.id.item_icon);
        TextView tvName = (TextView) holder.getView(R.id.item_name);

        tvName.setText(model.getName());
        QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(model.getIconUrl()), iconImg);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCustContactItemClick(model);
                }
            }
        });
    }



    /**
     * 处理最近联系人列表
     */
    private void handleRecentlyContact(BaseRecyclerViewHolder holder, IEmailContactModel contact, int position) {
        final EmailRecentlyContactModel model = (EmailRecentlyContactModel) contact;
        String uri = model.getIconUrl();

        RoundedImageView iconImg = (RoundedImageView) holder.getView(R.id.item_contact_icon);
        TextView tvName = (TextView) holder.getView(R.id.item_contact_name);
        TextView tvAddress = (TextView) holder.getView(R.id.item_contact_email);
        TextView tvRemark = (TextView) holder.getView(R.id.item_contact_remark);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.item_contact_cb);
        // The leaf layout's checkbox is always hidden in this list.
        checkBox.setVisibility(View.GONE);

        tvName.setText(model.getName());
        tvAddress.setText(model.getEmailAddress());
        // An empty uri, or the fixed id compared here, shows the bundled default drawable without
        // any table lookup.
        if (TextUtils.isEmpty(uri) || "00000000-0000-0000-0000-000000000000".equals(uri)) {
            QuaroraImageLoader.getInstance().displayImage(R.drawable.img_contact_default, iconImg);
        } else {
            //先到数据库查询uri是否已经下载图片？如果下载则加载，没有下载则通过uri连接地址加载图片
            if (EntityIconDALEx.get().isExist(uri)) {
                EntityIconDALEx iconDALEx = (EntityIconDALEx) EntityIconDALEx.get().findById(uri);
                QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(iconDALEx.getIconpath()), iconImg);
            } else {
                // With no cached record, the image is read from the file service, with the uri
                // passed as the fileid parameter.
                String address = "http://crm.example:701/api/fileservice/read?fileid=" + uri;
                QuaroraImageLoader.getInstance().displayImage(address, iconImg);
            }
        }
        // The caption marks the start of the recent-contact section: it shows at position 0 or
        // when the previous row is not type 3, and is hidden otherwise. For types [1, 2, 3, 3],
        // position 2 shows the caption and position 3 hides it. Both outcomes set visibility
        // because holders are reused.
        if (position > 0) {
            IEmailContactModel previous = getItem(position - 1);
            if (previous.getModelType() != 3) {
                tvRemark.setText(mContext.getString(R.string.email_recentcontact));
                tvRemark.setVisibility(View.VISIBLE);
            } else {
                tvRemark.setVisibility(View.GONE);
            }
        } else {
            tvRemark.setText(mContext.getString(R.string.email_recentcontact));
            tvRemark.setVisibility(View.VISIBLE);
        }

        // The handler is replaced on each bind, so a reused row reports the model it now shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRecentlyItemClick(model);
                }
            }
        });
    }



    /**
     * There is one method per model kind, and each receives the model already cast to its class.
     */
    public interface OnItemClickListener {
        public void onLocalContactItemClick(EmailLocalContactModel data);

        public void onCustContactItemClick(EmailCustContactModel data);

        public void onRecentlyItemClick(EmailRecentlyContactModel data);
    }
}
