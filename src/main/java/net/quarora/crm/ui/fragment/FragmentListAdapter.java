/*
 * Adapter for the CRM entry list. Each row shows a label and an icon, draws group separators by
 * comparing its parendid with its neighbours', and opens a list page on click. The icon comes from
 * a drawable resource, the local icon table, a default icon or the file service by id, checked in
 * that order.
 */
package net.quarora.crm.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.model.FragmentListItem;
import net.quarora.crm.ui.factory.QuaroraListPageActivityFactory;

public class FragmentListAdapter extends BaseRecyclerViewAdapter<FragmentListItem> {

    public FragmentListAdapter(Context mContext, List<FragmentListItem> mData) {
        super(mContext, R.layout.item_fragment_list, mData);
    }

    @Override
    protected void convert(BaseRecyclerViewHolder helper, FragmentListItem item, int position) {
        TextView item_label = (TextView) helper.getView(R.id.item_label);
        ImageView item_icon = (ImageView) helper.getView(R.id.item_icon);
        View row = helper.getView(R.id.item_view);
        View item_list1 = helper.getView(R.id.item_list1);
        View item_list2 = helper.getView(R.id.item_list2);
        View item_list3= helper.getView(R.id.item_list3);

        item_label.setText(item.label);
        // icon is either an Integer resource id or a String icon id; any other type fails the cast
        // below.
        if (item.icon instanceof Integer) {
            item_icon.setImageResource((Integer) item.icon);
        } else {
            String iconId = (String)item.icon;
            // An id known to the local icon table loads from its stored path. An empty id loads
            // the default icon, and any other id is fetched from the file service.
            if (EntityIconDALEx.get().isExist(iconId)) {
                EntityIconDALEx entityIcon = (EntityIconDALEx) EntityIconDALEx.get().findById(iconId);
                QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(entityIcon.getIconpath()), item_icon);
            } else {
                if(TextUtils.isEmpty(iconId)){
                    QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(EntityIconDALEx.default_Icon), item_icon);
                }else{
                    QuaroraImageLoader.getInstance().displayImage("http://crm.example:701/api/fileservice/read?fileid=" + iconId, item_icon);
                }
            }
        }


        // A row that starts a group (the first row, or one whose parendid differs from the row
        // above) shows item_view and item_list1. A row that continues its group hides both and
        // shows item_list2 instead.
        if (position != 0) {
            FragmentListItem preItem = getItem(position - 1);
            if(preItem.parendid.equals(item.parendid)){
                row.setVisibility(View.GONE);
                item_list1.setVisibility(View.GONE);
                item_list2.setVisibility(View.VISIBLE);
            }else{
                row.setVisibility(View.VISIBLE);
                item_list1.setVisibility(View.VISIBLE);
                item_list2.setVisibility(View.GONE);
            }
        }else{
            row.setVisibility(View.VISIBLE);
            item_list1.setVisibility(View.VISIBLE);
            item_list2.setVisibility(View.GONE);
        }

        //是否有下一行分割线
        int _next = position + 1;
        // item_list3 closes a group: it shows on the last row and on any row whose next row has a
        // different parendid. For parendids "1","2","2", rows 0 and 2 show it and row 1 does not.
        if(_next == getItemCount() ){
            item_list3.setVisibility(View.VISIBLE);
        }else{
            FragmentListItem nextItem = getItem(_next);
            if(nextItem.parendid.equals(item.parendid)){
                item_list3.setVisibility(View.GONE);
            }else{
                item_list3.setVisibility(View.VISIBLE);
            }
        }

        helper.getView(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String entityID = item.entityId;
                // Items without an entity id open their own intentClass directly. Entity items
                // look up the list page class and pass the id as "entityId", and nothing happens
                // when no class is registered for that id.
                if(TextUtils.isEmpty(entityID)){
                    Intent intent = new Intent(mContext,item.intentClass);
                    mContext.startActivity(intent);
                }else{
                    Class pClass = QuaroraListPageActivityFactory.getActivityClass(entityID);
                    if(pClass == null){
                        return;
                    }
                    Intent intent = new Intent(mContext,pClass);
                    intent.putExtra("entityId", item.entityId);
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
