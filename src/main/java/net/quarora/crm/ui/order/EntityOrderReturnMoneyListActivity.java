/*
 * Shows the payment plans and payment records of one order, picked by the contractid and entityid
 * extras, as a paged list under a header with the order's name, unpaid amount and total. onCreate
 * reads the extras and builds the list, then starts two independent requests: the first list load,
 * asked for with listview.refresh(), and the page's permission codes. The permission reply decides
 * whether tapping a row edits it and whether an add button appears. Long-pressing a row offers
 * deletion. After a successful delete the list reloads from page one, and a REFRESH_CUSTOMIZE_INFO
 * broadcast asks the list to refresh.
 */
package net.quarora.crm.ui.order;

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
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.contract.CustomizePaymentDelectEntity;
import net.quarora.crm.data.entity.contract.CustomizePaymentRecordDelectEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityPageVisible;
import net.quarora.crm.data.entity.order.CustomizeOrderPaymentListEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.receiver.BroadcastConstants;

public class EntityOrderReturnMoneyListActivity extends BasicSherlockActivity {

    public static final String TAG_ContractId = "contractid";
    public static final String TAG_EntityId = "entityid";
    /** The payment plan entity: its rows are deleted as records of it. */
    private static final String PLAN_ENTITYID = "11fb78de-6b5f-4e87-a4a0-95d82794efb9";
    /**
     * Used only for the permission request. It is kept apart from refreshTask so the two requests
     * started together in onCreate do not block each other.
     */
    private SimpleTask task;
    /**
     * Shared by refreshList and loadMoreList; each checks it before starting, so neither begins a
     * page request while the other's is running.
     */
    private SimpleTask refreshTask;
    String contractid;
    String entityid;
    String entityname;

    @BindView(R.id.contract_name)
    TextView contract_name;
    @BindView(R.id.contract_money_pay)
    TextView contract_money_pay;
    @BindView(R.id.contract_money_total)
    TextView contract_money_total;
    @BindView(R.id.contract_container)
    RelativeLayout contract_container;
    @BindView(R.id.list)
    CustomizeXRecyclerView listview;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptylayout;
    EntityOrderMoneyRecordListAdapter adapter;

    List<DynamicEntityBean> data = new ArrayList<>();
    /**
     * Entities the add picker offers, in the order refreshMenu adds them; the picked position
     * indexes this list directly.
     */
    List<EntityDALEx> choices = new ArrayList<>();

    public static void startEntityReturnMoneyListActivity(Context context,String contractid, String entityid) {
        Intent i = new Intent(context, EntityOrderReturnMoneyListActivity.class);
        i.putExtra(TAG_ContractId,contractid);
        i.putExtra(TAG_EntityId,entityid);
        context.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneyrecord_list);
        ButterKnife.bind(this);

        contractid = getIntent().getStringExtra(TAG_ContractId);
        entityid = getIntent().getStringExtra(TAG_EntityId);
        // The entity's name is needed for the detail title. findById's result is used without a
        // check, so the entityid extra must name a stored entity.
        EntityDALEx byId = (EntityDALEx) EntityDALEx.get().findById(entityid);
        entityname = byId.getEntityname();

        getDefaultNavigation().setTitle(getString(R.string.crm_returnmoneyrecord));
        // refreshView installs the adapter and listeners and starts both requests. The receiver is
        // registered afterwards and removed in onDestroy.
        refreshView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_INFO);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // cancel(true) keeps onPostExecute from touching the views of a destroyed activity;
        // AsyncTask calls onCancelled instead.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        if(refreshTask!=null&&refreshTask.getStatus()== AsyncTask.Status.RUNNING){
            refreshTask.cancel(true);
        }
    }

    private void refreshView(){
        contract_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomizeInfoActivity.startCustomizeInfoActivity(EntityOrderReturnMoneyListActivity.this, contractid, entityid,
                        String.format(getString(R.string.common_detailtitle), entityname),entityid,true,true);
            }
        });
        listview.setEmptyView(emptylayout);
        adapter = new EntityOrderMoneyRecordListAdapter(this,data);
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
            public void onItemLongClick(View view, DynamicEntityBean data) {
                //删除
                new SweetAlertDialog(EntityOrderReturnMoneyListActivity.this, 3)
                        .setTitleText(getString(R.string.alert_deleteconfirm))
                        .setConfirmText(getString(R.string.common_confirm))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();

                                final DynamicEntityBean item = data;
                                new SimpleDialogTask(EntityOrderReturnMoneyListActivity.this){
                                    BaseResponseEntity entity;

                                    @Override
                                    protected void onPreExecute() {
                                        // Chosen on the UI thread before onAsync runs. A "rectype"
                                        // of 1 deletes through the plan delete request, and any
                                        // other value through the record delete request. This
                                        // reads "rectype", not the "type" key the adapter uses to
                                        // pick layouts.
                                        if(Integer.valueOf(item.getBeanMap().get("rectype").toString())==1){
                                            entity = new CustomizePaymentDelectEntity();
                                        }else {
                                            entity = new CustomizePaymentRecordDelectEntity();
                                        }

                                    }

                                    @Override
                                    public Object onAsync() {
                                        String recid = item.getBeanMap().get("recid").toString();
                                        // The plan delete needs the plan entity id as well as the
                                        // recid, while the record delete needs only the recid. The
                                        // instanceof test follows the choice made in onPreExecute.
                                        return entity instanceof CustomizePaymentDelectEntity ? entity.requestJson(PLAN_ENTITYID, recid) : entity.requestJson(recid);
                                    }

                                    @Override
                                    public void onResult(Object o) {
                                        String response = (String) o;
                                        entity.handleResponse(response, new BaseResponseEntity.OnResponseListener() {
                                            @Override
                                            public void onError(int errorcode, String errormsg) {
                                                onToastErrorMsg(errormsg);
                                            }

                                            @Override
                                            public void onSuccess(String msg, BaseResponseEntity resultData) {
                                                // Reloading from page one removes the deleted row;
                                                // setDismissCallback gets the success text for the
                                                // progress dialog.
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
                        })
                        .setCancelText(getString(R.string.common_cancel))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        })
                        .show();
            }
        });
        // The adapter and listeners are in place before refresh(), so the load it asks for has a
        // bound list to fill. The permission request then runs alongside it.
        listview.setAdapter(adapter);
        listview.refresh();
        loadEntityPageVisible();

    }

    //右上角菜单
    private void refreshMenu(){
        // The plan entity is looked up by the same id used for deleting plans; the record entity
        // comes from EntityDALEx.Entity_OrderRecord.
        String planid = PLAN_ENTITYID;
        String payid = EntityDALEx.Entity_OrderRecord;
        EntityDALEx planDALEx = EntityDALEx.get().queryEntityById(planid);
        EntityDALEx payDALEx = EntityDALEx.get().queryEntityById(payid);

        // Each entity is offered only if queryEntityById finds it. With both found, index 0 is the
        // plan and 1 the record; with neither, the method returns before adding any add button.
        if(planDALEx!=null){
            choices.add(planDALEx);
        }
        if(payDALEx!=null){
            choices.add(payDALEx);
        }
        if(choices.size()==0){
            return;

        }

        getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> choicelist = new ArrayList<>();
                for(EntityDALEx entity:choices){
                    choicelist.add(entity.getEntityname());
                }
                PickerView.builder().setTitle(getString(R.string.common_pleasechoose)).setSingleContents(choicelist).setContext(EntityOrderReturnMoneyListActivity.this).setPickerType(2).build()
                .showPickView(new PickerView.singleContent() {
                    @Override
                    public void data(String s, int i) {
                        // i is the position in choicelist, which was built from choices in the
                        // same order, so startCaAct can use it on choices unchanged.
                        startCaAct(i);
                    }
                });
            }
        });
    }

    private void startCaAct(int i) {
        EntityDALEx choice = choices.get(i);


        // When this check returns true, no add form is opened from here.
        if(CustomizeAddActivity.isSimpleEntityNeedApprovel(choice.getEntityid(),this)){
            return;
        }

        Intent intent = new Intent(this, CustomizeAddActivity.class);
        intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID,choice.getEntityid());
        // The entity id doubles as the form id, and contractid goes in as the related record id
        // for the new plan or record.
        intent.putExtra(CustomizeAddActivity.TAG_FORM_ID,choice.getEntityid());
        intent.putExtra(CustomizeAddActivity.TAG_TITLE,String.format(getString(R.string.common_addtitle), choice.getEntityname()));
        intent.putExtra(CustomizeAddActivity.TAG_RELENTITYREC_ID,contractid);
        startActivity(intent);

    }

    //刷新
    private void refreshList(){
        // A pull while a page request runs must still end the refresh animation, or it would keep
        // spinning; the running request is left to finish.
        if(refreshTask!=null&&refreshTask.getStatus() == AsyncTask.Status.RUNNING){
            listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            return;
        }
        // A refresh asks for the first page; the list's index goes back to it only when
        // handleResult replaces the rows.
        refreshTask = new SimpleTask() {
            int pageindex = 1;
            CustomizeOrderPaymentListEntity entity = new CustomizeOrderPaymentListEntity();
            @Override
            protected Object doInBackground(String... params) {
                return entity.request(entityid,contractid,pageindex);
            }

            @Override
            protected void onPostExecute(Object o) {
                String response = (String) o;
                // The indicator stops before the response is checked, so it ends on failure too.
                // The header is updated only on success, with the unpaid amount shown in
                // contract_money_pay.
                listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                if (BaseResponseEntity.TAG_SUCCESS.equals(response)) {
                    handleResult(true,entity.data.pagedata);
                    contract_name.setText(entity.data.contractname);
                    contract_money_pay.setText(entity.data.unpaymentmony+"");
                    contract_money_total.setText(entity.data.totalmoney+"");
                } else {
                    onToast(getString(R.string.alert_loaddatafailed));
                }
            }
        };
        refreshTask.startTask();
    }

    //加载更多
    private void loadMoreList(){
        // Skips while any page request runs, including a refresh, so a load-more cannot append
        // rows fetched for a list that is being replaced.
        if(refreshTask!=null&&refreshTask.getStatus() == AsyncTask.Status.RUNNING){
            return;
        }
        refreshTask = new SimpleTask() {
            // Read on the UI thread when the task is built, not in doInBackground, which runs off
            // the UI thread.
            int pageindex = listview.getPageIndex();
            CustomizeOrderPaymentListEntity entity = new CustomizeOrderPaymentListEntity();
            @Override
            protected Object doInBackground(String... params) {
                return entity.request(entityid,contractid,pageindex);
            }

            @Override
            protected void onPostExecute(Object o) {
                String response = (String) o;
                // Signalled before the response is checked, so the footer stops on failure as
                // well.
                listview.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(response)) {
                    handleResult(false,entity.data.pagedata);
                } else {
                    onToast(getString(R.string.alert_loaddatafailed));
                }
            }
        };
        refreshTask.startTask();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastConstants.REFRESH_CUSTOMIZE_INFO)) {
                listview.refresh();
            }
        }
    };

    /**
     * A refresh replaces the rows and resets the page index, and a load-more appends. After
     * either, a page of 20 or more rows advances the index and keeps load-more on, while a shorter
     * page marks the end. For example, a refresh returning 7 rows shows those 7 and turns
     * load-more off; one returning 20 turns it on for the next page.
     */
    private void handleResult(boolean isRefresh,List<DynamicEntityBean> mdatas) {
        if(isRefresh){
            adapter.refreshList(mdatas);
            listview.resetPageIndex();
            // Turned back on because an earlier short page may have switched it off; the size
            // check below can switch it off again.
            listview.setLoadingMoreEnabled(true);
        }else {
            adapter.addList(mdatas);
        }

        if (mdatas.size() < 20) {
            listview.setLoadingMoreEnabled(false);
        } else {
            listview.addPageIndex();
            listview.setLoadingMoreEnabled(true);
        }
    }


    //权限
    private void loadEntityPageVisible() {
        // A call while the permission request runs is ignored. A retry from the error dialog
        // happens after onPostExecute has returned, when the earlier task is finished.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        task = new SimpleTask() {
            CustomizeDynamicEntityPageVisible pageVisible;

            @Override
            protected Object doInBackground(String... params) {
                pageVisible = new CustomizeDynamicEntityPageVisible();
                // Asks for the item codes visible on "OrderPaymentPage" for this order record;
                // handleButton looks for the edit and add codes in the reply.
                return pageVisible.request(entityid, contractid, "OrderPaymentPage");
            }

            @Override
            protected void onPostExecute(Object response) {
                String result = (String) response;
                pageVisible.handleResponse(result, new BaseResponseEntity.OnResponseListener<CustomizeDynamicEntityPageVisible>() {
                    @Override
                    public void onError(int errorcode, String errormsg) {
                        // The user can confirm to repeat the request, or cancel and keep editing
                        // off with no add button.
                        new SweetAlertDialog(EntityOrderReturnMoneyListActivity.this, 3).setTitleText(getString(R.string.alert_getfunctionpermisionfailed)).setConfirmText(getString(R.string.common_confirm)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                                loadEntityPageVisible();
                            }
                        }).setCancelText(getString(R.string.common_cancel)).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        }).show();
                    }

                    @Override
                    public void onSuccess(String msg, CustomizeDynamicEntityPageVisible resultData) {

                        handleButton(resultData.data.item);
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg("获取数据权限超时");
                    }
                });
            }
        };
        task.startTask();
    }

    /**
     * Only the presence of the codes matters: "OrderPaymentEdit" lets row taps open edit forms,
     * and "OrderPaymentAdd" builds the add button. A null or empty list returns early and keeps
     * the defaults of no editing and no add button.
     */
    private void handleButton(List<CustomizeDynamicEntityPageVisible.ItemModel> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        boolean isEdit = false;
        boolean isAdd = false;
        List<String> collect = new ArrayList<>();
        for (CustomizeDynamicEntityPageVisible.ItemModel model : list) {
            collect.add(model.itemcode);
        }
        isEdit = collect.contains("OrderPaymentEdit");
        adapter.setEnableEdit(isEdit);
        isAdd = collect.contains("OrderPaymentAdd");
        if(isAdd){
            refreshMenu();
        }

    }
}
