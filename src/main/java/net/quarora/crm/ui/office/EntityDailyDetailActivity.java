/*
 * Shows one daily report in a vertical list. onCreate binds the views, reads the record id from
 * the intent and runs refreshData, which fetches the record in a dialog task and puts it into the
 * adapter's list as its only row. A receiver for REFRESH_CUSTOMIZE_INFO runs refreshData again
 * while the activity lives, and onDestroy unregisters it.
 */
package net.quarora.crm.ui.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.data.model.office.DailyDetailModel;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.office.DailyDetailAdapter;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EntityDailyDetailActivity extends BasicSherlockActivity {

    /**
     * Intent extra keys filled by startEntityDailyDetailActivity; onCreate reads only RECID.
     */
    public static final String RECID = "recid";
    public static final String ENTITYID = "entityid";
    private String recId;
    private String entityId;
    /**
     * Response holder that onAsync replaces on each fetch and onResult reads for the loaded bean.
     */
    private CustomizeDynamicDetailEntity entity;
    @BindView(R.id.dailyinfo_list)
    XRecyclerView listView;
    private DailyDetailAdapter adapter;
    /**
     * Backing list shared with the adapter; refreshData clears it and adds the single loaded
     * model.
     */
    private ArrayList<DailyDetailModel> data;
    private SimpleDialogTask task;

    public static void startEntityDailyDetailActivity(Context context, String entityId,String recId) {
        Intent intent = new Intent(context, EntityDailyDetailActivity.class);
        intent.putExtra(RECID, recId);
        intent.putExtra(ENTITYID, entityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_info);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle("日报详情");
        // The entity id is fixed to the daily entity here rather than taken from the intent.
        entityId = EntityDALEx.Entity_Daily;
        recId = getIntent().getStringExtra(RECID);
        data = new ArrayList<DailyDetailModel>();
        adapter = new DailyDetailAdapter(this, data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh is off, so reloads come only from onCreate and the broadcast receiver.
        listView.setPullRefreshEnabled(false);
        listView.setAdapter(adapter);
        refreshData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_INFO);
        // Registered after the first refreshData call, so a broadcast that arrives while that load
        // runs hits the running-task guard and is dropped.
        registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_INFO)) {
                refreshData();
            }
        }
    };

    private void refreshData() {
        // A refresh requested while a fetch is running is ignored, not queued.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        task = new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                entity = new CustomizeDynamicDetailEntity();
                return entity.request(entityId, recId, 0);
            }

            @Override
            public void onResult(Object result) {
                String code = (String) result;
                // On success the list is cleared first, so it never holds more than one model; on
                // failure the code string goes to setDismissCallback and the shown row stays.
                if (code.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    DailyDetailModel model = new DailyDetailModel(entity.dynamicEntityBean);
                    data.clear();
                    data.add(model);
                    adapter.notifyDataSetChanged();
                } else {
                    setDismissCallback(code);
                }
            }
        };
        task.startTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver field is set when the object is built, so this always unregisters the one
        // registration made in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
