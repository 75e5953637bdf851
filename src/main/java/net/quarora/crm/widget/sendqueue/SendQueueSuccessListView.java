/*
 * Shows the entries returned by querySuccessList as a read-only history list with a fixed text
 * footer below it. As in the sending list, the view and its adapter share one models list, so
 * refresh clears and refills it and then notifies the adapter. Rows are recycled through a
 * ViewHolder stored in each row's tag and show only a label and a send time.
 */
package net.quarora.crm.widget.sendqueue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.sendqueue.ISendQueueModel;

/**
 * 发送成功的历史信息
 */
public class SendQueueSuccessListView extends ListView {

    List<ISendQueueModel> models = new ArrayList<>();
    SendQueueAdapter adapter;

    public SendQueueSuccessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer is added before setAdapter because older Android versions reject
        // addFooterView once an adapter has been set.
        addFoot();
        adapter = new SendQueueAdapter(context, models);
        setAdapter(adapter);
        refresh();
    }

    public void refresh() {
        models.clear();
        models.addAll(SendQueueDALEx.get().querySuccessList());
        adapter.notifyDataSetChanged();
    }

    private void addFoot(){
        TextView foot = new TextView(getContext());
        // The footer spans the full list width, and its height is 40dp converted to pixels for the
        // screen density.
        foot.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CoreScreenUtil.dip2px(getContext(), 40)));
        foot.setGravity(Gravity.CENTER);
        foot.setTextColor(getContext().getResources().getColor(R.color.gray_font_3));
        foot.setText(getContext().getString(R.string.alert_sendlistsavetwoweek));
        // Passing null data and true makes the footer row selectable. The footer is not one of the
        // adapter's positions, so getCount does not include it.
        addFooterView(foot, null, true);
    }

    class SendQueueAdapter extends BaseAdapter {

        Context context;
        List<ISendQueueModel> models;

        public SendQueueAdapter(Context context, List<ISendQueueModel> models) {
            this.context = context;
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public ISendQueueModel getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a missing convertView triggers inflation. Recycled rows reuse the holder from
            // their tag, so the two text fields are looked up once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sendqueue_success, null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setValue(convertView, getItem(position), position);
            return convertView;
        }

        class ViewHolder {
            TextView tv_label;
            TextView tv_sendtime;

            public void init(View view) {
                tv_label = (TextView) view.findViewById(R.id.sendqueue_success_label);
                tv_sendtime = (TextView) view.findViewById(R.id.sendqueue_success_sendtime);
            }

            /**
             * Both fields are overwritten on every bind, so a recycled row never keeps text from
             * its earlier entry.
             */
            public void setValue(View view, final ISendQueueModel model, int position) {
                tv_label.setText(model.getLabel());
                tv_sendtime.setText(model.getSendtime());
            }
        }
    }
}
