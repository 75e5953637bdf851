/*
 * Shows one weekly report as a vertical list built from the server's detail rows followed by any
 * summary rows. A tab menu in the action bar offers related add actions. refreshData runs a
 * dialog-backed async request, rebuilds the shared data list from the JSON, adjusts the add button
 * and tabs by who created the report and whether a summary exists, then notifies the adapter. A
 * registered broadcast receiver re-runs that load when customize info changes, and onDestroy
 * unregisters it and cancels any running load.
 */
package net.quarora.crm.ui.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.office.WeeklyDetailModel;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.office.WeeklyDetailAdapter;
import net.quarora.crm.widget.dynamic.customize.CustomizeAddDynamicTabMenuContainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 周报详情
 */
public class EntityWeeklyDetailActivity extends BasicSherlockActivity {
    /**
     * Intent extra keys used by startEntityWeeklyDetailActivity.
     */
    public static final String ENTITYID = "entityid";
    public static final String RECID = "recid";

    /**
     * The same list instance is handed to the adapter, so the load clears and refills it in place
     * and then notifies the adapter rather than replacing it.
     */
    private ArrayList<WeeklyDetailModel> data = new ArrayList<>();
    private CustomizeDynamicDetailEntity entity;
    private SimpleDialogTask task;

    @BindView(R.id.weeklyinfo_list)
    XRecyclerView listView;
    private WeeklyDetailAdapter adapter;

    private String recId;
    private String entityId;

    @BindView(R.id.weely_detail_tabmenu)
    CustomizeAddDynamicTabMenuContainer layout_tabmenu;

    /**
     * Puts both the record id and the entity id into the intent as extras.
     */
    public static void startEntityWeeklyDetailActivity(Context context, String entityId, String recId) {
        Intent intent = new Intent(context, EntityWeeklyDetailActivity.class);
        intent.putExtra(RECID, recId);
        intent.putExtra(ENTITYID, entityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_detail);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle("周报详情");
        recId = getIntent().getStringExtra(RECID);
        // The entity id is always the weekly entity id here; only the record id comes from the
        // intent.
        entityId = EntityDALEx.Entity_Weekly;
        initView();
    }

    private void initView() {
        adapter = new WeeklyDetailAdapter(this, data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh is off; reloads come from the broadcast receiver instead.
        listView.setPullRefreshEnabled(false);
        listView.setAdapter(adapter);

        layout_tabmenu.setRelEntityRecId(recId);
        layout_tabmenu.setRelentityid(entityId);


        // The first load starts before the receiver is registered, so a broadcast can only trigger
        // later reloads.
        refreshData();


        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_INFO);
        registerReceiver(receiver, filter);
    }


    private void refreshMenuTab() {
        // The load result can arrive after the activity has started finishing, so the tab menu is
        // not touched then.
        if (isFinishing())
            return;

        layout_tabmenu.refreshTab();

        // The add button toggles the tab menu only when it has tabs; otherwise it is cleared with
        // an empty label and no listener.
        if (layout_tabmenu.isHasTab()) {
            getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layout_tabmenu.isShown()) {
                        layout_tabmenu.dismiss();
                    } else {
                        layout_tabmenu.show();
                    }
                }
            });
        } else {
            getDefaultNavigation().setRightButton("", null);
        }
    }

    //重写 处理返回事件，若TabMenu显示则隐藏
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open tab menu and consumes the key; only a closed menu lets back
        // reach the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && layout_tabmenu.isShown()) {
            layout_tabmenu.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void refreshData() {
        // A broadcast during a running load is dropped instead of starting a second overlapping
        // request.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        task = new SimpleDialogTask(EntityWeeklyDetailActivity.this) {

            @Override
            public Object onAsync() {
                // The request leaves the raw JSON in entity.datajson, which onResult reads after a
                // success code.
                entity = new CustomizeDynamicDetailEntity();
                return entity.request(entityId, recId, 0);
            }

            @Override
            public void onResult(Object data) {
                // The task result is a status string: the success tag, an error message, or empty,
                // which falls back to the generic load-failed text.
                String code = (String) data;
                if (code.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    String datajson = entity.datajson;
                    // The parameter named data shadows the field, so the field is reached through
                    // the outer instance.
                    EntityWeeklyDetailActivity.this.data.clear();
                    JSONObject jsonResult = null;
                    try {
                        jsonResult = new JSONObject(datajson);

                        JSONArray array = jsonResult.optJSONArray("summary");
                        JSONArray arraydetail = jsonResult.optJSONArray("detail");

                        // Detail rows are added first, so they always precede summary rows in the
                        // list.
                        if (null != arraydetail && arraydetail.length() > 0) {
                            for (int i = 0; i < arraydetail.length(); i++) {
                                JSONObject item = arraydetail.getJSONObject(i);
                                DynamicEntityBean bean = new DynamicEntityBean(item);
                                WeeklyDetailModel modelWORK = new WeeklyDetailModel(bean, EntityDALEx.Entity_Weekly);
                                EntityWeeklyDetailActivity.this.data.add(modelWORK);
                            }

                            // The first detail row's creator is compared as a string with the
                            // current account. A creator who is not the current user loses the add
                            // button and the weekly-summary tab.
                            if (("" + EntityWeeklyDetailActivity.this.data.get(0).getReccreator()).equals(CrmAppContext.getInstance().getLastOriginalAccount())) {
                                getDefaultNavigation().getRightButton().setVisibility(View.VISIBLE);
                            } else {
                                getDefaultNavigation().getRightButton().setVisibility(View.GONE);
                                //非所属员工，隐藏添加按钮并删除相应TAB
                                layout_tabmenu.deleteDynamicTab(EntityDALEx.Entity_WeeklySummary);
                            }
                        }

                        // Any summary row also removes the weekly-summary tab, whoever the creator
                        // is.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                DynamicEntityBean bean = new DynamicEntityBean(item);
                                WeeklyDetailModel modelPLAN = new WeeklyDetailModel(bean, EntityDALEx.Entity_WeeklySummary);
                                EntityWeeklyDetailActivity.this.data.add(modelPLAN);
                            }
                            //有数据 删除相应TAB
                            layout_tabmenu.deleteDynamicTab(EntityDALEx.Entity_WeeklySummary);
                        }
                        // Runs only if the JSON parsed fully. On a parse error, rows already added
                        // stay and are still shown by the notify below.
                        refreshMenuTab();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs on parse errors too, so the cleared list never stays out of sync with
                    // the adapter.
                    adapter.notifyDataSetChanged();
                } else {
                    onToastErrorMsg(TextUtils.isEmpty(code) ? getString(R.string.alert_getdatafailed) : code);
                }
            }
        };

        task.startTask(getString(R.string.alert_loaddatanow));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        // A load still running when the activity is destroyed is cancelled.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }

    }

    /**
     * Only the customize-info refresh action triggers a reload, matching the filter registered in
     * initView.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_INFO)) {
                refreshData();
            }
        }
    };
}
