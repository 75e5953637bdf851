/*
 * Lists the connections of one record, identified by the entityid and recid intent extras, and
 * lets the user add or delete them. refreshList loads the list on pull-to-refresh, on a tap on the
 * empty view, and whenever a REFRESH_CONNECTION_LIST broadcast arrives. The add button opens
 * ConnectionAddActivity with the same two extras. A long press on a row asks for confirmation,
 * then deletes through ConnectionService on a background task. On success it sends a refresh
 * broadcast, and it refreshes again when the success dialog closes. The receiver is registered in
 * onCreate and removed in onDestroy.
 */
package net.quarora.crm.ui.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.connection.ConnectionListEntity;
import net.quarora.crm.data.model.Connection;
import net.quarora.crm.data.service.ConnectionService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.receiver.BroadcastConstants;

public class ConnectionActivity extends BasicSherlockActivity {

    /**
     * Intent extra keys, read in onCreate and passed on unchanged when ConnectionAddActivity is
     * launched.
     */
    public static final String TAG_ENTITYID = "entityid";
    public static final String TAG_RECID = "recid";

    @BindView(R.id.relation_list)
    CustomizeXRecyclerView listView;

    /**
     * Backing list given to the adapter; each successful load replaces the rows through
     * adapter.refreshList.
     */
    private List<Connection> datas = new ArrayList<>();
    private RelationListAdapter adapter;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;
    /**
     * Both are overwritten from the intent in onCreate, so they become null if the caller left an
     * extra out.
     */
    private String entityid = ""; //关系列表类型
    private String recid = "";   //唯一ID
    /**
     * Kept so refreshList can tell whether a load is still running.
     */
    private SimpleTask refreshTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entityid = getIntent().getStringExtra(TAG_ENTITYID);
        recid = getIntent().getStringExtra(TAG_RECID);
        setContentView(R.layout.activity_layout_relation);
        // Binding must follow setContentView, so that the lookups find this layout's views.
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle("关系");
        getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConnectionActivity.this, ConnectionAddActivity.class);
                intent.putExtra(TAG_ENTITYID, entityid);
                intent.putExtra(TAG_RECID, recid);
                startActivity(intent);
            }
        });
        listView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
        // Only pull-to-refresh is used, and the whole list comes back in one request, which is why
        // onLoadMore is empty.
        listView.setLoadingMoreEnabled(false);

        listView.setEmptyView(emptyview);
        emptyview.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                refreshList();
            }
        });

        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
            }
        });
        adapter = new RelationListAdapter(this, datas);
        listView.setAdapter(adapter);
        // The first load is requested through the list widget, not by calling refreshList
        // directly.
        listView.refresh();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_CONNECTION_LIST);
        // Registered after the list is set up, because onReceive calls listView.refresh().
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset make sure a repeated call does not unregister twice, which
        // would throw IllegalArgumentException.
        if(receiver!=null){
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without an action would make equals throw; the catch only prints the stack
            // trace.
            try {
                String action = intent.getAction();
                if (action.equals(BroadcastConstants.REFRESH_CONNECTION_LIST)) {
                    listView.refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private class RelationListAdapter extends BaseRecyclerViewAdapter<Connection> {
        RelationListAdapter(Context context, List<Connection> datas) {
            super(context, R.layout.item_connection_list, datas);
        }

        @Override
        protected void convert(BaseRecyclerViewHolder holder, final Connection item, int position) {
            TextView entityname = holder.getView(R.id.item_connection_entityname);
            TextView record = holder.getView(R.id.item_connection_rec);
            TextView remark = holder.getView(R.id.item_connection_remark);
            entityname.setText(item.getEntitytoname());
            record.setText(item.getRecidtoname());
            remark.setText(item.getRemark());
            holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SweetAlertDialog dialog = new SweetAlertDialog(ConnectionActivity.this, 3);
                    dialog.setTitleText(getString(R.string.alert_deleteconfirm));
                    dialog.setConfirmText(getString(R.string.common_confirm));
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                            deleteConnection(item);
                        }
                    });
                    dialog.setCancelText(getString(R.string.common_cancel));
                    dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    });
                    dialog.show();
                    return false;
                }
            });
        }

        /**
         * Runs the delete off the main thread inside a SimpleDialogTask. The service result is a
         * String: if it equals TAG_SUCCESS the delete succeeded, and otherwise the String is shown
         * as the error text.
         */
        private void deleteConnection(final Connection item) {
            new SimpleDialogTask(ConnectionActivity.this) {

                @Override
                public Object onAsync() {
                    return ConnectionService.deleteConnection(item.getConnectid());
                }

                @Override
                public void onResult(Object result) {
                    String data = (String) result;
                    if (BaseResponseEntity.TAG_SUCCESS.equals(data)) {
                        // This broadcast also reaches this activity's own receiver, and the
                        // dismiss callback refreshes once more after the success dialog closes.
                        // refreshList ignores a call while a load is running, so overlapping
                        // triggers start only one request.
                        sendBroadcast(new Intent(BroadcastConstants.REFRESH_CONNECTION_LIST));
                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                            @Override
                            public void onCallback() {
                                listView.refresh();
                            }
                        });

                    } else {
                        onToastErrorMsg(data);
                    }
                }
            }.startTask();
        }
    }

    private void refreshList() {
        // Only one load runs at a time: a call made during a running load simply returns. A
        // finished task is replaced with a new one each time, because an AsyncTask can be executed
        // only once.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        refreshTask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... strings) {
                return ConnectionService.connectionList(entityid,recid);
            }

            @Override
            protected void onPostExecute(Object o) {
                String result = (String) o;
                // The refresh header is stopped before the response is parsed, so it closes on
                // success and on failure alike. It is stamped with a time taken from the app
                // context's service time.
                listView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                ConnectionListEntity ce = new ConnectionListEntity();
                // Only success changes the list. Errors and timeouts leave the current rows as
                // they are.
                ce.handleResponse(result, new BaseResponseEntity.OnResponseListener<ConnectionListEntity>() {
                    @Override
                    public void onSuccess(String message, ConnectionListEntity em) {
                        adapter.refreshList(em.data);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onTimeout() {

                    }
                });

            }
        };
        refreshTask.startTask();
    }
}
