/*
 * Lists the user's temporarily saved drafts and lets them be reopened or deleted. onCreate binds
 * the views, sets up a non-paging adapter over datas and a receiver for the refresh broadcast,
 * then loads the list. Loading runs a SimpleDialogTask that calls TemporaryListEntity.request and
 * pushes its datas into the adapter. A long press confirms and runs a delete task with
 * TemporaryListDeleteEntity, which reloads the list on success. A tap builds an Intent for the
 * editor that matches the draft's input type, entity and flow id, carrying the draft's fields and
 * cache id.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.ContactFromPhoneDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.entity.temporarysave.TemporaryListDeleteEntity;
import net.quarora.crm.data.entity.temporarysave.TemporaryListEntity;
import net.quarora.crm.data.model.TemporarySaveModel;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.ui.office.EntityReportAddActivity;
import net.quarora.crm.ui.workflow.EntityWorkflowAddActivityNew;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class TemporaryListActivity extends BasicSherlockActivity {
    /**
     * TemporaryListActivity_ViewBinding fills these fields when ButterKnife.bind runs, and they
     * are package-private because that class assigns them directly.
     */
    @BindView(R.id.listview)
    CustomizeXRecyclerView listview;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;

    private TemporarySaveAdapter adapter;
    /**
     * This backing list is handed to the adapter at construction, and later contents arrive
     * through adapter.refreshList.
     */
    private List<TemporarySaveModel> datas = new ArrayList<>();
    /**
     * It is created lazily inside the load task and kept for later refreshes, and onResult reads
     * its datas after a successful request.
     */
    private TemporaryListEntity listEntity;

    /**
     * Both tasks are kept so refreshData and the delete confirm can check whether one is still
     * running and onDestroy can cancel them. Either may still be null.
     */
    private SimpleDialogTask loadDataTask, deleteTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporarysave);
        // Binding must follow setContentView, since the views are looked up in the content just
        // set.
        ButterKnife.bind(this);

        initView();
        // This runs after initView because the load result is pushed into the adapter created
        // there.
        refreshData();
    }

    private void initView() {
        getDefaultNavigation().setTitle(getString(R.string.mine_temporarysavelist));

        listview.setEmptyView(emptyview);
        // Paging and pull-to-refresh are off, so reloads come only from onCreate, the refresh
        // broadcast and successful deletes.
        listview.setLoadingMoreEnabled(false);
        listview.setPullRefreshEnabled(false);
        adapter = new TemporarySaveAdapter(this, R.layout.item_temporarysavelist, datas);
        listview.setAdapter(adapter);
        // longClickLitener is assigned by a field initialiser, so it is already non-null when
        // onCreate runs.
        adapter.setOnItemLongClickLitener(longClickLitener);

        // This pairs with the unregister in onDestroy.
        registerReceiver();
    }

    /** 注册各项广播接收器 */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_TEMPORARYSAVE_LIST);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the receiver stops a second pass from unregistering again, which Android rejects
        // with IllegalArgumentException.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        cancelTask(loadDataTask, deleteTask);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This repeats the filter's action check, and any broadcast of this action reloads the
            // whole list.
            if (intent.getAction().equals(BroadcastConstants.REFRESH_TEMPORARYSAVE_LIST)) {
                refreshData();
            }
        }
    };

    /** 刷新暂存列表 */
    private void refreshData() {
        // A load that is already running is left to finish, so repeated refresh broadcasts do not
        // stack duplicate requests.
        if(loadDataTask!=null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) return;
        loadDataTask = new SimpleDialogTask(TemporaryListActivity.this) {
            @Override
            public Object onAsync() {
                if (listEntity == null)
                    listEntity = new TemporaryListEntity();
                String id = "";
                return listEntity.request(id);
            }

            @Override
            public void onResult(Object result) {
                // request returns a status string. TAG_SUCCESS means listEntity.datas holds the
                // fresh list, and any other value is shown as the error text.
                String code = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    adapter.refreshList(listEntity.datas);
                } else {
                    TemporaryListActivity.this.onToastErrorMsg(code);
                }
            }
        };
        loadDataTask.startTask(getString(R.string.alert_loaddatanow));
    }

    /**
     * A long press asks for confirmation, then deletes the draft by its cache id and reloads the
     * list.
     */
    private BaseRecyclerViewAdapter.OnItemLongClickLitener longClickLitener = new BaseRecyclerViewAdapter.OnItemLongClickLitener<TemporarySaveModel>() {
        @Override
        public void onItemLongClick(View v, TemporarySaveModel model) {
            final SweetAlertDialog erroralertdialog = new SweetAlertDialog(TemporaryListActivity.this, 3);
            // This final copy lets the anonymous listener and task below capture the model.
            final TemporarySaveModel tmodel = model;
            erroralertdialog.setTitleText(getString(R.string.alert_deleteconfirm));
            erroralertdialog.setConfirmText(getString(R.string.common_confirm));
            erroralertdialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The confirm dialog closes before the delete starts. An older delete still
                    // running is cancelled, so only the latest one reports.
                    sweetAlertDialog.cancel();
                    if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
                        deleteTask.cancel(true);
                    }
                    deleteTask = new SimpleDialogTask(TemporaryListActivity.this) {
                        TemporaryListDeleteEntity deleteEntity = new TemporaryListDeleteEntity();
                        @Override
                        public Object onAsync() {
                            return deleteEntity.request(tmodel.getCacheid());
                        }

                        @Override
                        public void onResult(Object result) {
                            String code = (String) result;
                            if (code.equals(BaseResponseEntity.TAG_SUCCESS)) {
                                // On success the message is shown and refreshData reloads the
                                // list, so the deleted draft disappears. A failure code is shown
                                // instead, and nothing reloads.
                                setDismissCallback(TemporaryListActivity.this.getString(R.string.common_success));
                                TemporaryListActivity.this.refreshData();
                            } else {
                                setDismissCallback(code, 1);
                            }
                        }
                    };
                    deleteTask.startTask("正在删除中,请稍候...");
                }
            });
            erroralertdialog.setCancelText(getString(R.string.common_cancel));
            erroralertdialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                }
            });
            erroralertdialog.show();

        }
    };

    /**
     * This non-static inner adapter binds each row in convert and wires that row's click and long
     * press there.
     */
    class TemporarySaveAdapter extends BaseRecyclerViewAdapter<TemporarySaveModel> {

        public TemporarySaveAdapter(Context context, int layoutResId, List<TemporarySaveModel> datas) {
            super(context, layoutResId, datas);
        }

        @Override
        protected void convert(BaseRecyclerViewHolder holder, final TemporarySaveModel item, int position) {
            TextView textView1 = (TextView) holder.getView(R.id.item_customize_key1);
            TextView textView2 = (TextView) holder.getView(R.id.item_customize_key2);
            TextView textView3 = (TextView) holder.getView(R.id.item_customize_key3);
            TextView textView4 = (TextView) holder.getView(R.id.item_customize_key4);

            textView1.setText(item.getTitle());
            textView3.setText(item.getCreatedtime());
            // INVISIBLE keeps the fourth field's layout space while hiding it for every draft.
            textView4.setVisibility(View.INVISIBLE);
            EntityTypeDALEx typeDALEx = (EntityTypeDALEx) EntityTypeDALEx.get().findById(item.getTypeid());
            // The category name comes from local type data. If no type is found, this text is
            // cleared.
            if (typeDALEx != null)
                textView2.setText(typeDALEx.getCategoryname());
            else
                textView2.setText("");

            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    String flowId = "";
                    // The input type picks the editor: 1 is a form, 2 a business card and 3 a
                    // phone-contact import. flowId is filled only in case 1.
                    switch (item.getInputType()) {
                        case 1: //表单点击
                            // A non-empty flowid in the draft's extra data sends it to the
                            // workflow editor. Otherwise daily and weekly entities open the report
                            // editor, and every other entity opens the generic form.
                            if (item.getExtraDataMap() != null && item.getExtraDataMap().get("flowid") != null)
                                flowId = item.getExtraDataMap().get("flowid").toString();
                            if (!TextUtils.isEmpty(flowId)) {
                                intent.setClass(mContext, EntityWorkflowAddActivityNew.class);
                            } else {
                                if (item.getEntityid().equals(EntityDALEx.Entity_Daily) ||
                                        item.getEntityid().equals(EntityDALEx.Entity_Weekly)) {
                                    //汇报跳转
                                    intent.setClass(mContext, EntityReportAddActivity.class);
                                } else {
                                    intent.setClass(mContext, CustomizeAddActivity.class);
                                }
                            }
                            break;
                        case 2:  //名片点击
                            intent.setClass(mContext, BCContactVCardAddActivity.class);
                            intent.putExtra(BCContactVCardAddActivity.TAG_VCARDDATA, item.getScanData());
                            break;
                        case 3: //系统通讯录点击
                            intent.setClass(mContext, EntitySelectFromPhoneAddActivity.class);
                            // The scan data JSON is converted into a contact object by
                            // contactDalexTransForm.
                            intent.putExtra(EntitySelectFromPhoneAddActivity.TAG_CONTACTFROMPHONE, contactDalexTransForm(item.getScanData()));
                            break;
                    }

                    // Types 2 and 3 never set flowId, so they always take this branch and get the
                    // CustomizeAddActivity keys on top of their own extra.
                    if (TextUtils.isEmpty(flowId)) {
                        intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID, item.getEntityid());
                        intent.putExtra(CustomizeAddActivity.TAG_FORM_ID, item.getTypeid());
                        intent.putExtra(CustomizeAddActivity.TAG_TITLE, item.getTitle());
                        intent.putExtra(CustomizeAddActivity.TAG_RELENTITYREC_ID, item.getRecrelateid());
                        intent.putExtra(CustomizeAddActivity.TAG_RELENTITY_ID, item.getRelateentityid());
                        intent.putExtra(CustomizeAddActivity.TAG_RELENTITYTYPE_ID, item.getRelatetypeid());
                        intent.putExtra(CustomizeAddActivity.TAG_READONLY, item.getFieldname());
                        intent.putExtra(CustomizeAddActivity.TAG_ENTITY_BEANDATA, item.getExpandFieldsBean());
                        intent.putExtra("carOrcParam", item.getCarOrcParam());
                        intent.putExtra(CustomizeAddActivity.TAG_ENTRADATA, new SerializableParams(item.getExtraDataMap()));
                        intent.putExtra(CustomizeAddActivity.TAG_TEMPORARYCACHEID, item.getCacheid());
                        intent.putExtra(CustomizeAddActivity.TAG_TEMPORARY_FIELDRULES, new SerializableParams(item.getFieldRulesMap()));
                    } else {
                        // Workflow drafts get a narrower set of keys, several of them written as
                        // plain string literals instead of CustomizeAddActivity constants.
                        intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID, item.getEntityid());
                        intent.putExtra(CustomizeAddActivity.TAG_FORM_ID, item.getTypeid());
                        intent.putExtra(CustomizeAddActivity.TAG_TITLE, item.getTitle());
                        intent.putExtra("relrecid", item.getRecrelateid());
                        intent.putExtra("relEntityId", item.getRelateentityid());
                        intent.putExtra("entity_beandata", item.getExpandFieldsBean());
                        intent.putExtra("temporaryCacheId", item.getCacheid());
                        intent.putExtra("temporary_fieldrules", new SerializableParams(item.getFieldRulesMap()));
                        intent.putExtra("flowid", flowId);

                        // map is non-null here, because flowId is non-empty only when
                        // getExtraDataMap() returned a map in case 1. An absent relentitiydata is
                        // sent as an empty string.
                        Map map = item.getExtraDataMap();
                        intent.putExtra("relentitiydata", map.get("relentitiydata") == null ? "" : map.get("relentitiydata").toString());
                    }
                    mContext.startActivity(intent);
                }
            });
            holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // This is the listener set through setOnItemLongClickLitener in initView.
                    if (onItemLongClickLitener != null) {
                        onItemLongClickLitener.onItemLongClick(v, item);
                    }
                    // Returns true, so the long press is marked as consumed.
                    return true;
                }
            });
        }

        /** 通讯录通联转换 */
        private ContactFromPhoneDALEx contactDalexTransForm(String dataString) {
            // Name and birthday keep only the first array element, or an empty string when the
            // array is empty. Phone, email, organisation, address, job title and department keep
            // whole lists. A missing key gives an empty string from optString, which parseDataList
            // turns into an empty list. If dataString is not valid JSON, the exception is caught
            // and a blank contact is returned. For example, {"name":["a","b"]} yields display name
            // "a" and empty lists elsewhere.
            ContactFromPhoneDALEx contact = new ContactFromPhoneDALEx();
            JSONObject data;
            try {
                data = new JSONObject(dataString);
                List<String> nameList = parseDataList(data.optString("name"));
                List<String> birthdayList = parseDataList(data.optString("birthday"));
                contact.setDisplayName(nameList.size() > 0 ? nameList.get(0) : "");
                contact.setBirthday(birthdayList.size() > 0 ? birthdayList.get(0) : "");
                contact.setPhoneNum(parseDataList(data.optString("phone")));
                contact.setEmail(parseDataList(data.optString("email")));
                contact.setOrganization((parseDataList(data.optString("organizationname"))));
                contact.setLocation(parseDataList(data.optString("postaladdress")));
                contact.setJobTitle(parseDataList(data.optString("jobtitle")));
                contact.setDepartmentName(parseDataList(data.optString("departmentname")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return contact;
        }

        //解析json数组
        private List<String> parseDataList(String dataString) {
            List<String> dataList = new ArrayList<>();
            try {
                // Each element is stored through toString, so numbers and nested objects become
                // text. Input that is not a JSON array, including an empty string, is logged and
                // yields an empty list.
                JSONArray jsonArray = new JSONArray(dataString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    dataList.add(jsonArray.get(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return dataList;
        }
    }
}
