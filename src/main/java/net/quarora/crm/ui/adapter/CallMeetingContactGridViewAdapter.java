/*
 * Shows a grid of contacts followed by optional action tiles: an add tile and, when at least one
 * contact exists, a delete tile that toggles a remove mode. The real contacts live in gridData,
 * and init rebuilds the base adapter's mData from them before each redraw, because
 * notifyDataSetChanged calls init. Each item's model type picks its binder: 0 is the add tile, 1
 * the delete tile and 2 a contact. In remove mode, contact tiles show a badge and report taps
 * through onReduceClick. The actual removal is left to the listener, which can call remove to
 * change both lists.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.common.adapter.BaseViewHolder;
import com.quarora.widgetlib.common.adapter.BaseViewMultiITypeCommonAdapter;
import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.model.contact.ContactModel;

public class CallMeetingContactGridViewAdapter extends BaseViewMultiITypeCommonAdapter<ContactModel> {


    /**
     * These two flags decide whether init appends the add tile and, when contacts exist, the
     * delete tile; they are read only when init runs.
     */
    boolean operatorAdd = false;
    boolean operatorReduce = false;
    /**
     * Holds the contacts without the action tiles; their positions match the first positions of
     * mData, so one index works for both lists.
     */
    private List<ContactModel> gridData = new ArrayList<>();
    /**
     * True while remove mode is on; the delete tile flips it, the add tile clears it, and init
     * clears it when no contacts remain.
     */
    boolean isReducing = false;
    private int res_default = R.drawable.img_contact_default;
    private int res_add = R.drawable.img_grid_contact_add;
    private int res_reduce = R.drawable.img_grid_contact_delete;

    public CallMeetingContactGridViewAdapter(Context context, List<ContactModel> data, boolean operatorAdd, boolean operatorReduce) {
        super(context, data);
        this.gridData.addAll(data);

        // All three model types share one layout; the binders differ only in what they put into
        // it.
        addItemType(0, R.layout.item_formfield_contact_grid);
        addItemType(1, R.layout.item_formfield_contact_grid);
        addItemType(2, R.layout.item_formfield_contact_grid);

        this.operatorReduce = operatorReduce;
        this.operatorAdd = operatorAdd;

        init();
    }

    /**
     * Rebuilds the shown list as contacts first, then the add tile, then the delete tile. Example:
     * two contacts with both flags on give four items, with the contacts at 0 and 1, add at 2 and
     * delete at 3; with no contacts, only the add tile remains.
     */
    public void init() {
        mData.clear();
        this.mData.addAll(this.gridData);

        // With nothing left to remove, remove mode is switched off, so contacts added later do not
        // appear with badges.
        if (gridData.size() == 0) {
            isReducing = false;
        }
        if (operatorAdd) {
            mData.add(new ContactModel(0));
        }

        if (operatorReduce) {
            if(gridData.size() > 0)
            {
                mData.add(new ContactModel(1));
            }
        }
    }

    @Override
    public List<ContactModel> getData(){
        return gridData;
    }

    @Override
    public void refreshList(List<ContactModel> dataArr) {
        // Replaces the contacts; addList then rebuilds and redraws the grid.
        gridData.clear();
        addList(dataArr);
    }

    @Override
    public void addList(List<ContactModel> dataArr) {
        gridData.addAll(dataArr);
        init();
        // This rebuilds mData again through init, so the grid shows the new contacts and the right
        // tiles.
        notifyDataSetChanged();
    }

    @Override
    public void remove(int correctPos) {
    	// The same index is removed from both lists, which works because contacts come before the
    	// tiles in mData; an index past the contacts throws at gridData first.
    	gridData.remove(correctPos);
    	super.remove(correctPos);
    }

    /**
     * True shows the add tile and false hides it; the change appears only after the next
     * notifyDataSetChanged.
     */
    public void setDisableOperatorAdd(boolean canAdd) {
        this.operatorAdd = canAdd;
    }

    /**
     * True allows the delete tile and false hides it; like the add flag, it takes effect on the
     * next rebuild.
     */
    public void setDisableOperatorReduce(boolean canReduce) {
        this.operatorReduce = canReduce;
    }


    @Override
    public void notifyDataSetChanged() {
        init();
        super.notifyDataSetChanged();
    }


    @Override
    protected void bindView(BaseViewHolder holder, final ContactModel item, final int position) {
        // The switch has no default, so an item with any other model type is left unbound.
        switch (item.getModeltype()) {
            case 0: {
                handleAdd(holder, item, position);
                break;
            }
            case 1: {
                handleDelete(holder, item, position);
                break;
            }
            case 2: {
                handleNormal(holder, item, position);
                break;
            }
        }
    }


    @Override
    protected int getItemMultiViewType(int position) {
        // The view type is the item's model type, which matches the three types registered in the
        // constructor.
        return getItem(position).getModeltype();
    }

    private void handleAdd(BaseViewHolder holder, ContactModel item, int position) {
        final RoundedImageView rivAvatar = (RoundedImageView) holder.getView(R.id.item_grid_icon);
        final TextView tvName = (TextView) holder.getView(R.id.item_grid_name);
        final ImageView ivReduce = (ImageView) holder.getView(R.id.item_grid_reduce);

        QuaroraImageLoader.getInstance().displayImage(res_add, rivAvatar);
        tvName.setText(mContext.getString(R.string.common_add));
        ivReduce.setVisibility(View.GONE);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In remove mode, the add tile ends remove mode instead of starting an add.
                if (isReducing) {
                    isReducing = !isReducing;
                    notifyDataSetChanged();
                } else {
                    if (null != onGridItemClickListener)
                        onGridItemClickListener.onAddClick();
                }
            }
        });
    }

    private void handleDelete(BaseViewHolder holder, ContactModel item, int position) {
        final RoundedImageView rivAvatar = (RoundedImageView) holder.getView(R.id.item_grid_icon);
        final TextView tvName = (TextView) holder.getView(R.id.item_grid_name);
        final ImageView ivReduce = (ImageView) holder.getView(R.id.item_grid_reduce);

        QuaroraImageLoader.getInstance().displayImage(res_reduce, rivAvatar);
        tvName.setText(mContext.getString(R.string.schedule_delete));
        ivReduce.setVisibility(View.GONE);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles remove mode; the redraw rebinds contact tiles with or without the badge
                // and tap handling.
                isReducing = !isReducing;
                notifyDataSetChanged();
            }
        });
    }


    private void handleNormal(BaseViewHolder holder, final ContactModel item, final int position) {
        final RoundedImageView rivAvatar = (RoundedImageView) holder.getView(R.id.item_grid_icon);
        final TextView tvName = (TextView) holder.getView(R.id.item_grid_name);
        final ImageView ivReduce = (ImageView) holder.getView(R.id.item_grid_reduce);

        tvName.setText(item.getName());

        String icon = item.getIcon();

        // Icons are looked up in this order: a stored entity icon with this id, shown through the
        // HEADIMG scheme; a string starting with content, passed as it is; any other non-empty
        // string, used as a file id on the file service; otherwise the default avatar.
        if (EntityIconDALEx.get().isExist(icon)) {
            EntityIconDALEx entityIcon = (EntityIconDALEx) EntityIconDALEx.get().findById(icon);
            QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(entityIcon.getIconpath()), rivAvatar);
        }else if(!TextUtils.isEmpty(icon) && icon.startsWith("content")) {
            QuaroraImageLoader.getInstance().displayImage(icon, rivAvatar);
        }else if (!TextUtils.isEmpty(icon)) {
            QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid=" + icon, rivAvatar);
        } else {
            QuaroraImageLoader.getInstance().displayImage(res_default, rivAvatar);
        }

        if (isReducing) {
            ivReduce.setVisibility(View.VISIBLE);

            // position is the index in mData, which equals the contact's index in gridData, so the
            // listener can pass it straight to remove.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onReduceClick(position, item);
                    }
                }
            });
        } else {
            ivReduce.setVisibility(View.GONE);
            // A recycled tile may still carry a remove-mode listener, so it is cleared here;
            // setOnClickListener marks a view clickable even when passed null, which is why
            // setClickable(false) comes after it.
            holder.getConvertView().setOnClickListener(null);
            holder.getConvertView().setClickable(false);
        }
    }


    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    private OnGridItemClickListener onGridItemClickListener;

    /**
     * These are the tile callbacks; this adapter calls onAddClick from the add tile outside remove
     * mode and onReduceClick from contact tiles in remove mode.
     */
    public interface OnGridItemClickListener {
        public void onAddClick();

        public void onAddResult(List<ContactModel> resultList);

        public void onItemClick(int position);

        public void onReduceClick(int pos, ContactModel contactEx);
    }
}
