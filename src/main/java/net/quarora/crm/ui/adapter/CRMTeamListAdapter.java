/*
 * Backs a list view with CRMTeamDALEx records, one row per record, and leaves each row's layout
 * and binding to CRMTeamViewHolder.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.ui.adapter.crmteam.CRMTeamViewHolder;

public class CRMTeamListAdapter extends BaseAdapter{

    private Context context;

    private List<CRMTeamDALEx> data = new ArrayList<>();

    /**
     * Keeps the caller's list itself in place of the empty default, so a null list would make
     * getCount throw.
     */
    public CRMTeamListAdapter(Context context, List<CRMTeamDALEx> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CRMTeamDALEx getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CRMTeamViewHolder holder;
        // A new row gets a holder stored as the view tag, and a recycled row reuses that holder;
        // setValue then rebinds either kind.
        if (convertView == null){
            holder = new CRMTeamViewHolder(context);
            convertView = holder.getContentView();
            convertView.setTag(holder);
        }else{
            holder = (CRMTeamViewHolder)convertView.getTag();
        }
        holder.setValue(getItem(position));
        return convertView;
    }
}
