/*
 * Shows a paged list of payment plans and payment records that belong to one parent contract or
 * order, identified by the record id in the launch intent. The list's refresh and load-more
 * callbacks run background requests that fill the adapter 20 rows at a time. Each successful
 * refresh also updates the header amounts, stores the refund type and the two entity ids sent by
 * the server, and recomputes add, edit and delete permissions from them. Those permissions decide
 * whether an add button appears in the navigation bar and whether a long press offers deletion. A
 * REFRESH_CUSTOMIZE_INFO broadcast reloads the list.
 */
package net.quarora.crm.ui.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.pickViews.PickerView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityCompomentDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.contract.CustomizePaymentDelectEntity;
import net.quarora.crm.data.entity.contract.CustomizePaymentListEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.receiver.BroadcastConstants;

public class EntityReturnMoneyListActivity extends BasicSherlockActivity {
    @BindView(R.id.list)
    CustomizeXRecyclerView listview;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptylayout;

    @BindView(R.id.contract_container)
    RelativeLayout entity_container;     //合同名称点击事件
    @BindView(R.id.contract_name)
    TextView contract_name;         //合同名称
    @BindView(R.id.contract_money_pay)
    TextView contract_money_pay;         //未收款金额
    @BindView(R.id.contract_money_total)
    TextView contract_money_total;         //总金额

    /**
     * Intent extra keys written by startEntityReturnMoneyListActivity and read back under the same
     * names in onCreate.
     */
    public static final String TAG_RecId = "recid";
    public static final String TAG_EntityId = "entityid";
    public static final String TAG_Reccode = "reccode";

    /**
     * Values of the server's refundtype that startCusAct compares against to decide whether recid
     * is passed to the add form as orderid or as contractid.
     */
    public static final String REFUNDTYPE_ORDER = "1";
    public static final String REFUNDTYPE_CONTRACT = "2";

    /**
     * Read from the launch intent; recid is sent with every page request, and reccode is only
     * shown as header text.
     */
    String recid, entityid, reccode;
    /**
     * Initial backing list handed to the adapter in refreshView; later pages reach the adapter
     * through refreshList and addList in handleResult.
     */
    List<DynamicEntityBean> data = new ArrayList<DynamicEntityBean>();
    /**
     * Entities the user may add records to, rebuilt by permissionInit after each refresh; its
     * order is the order of the picker items, so a picker position indexes it directly.
     */
    List<EntityDALEx> choices = new ArrayList<EntityDALEx>();
    EntityReturnMoneyRecordListAdapter adapter;
    /**
     * Holds whichever page task started last, refresh or load-more, so each method can see whether
     * the other is still running.
     */
    private SimpleTask refreshTask;

    /**
     * Copied from each successful refresh before permissionInit runs, so it is set by the time the
     * add button can be shown.
     */
    private String refundtype = "";
    /**
     * The long-press handler picks one of these two ids by the row's rectype and sends it with the
     * delete request.
     */
    private String entityId_Plan = "";
    private String entityId_BackPayment = "";
    /**
     * Both stay false until permissionInit grants delete rights; while the matching flag is false
     * a long press does nothing.
     */
    private boolean planDeletable = false;
    private boolean paymentDeletable = false;

    public static void startEntityReturnMoneyListActivity(Context context, String recid, String entityid, String reccode) {
        Intent intent = new Intent(context, EntityReturnMoneyListActivity.class);
        intent.putExtra(TAG_RecId, recid);
        intent.putExtra(TAG_EntityId, entityid);
        intent.putExtra(TAG_Reccode, reccode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneyrecord_list);
        ButterKnife.bind(this);

        // Read before refreshView, because the header click handler and the first page request
        // both use these values.
        recid = getIntent().getStringExtra(TAG_RecId);
        entityid = getIntent().getStringExtra(TAG_EntityId);
        reccode = getIntent().getStringExtra(TAG_Reccode);

        getDefaultNavigation().setTitle(getString(R.string.crm_returnmoneyrecord));
        // refreshView ends with listview.refresh(), which reaches refreshList through the loading
        // listener, so the first page loads here.
        refreshView();

        // Registered after the views are bound so listview exists when a broadcast arrives;
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_INFO);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_INFO)) {
                // Runs the same path as a pull-to-refresh: page index reset, first page reloaded,
                // header and permissions updated.
                listview.refresh();
            }
        }
    };

    private void refreshView() {

        entity_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the entity in the local store by entityid only to build the detail
                // title from its name.
                EntityDALEx dalEx = (EntityDALEx) EntityDALEx.get().findById(entityid);
                CustomizeInfoActivity.startCustomizeInfoActivity(EntityReturnMoneyListActivity.this, recid, entityid, String.format(getString(R.string.common_detailtitle), dalEx.getEntityname()), entityid, true, true);
            }
        });

        listview.setEmptyView(emptylayout);
        // The adapter is created here but attached at the end of refreshView, after its long-click
        // listener is set.
        adapter = new EntityReturnMoneyRecordListAdapter(this, data);
        listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });

        adapter.setOnItemLongClickLitener(new BaseRecyclerViewAdapter.OnItemLongClickLitener<DynamicEntityBean>() {
            @Override
            public void onItemLongClick(View view, final DynamicEntityBean item) {
                String entityId = "";
                boolean deletable = true;
                // rectype comes from the row's bean map as an object, so it is turned to text and
                // parsed; "1" selects the plan entity and "2" the payment-record entity.
                switch (Integer.valueOf(item.getBeanMap().get("rectype").toString())) {
                    case 1:
                        entityId = entityId_Plan;
                        deletable = planDeletable;
                        break;

                    case 2:
                        entityId = entityId_BackPayment;
                        deletable = paymentDeletable;
                        break;
                }

                // Without delete rights for the row's entity the long press is ignored and no
                // dialog opens.
                if (!deletable)
                    return;

                SweetAlertDialog dialog = new SweetAlertDialog(EntityReturnMoneyListActivity.this, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(getString(R.string.alert_deleteconfirm));
                dialog.setConfirmText(getString(R.string.common_confirm));
                // Copied into a final local so the anonymous task below can capture it.
                final String finalEntityId = entityId;
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetDialog) {
                        // The confirm dialog is closed before the delete task starts; the task
                        // shows its own progress dialog with the text given to startTask.
                        sweetDialog.cancel();
                        new SimpleDialogTask(EntityReturnMoneyListActivity.this) {
                            CustomizePaymentDelectEntity entity;
                            @Override
                            protected void onPreExecute() {
                                // Created in onPreExecute so it exists before onAsync sends the
                                // request through it.
                                entity = new CustomizePaymentDelectEntity();
                            }

                            @Override
                            public Object onAsync() {
                                // Sends the chosen entity id with the row's own recid; the raw
                                // response string is parsed in onResult.
                                return entity.request(finalEntityId,item.getBeanMap().get("recid").toString());
                            }

                            @Override
                            public void onResult(Object object) {
                                entity.handleResponse((String) object, new BaseResponseEntity.OnResponseListener() {
                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        onToastErrorMsg(errorMsg);
                                    }

                                    @Override
                                    public void onSuccess(String msg, BaseResponseEntity baseEntity) {
                                        // On success the whole list reloads rather than removing
                                        // the row locally, which also refreshes the header amounts
                                        // and permissions.
                                        refreshList();
                                        setDismissCallback(getString(R.string.common_success));
                                    }

                                    @Override
                                    public void onTimeout() {
                                        onToastErrorMsg(getString(R.string.alert_requesttimeout));
                                    }
                                });
                            }
                        }.startTask("正在删除中,请稍后...");
                    }
                });
                dialog.setCancelText(getString(R.string.common_cancel));
                dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        listview.setAdapter(adapter);
        listview.refresh();
    }

    private void refreshMenu() {
        // With no choices the method leaves the navigation bar untouched.
        if (choices.size() != 0) {
            getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Labels are built in choices order, so if only the payment entity may be
                    // added, picker position 0 is the payment entity.
                    List<String> contents = new ArrayList<String>();
                    for (EntityDALEx dalEx : choices)
                        contents.add(dalEx.getEntityname());

                    PickerView.builder().setTitle(getString(R.string.common_pleasechoose)).setSingleContents(contents)
                            .setContext(EntityReturnMoneyListActivity.this).setPickerType(2).build().showPickView(new PickerView.singleContent() {
                        @Override
                        public void data(String value, int position) {
                            startCusAct(position);
                        }
                    });
                }
            });
        }
    }

    private void startCusAct(int position) {
        EntityDALEx dalEx = choices.get(position);
        // Stops here, without opening the form, when isSimpleEntityNeedApprovel returns true for
        // the chosen entity.
        if (CustomizeAddActivity.isSimpleEntityNeedApprovel(dalEx.getEntityid(), EntityReturnMoneyListActivity.this))
            return;
        Intent intent = new Intent(EntityReturnMoneyListActivity.this, CustomizeAddActivity.class);
        intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID, dalEx.getEntityid());
        // The entity id is passed as both the entity id and the form id.
        intent.putExtra(CustomizeAddActivity.TAG_FORM_ID, dalEx.getEntityid());
        intent.putExtra(CustomizeAddActivity.TAG_TITLE, String.format(getString(R.string.common_addtitle), dalEx.getEntityname()));

        // Extra data that links the new record to its parent: refundtype "2" gives
        // contractid=recid, "1" gives orderid=recid, and any other value sends only refundtype.
        Map<String, Object> exm = new LinkedHashMap<String, Object>();
        if (refundtype.equals(REFUNDTYPE_CONTRACT))
            exm.put("contractid", recid);
        else if (refundtype.equals(REFUNDTYPE_ORDER))
            exm.put("orderid", recid);
        exm.put("refundtype", refundtype);
        intent.putExtra(CustomizeAddActivity.TAG_ENTRADATA, new SerializableParams(exm));

        startActivity(intent);
    }

    private void refreshList() {
        // refreshTask is shared with loadMoreList, so a running load of either kind is cancelled
        // and replaced by this refresh.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(false);
            listview.loadMoreComplete();
        }
        // Reset before the task object is built, because the task reads the page index into its
        // own field at construction.
        listview.resetPageIndex();
        refreshTask = new SimpleTask() {
            // Captured when the task is built, not in doInBackground, so later page index changes
            // do not alter a request already under way.
            int pageindex = listview.getPageIndex();
            CustomizePaymentListEntity entity = new CustomizePaymentListEntity();

            @Override
            protected Object doInBackground(String... params) {
                return entity.request(recid, pageindex);
            }

            @Override
            protected void onPostExecute(Object object) {
                String code = (String) object;
                // Called before the result is checked so the pull indicator stops on failure too;
                // the shown time comes from the server time held by the app context.
                listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    handleResult(true, entity.data.pagedata);
                    contract_name.setText(reccode);
                    contract_money_pay.setText(entity.data.unpaymentmony);
                    contract_money_total.setText(entity.data.totalmoney);
                    // These values are kept for the long-press delete and the add form; the
                    // adapter receives the ids and names of both entities.
                    refundtype = entity.data.refundtype;
                    entityId_Plan = entity.data.planentity;
                    entityId_BackPayment = entity.data.paymentsentity;
                    adapter.setEntityId_BackPaymentPlan(entity.data.planentity);
                    adapter.setEntityId_BackPaymentRecord(entity.data.paymentsentity);
                    adapter.setEntityName_BackPaymentPlan(entity.data.planentitename);
                    adapter.setEntityName_BackPaymentRecord(entity.data.paymentsentityname);

                    // Runs last because it uses the values just stored and ends by rebuilding the
                    // add menu.
                    permissionInit(entity.data.planentity, entity.data.planentitename, entity.data.paymentsentity, entity.data.paymentsentityname);
                } else {
                    onToast(getString(R.string.alert_loaddatafailed));
                }
            }
        };
        refreshTask.startTask();
    }

    private void loadMoreList() {
        // Load-more is skipped while any page task runs, so it never races a refresh or another
        // load-more.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        refreshTask = new SimpleTask() {
            // By now handleResult has advanced the index after the previous full page, so this
            // requests the next page.
            int pageindex = listview.getPageIndex();
            CustomizePaymentListEntity entity = new CustomizePaymentListEntity();

            @Override
            protected Object doInBackground(String... params) {
                return entity.request(recid, pageindex);
            }

            @Override
            protected void onPostExecute(Object object) {
                String code = (String) object;
                // Called before the result is checked so the loading footer stops on failure too.
                listview.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    handleResult(false, entity.data.pagedata);
                } else {
                    onToast(getString(R.string.alert_loaddatafailed));
                }
            }
        };
        refreshTask.startTask();
    }

    /**
     * Example: a refresh returning 20 rows replaces the list, advances the page index and keeps
     * load-more on; a following load returning 7 rows appends them and turns load-more off.
     */
    private void handleResult(boolean refresh, List<DynamicEntityBean> data) {
        if (refresh) {
            adapter.refreshList(data);
            // Re-enabled on every refresh because an earlier short page may have turned it off;
            // the size check below can turn it off again.
            listview.setLoadingMoreEnabled(true);
        } else
            adapter.addList(data);

        // a page shorter than 20 items is the last one
        if (data.size() < 20) {
            listview.setLoadingMoreEnabled(false);
        } else {
            listview.addPageIndex();
            listview.setLoadingMoreEnabled(true);
        }
    }

    /**
     * Sets add, edit and delete permissions for the payment plan and payment record entities.
     */
    private void permissionInit(String entityId_Plan, String entityName_Plan, String entityId_Payment, String entityName_Payment) {
        // Choices, flags and adapter rights are all reset first so rights from an earlier refresh
        // do not survive when the server now names other entities or the user lost a right.
        choices.clear();
        planDeletable = false;
        paymentDeletable = false;
        adapter.setPlanEditable(false);
        adapter.setPaymentEditable(false);
        // Built from the ids and names in the response rather than looked up locally, so the
        // picker shows the names the server sent.
        EntityDALEx planEntity = new EntityDALEx();
        EntityDALEx paymentEntity = new EntityDALEx();
        planEntity.setEntityid(entityId_Plan);
        planEntity.setEntityname(entityName_Plan);
        paymentEntity.setEntityid(entityId_Payment);
        paymentEntity.setEntityname(entityName_Payment);
        if(planEntity!=null)
        {
            // A right is granted only when both the user's function list and the entity's
            // component list contain the action; if functions holds EntityDataDelete but
            // components does not, planDeletable stays false.
            List<String> functions = UserFunctionDALEx.get().getListFuncByEntityId(entityId_Plan);
            List<String> components = EntityCompomentDALEx.get().queryComptactionListByEntityId(entityId_Plan);
            if (functions.contains(EntityCompomentDALEx.EntityDataAdd) && components.contains(EntityCompomentDALEx.EntityDataAdd)) {
                choices.add(planEntity);
            }
            if (functions.contains("EntityDataEdit") && components.contains("EntityDataEdit")) {
                adapter.setPlanEditable(true);
            }
            // This flag is reset above and set to true here when allowed.
            if (functions.contains("EntityDataDelete") && components.contains("EntityDataDelete")) {
                planDeletable = true;
            }
        }


        // The plan entity is checked first, so when both may be added the picker lists the plan
        // before the payment record.
        if(paymentEntity!=null) {
            List<String> functions = UserFunctionDALEx.get().getListFuncByEntityId(entityId_Payment);
            List<String> components = EntityCompomentDALEx.get().queryComptactionListByEntityId(entityId_Payment);
            if (functions.contains(EntityCompomentDALEx.EntityDataAdd) && components.contains(EntityCompomentDALEx.EntityDataAdd)) {
                choices.add(paymentEntity);
            }
            if (functions.contains("EntityDataEdit") && components.contains("EntityDataEdit")) {
                adapter.setPaymentEditable(true);
            }
            if (functions.contains("EntityDataDelete") && components.contains("EntityDataDelete")) {
                paymentDeletable = true;
            }
        }
        // Called after choices is rebuilt so the add button reflects the new rights.
        refreshMenu();
    }
}
