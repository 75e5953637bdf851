/*
 * Shows the entries returned by querySendQueueList as a list whose rows reflect each entry's send
 * status. The view and its inner adapter share one models list, so refresh only has to refill that
 * list and notify the adapter. Each row is inflated once and then recycled through a ViewHolder
 * kept in the row's tag. A failed entry shows a resend control that marks the model for resending
 * and hands it back to SendQueueHandler.
 */
package net.quarora.crm.widget.sendqueue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.sendqueue.ISendQueueModel;
import net.quarora.crm.sendqueue.SendQueueHandler;

public class SendQueueListView extends ListView{

    List<ISendQueueModel> models = new ArrayList<>();
    SendQueueAdapter adapter;

    public SendQueueListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter must exist before refresh runs, because refresh calls notifyDataSetChanged
        // on it. The same models list is passed in, so the view and the adapter both see every
        // change to it.
        adapter = new SendQueueAdapter(context, models);
        setAdapter(adapter);
        refresh();
    }

    public void refresh(){
        // Clearing first means a repeated refresh replaces the rows instead of appending
        // duplicates of the entries already shown.
        models.clear();
        models.addAll(SendQueueDALEx.get().querySendQueueList());
        adapter.notifyDataSetChanged();
    }

    class SendQueueAdapter extends BaseAdapter{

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
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its child views are looked up once. Otherwise the holder stored in the tag is
            // reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sendqueue_sending, null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setValue(convertView, getItem(position), position);
            return convertView;
        }

        class ViewHolder{
            TextView tv_label;
            TextView tv_resent;
            TextView tv_status;
            TextView tv_sendtime;
            ProgressBar pb_loading;

            public void init(View view){
                tv_label = (TextView) view.findViewById(R.id.sendqueue_sending_label);
                tv_resent = (TextView) view.findViewById(R.id.sendqueue_sending_resent);
                tv_status = (TextView) view.findViewById(R.id.sendqueue_sending_status);
                tv_sendtime = (TextView) view.findViewById(R.id.sendqueue_sending_sendtime);
                pb_loading = (ProgressBar) view.findViewById(R.id.sendqueue_sending_loading);
            }

            public void setValue(View view, final ISendQueueModel model, int position){
                tv_label.setText(model.getLabel());
                tv_status.setText(model.getStatus().message);
                tv_sendtime.setText(model.getSendtime());
                // Each branch sets both views because a recycled row may still show the resend
                // text or the spinner from its previous entry. For example, a row that showed a
                // Failed entry and now shows a Sending one hides resend and shows the spinner.
                if(model.getStatus()== ISendQueueModel.Status.Failed){
                    tv_resent.setVisibility(View.VISIBLE);
                    pb_loading.setVisibility(View.GONE);
                } else if(model.getStatus()== ISendQueueModel.Status.Sending) {
                    tv_resent.setVisibility(View.GONE);
                    pb_loading.setVisibility(View.VISIBLE);
                } else if(model.getStatus()== ISendQueueModel.Status.Success){
                    tv_resent.setVisibility(View.GONE);
                    pb_loading.setVisibility(View.GONE);
                } else if(model.getStatus()== ISendQueueModel.Status.Waiting){
                    tv_resent.setVisibility(View.GONE);
                    pb_loading.setVisibility(View.GONE);
                }
                // The listener is replaced on every bind so it captures the model the row now
                // shows. It can only be clicked while the resend view is visible, which is the
                // Failed case.
                tv_resent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        model.resendMessage();
                        // getContext here is the enclosing ListView's context, not the adapter's
                        // field.
                        SendQueueHandler.get().add(getContext(), model);
                    }
                });
            }
        }
    }
}
