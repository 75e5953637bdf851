/*
 * Builds the row of tab buttons for one related record and runs the action behind each tab.
 * Callers set the record ids and entity data, register workflow, custom and function-button tabs,
 * then call refreshTab. refreshTab filters the collected entities against the user's permission
 * ids, wraps each in a TabMenuModel with a TabMenuEvent, and appends the custom tabs after them.
 * Several events run a SimpleDialogTask on the host context, which is cast to
 * BasicSherlockActivity. The transform events chain four steps: fetch rules, pick one, convert the
 * data, then open an add or edit screen that may offer the next transform.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.ContactFromPhoneDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.customize.CustomizeCallServiceEntity;
import net.quarora.crm.data.entity.customize.CustomizeTransformDataEntity;
import net.quarora.crm.data.entity.customize.CustomizeTransformRulesEntity;
import net.quarora.crm.data.entity.customize.CustomizeUpdateStatusEntity;
import net.quarora.crm.data.model.customize.CustomizeFunctionButtonModel;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.PrintModelSingleSelectActivity;
import net.quarora.crm.ui.SimpleWebViewActivity;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.ui.customize.CustomizeEditActivity;
import net.quarora.crm.ui.workflow.EntityWorkflowAddActivityNew;
import net.quarora.crm.ui.workflow.EntityWorkflowAddInfoActivityNew;
import net.quarora.crm.ui.workflow.EntityWorkflowCustomizeInfoActivityNew;
import net.quarora.crm.util.SystemLogicHelper;
import net.quarora.crm.widget.dynamic.tabmenu.ITabMenuModel;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuContainer;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuEvent;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeTabMenuContainer extends TabMenuContainer {

    /**
     * Holds only the tabs built by the last refreshTab or addTabsAndRefresh pass. isHasTab and
     * getTabSize read this list, so tabs registered after that pass are not counted until
     * refreshTab runs again.
     */
    private List<ITabMenuModel> tabs = new ArrayList<>();
    //审批
    private Map<String, String> auditworkflow;
    //业务动作
    private Map<String, String> dynamicworkflow;
    /**
     * Uses the same entity-id keys as dynamicworkflow; both addWorkflowAddTab overloads write both
     * maps together. refreshTab unboxes this value for every dynamicworkflow key, so the two maps
     * must stay in step.
     */
    private Map<String, Integer> dynamicworkflowCheckState;
    //后续流程
    private Map<String, String> workRelFlow;
    //自定义变种,map的key为buttoncode,value为tabmenumodel
    private Map<String, ITabMenuModel> customTabsMap;
    /**
     * Candidate entities for tabs; list order becomes tab order. The list is loaded from
     * EntityDALEx by relentityid and extended by the addWorkflow*CaseTab methods.
     */
    private List<EntityDALEx> entities;
    /**
     * relentityid, relentityrecid and relEntityTypeId identify the record being viewed. Workflow
     * and add events read these fields when tapped. Function-button events copy them when
     * addFunctionButtonTabs runs, so the setters must be called before it.
     */
    private String relentityid;
    private String relentityrecid;
    private String relEntityTypeId;
    private List<CustomizeFunctionButtonModel> functionButtonModels;
    private DynamicEntityBean entityBean;
    /**
     * Each kind of background request keeps its own task, so a running one can be detected to
     * ignore or replace a repeat tap, and cancelled in onDetachedFromWindow.
     */
    private SimpleDialogTask transFormDataTask;
    private SimpleDialogTask transFormRuleTask;
    private SimpleDialogTask updateDataTask;
    private SimpleDialogTask openH5Task;
    private SimpleDialogTask callServiceTask;

    public CustomizeTabMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the entity list with a fresh query for this id, which drops entities added earlier
     * through addWorkflow*CaseTab, and clears the audit and dynamic workflow maps. workRelFlow and
     * customTabsMap keep their entries. Call this before the add* methods.
     */
    public void setRelentityid(String relentityid) {
        this.relentityid = relentityid;
        if (auditworkflow != null) auditworkflow.clear();
        if (dynamicworkflow != null) dynamicworkflow.clear();
        if (entities == null) entities = new ArrayList<>();
        else entities.clear();
        entities.addAll(EntityDALEx.get().queryEntitiesByRelentityid(relentityid));
    }

    public void setRelEntityRecId(String relEntityRecId) {
        this.relentityrecid = relEntityRecId;
    }

    public void setRelEntityTypeId(String relEntityTypeId) {
        this.relEntityTypeId = relEntityTypeId;
    }

    public void setFunctionButtonModels(List<CustomizeFunctionButtonModel> functionButtonModels) {
        this.functionButtonModels = functionButtonModels;
    }

    public void setEntityBean(DynamicEntityBean entityBean) {
        this.entityBean = entityBean;
    }

    /**
     * Empties the workflow and custom-tab maps, so function-button tabs must be added again before
     * the next refreshTab. Entities are reloaded for the current relentityid only if the list
     * already exists. workRelFlow and dynamicworkflowCheckState are not touched.
     */
    public void reset() {
        if (auditworkflow != null) auditworkflow.clear();
        if (dynamicworkflow != null) dynamicworkflow.clear();
        if (entities != null) entities.clear();
        if (customTabsMap != null) customTabsMap.clear();
        if (entities != null) {
            entities.clear();
            entities.addAll(EntityDALEx.get().queryEntitiesByRelentityid(relentityid));
        }
    }

    /**
     * Returns false both when tabs is null and when it is empty.
     */
    public boolean isHasTab() {
        if (tabs == null) return false;
        return tabs.size() > 0 ? true : false;
    }

    public int getTabSize() {
        if (tabs == null) return 0;
        return tabs.size();
    }

    /**
     * Appends the entity and marks it as an audit-workflow tab. The map value is the entity id
     * itself, so AddWorkflowAddCaseEvent receives the entity id as its flowid, and refreshTab
     * checks permission against that id. Calling this twice for one entity lists it twice, which
     * gives two tabs.
     */
    public void addWorkflowAddCaseTab(EntityDALEx entity) {
        if (entities == null) entities = new ArrayList<>();
        entities.add(entity);
        if (auditworkflow == null) {
            auditworkflow = new LinkedHashMap<>();
        }
        auditworkflow.put(entity.getEntityid(), entity.getEntityid());
    }

    /**
     * Stores a three-link chain in one map: entity id to flow id, flow id to record id, record id
     * to title. For example, E1, F1, R1 and T produce E1→F1, F1→R1 and R1→T, and refreshTab walks
     * E1→F1→R1→T. All three kinds of id share one key space, so they must be distinct across every
     * entry.
     */
    public void addWorkflowEditCaseTab(EntityDALEx entity, String flowid, String recid, String title) {
        if (entities == null) entities = new ArrayList<>();
        entities.add(entity);
        if (workRelFlow == null) {
            workRelFlow = new LinkedHashMap<>();
        }
        workRelFlow.put(entity.getEntityid(), flowid);
        workRelFlow.put(flowid, recid);
        workRelFlow.put(recid, title);
    }

    /**
     * Removes every occurrence of each given id. The explicit Iterator lets entries be removed
     * while the list is being walked without a ConcurrentModificationException. The workflow maps
     * are left as they are, and the change shows only after the next refreshTab.
     */
    public void deleteDynamicTabs(String[] entityids) {
        if(entities == null){
            return;
        }
        for (String entityid : entityids) {
            Iterator<EntityDALEx> iterator = entities.iterator();
            while(iterator.hasNext()){
                EntityDALEx entity = iterator.next();
                if(entity.getEntityid().equals(entityid)){
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Records the flow id and the check state for the entity. A second call for the same entity
     * replaces both values while keeping the entity's original position in the maps.
     */
    public void addWorkflowAddTab(String entityid, String flowid, int workflowState) {
        if (dynamicworkflow == null) {
            dynamicworkflow = new LinkedHashMap<>();
        }
        if (dynamicworkflowCheckState == null) {
            dynamicworkflowCheckState = new LinkedHashMap<>();
        }
        dynamicworkflowCheckState.put(entityid, workflowState);
        dynamicworkflow.put(entityid, flowid);
    }

    /**
     * Same as the three-argument overload, with -1 stored as the check state.
     */
    public void addWorkflowAddTab(String entityid, String flowid) {
        if (dynamicworkflow == null) {
            dynamicworkflow = new LinkedHashMap<>();
        }
        if (dynamicworkflowCheckState == null) {
            dynamicworkflowCheckState = new LinkedHashMap<>();
        }
        dynamicworkflowCheckState.put(entityid, -1);
        dynamicworkflow.put(entityid, flowid);
    }

    /**
     * Rebuilds the visible tabs from scratch: clearTabs, then entity tabs, then custom tabs, then
     * addTabsAndRefresh.
     */
    public void refreshTab() {
        // An empty, non-null entity list shows only custom tabs. If there are none either, only
        // clearTabs runs and addTabsAndRefresh is skipped. A null list falls through to the
        // general path, which produces custom tabs only.
        if (entities != null && entities.size() == 0) {
            clearTabs();
            if (tabs != null) {
                tabs.clear();
            }
            if (customTabsMap != null && customTabsMap.size() > 0) {
                if (tabs == null) {
                    tabs = new ArrayList<>();
                }
                tabs.addAll(customTabsMap.values());
                addTabsAndRefresh(tabs);
            }
            return;
        }
        // The three flags are computed once so the per-entity checks below skip map lookups when a
        // map is absent or empty.
        boolean isdynamicworkflow = dynamicworkflow != null && dynamicworkflow.size() != 0;
        boolean isWorkflowAddCase = auditworkflow != null && auditworkflow.size() != 0;
        boolean isWorkflowRelation = workRelFlow != null && workRelFlow.size() != 0;
        clearTabs();
        if (tabs == null) {
            tabs = new ArrayList<>();
        } else {
            tabs.clear();
        }
        // Permission ids allowed for the related entity's page. Which id is checked depends on the
        // tab kind: the flow id for dynamic-workflow and relation tabs, the entity id for audit
        // and plain add tabs.
        List<String> permissionids = UserFunctionDALEx.get().getEntityPageDynamicByEntityId(relentityid);
        if (entities != null) {
            for (EntityDALEx entity : entities) {
                String name = entity.getEntityname();

                String iconUrl = entity.getIcons();
                // The branches are checked in priority order: dynamic workflow, audit, relation,
                // plain add. An entity found in several maps becomes only the first matching kind.
                // If that kind's permission check fails, continue drops the entity rather than
                // trying a later branch.
                if (isdynamicworkflow && dynamicworkflow.containsKey(entity.getEntityid())) {
                    if (!permissionids.contains(dynamicworkflow.get(entity.getEntityid()))) continue;
                    // Unboxes the stored state; the addWorkflowAddTab overloads always store one
                    // alongside the flow id.
                    int workkflowstate = dynamicworkflowCheckState.get(entity.getEntityid());
                    tabs.add(new TabMenuModel(name, iconUrl, new AddWorkflowAddEvent(entity, dynamicworkflow.get(entity.getEntityid()), workkflowstate)));
                } else if (isWorkflowAddCase && auditworkflow.containsKey(entity.getEntityid())) {
                    if (!permissionids.contains(entity.getEntityid())) continue;
                    tabs.add(new TabMenuModel(name, iconUrl, new AddWorkflowAddCaseEvent(entity, auditworkflow.get(entity.getEntityid()))));
                } else if (isWorkflowRelation && workRelFlow.containsKey(entity.getEntityid())) {
                    // Walks the chain written by addWorkflowEditCaseTab: entity id to flow id,
                    // then flow id to record id, then record id to title.
                    String flowid = workRelFlow.get(entity.getEntityid());
                    if (!permissionids.contains(flowid)) continue;
                    String recid = workRelFlow.get(flowid);
                    String title = workRelFlow.get(recid);
                    tabs.add(new TabMenuModel(name, iconUrl, new AddWorkflowEditEvent(entity, flowid, recid, title)));
                } else if (permissionids.contains(entity.getEntityid())) {
                    tabs.add(new TabMenuModel(name, iconUrl, new AddDynamicEvent(entity)));
                }
            }
        }
        // Custom tabs always follow the entity tabs, in the LinkedHashMap's insertion order.
        if (customTabsMap != null && customTabsMap.size() > 0) {
            this.tabs.addAll(customTabsMap.values());
        }
        addTabsAndRefresh(tabs);
    }

    /**
     * Merges into the existing map. A key that is already present gets the new tab but keeps its
     * original position, because re-inserting into a LinkedHashMap does not change order. A null
     * or empty argument still creates the map.
     */
    public void addCustomTabs(Map<String, ITabMenuModel> customTabsMap) {
        if (this.customTabsMap == null) {
            this.customTabsMap = new LinkedHashMap<>();
        }
        if (customTabsMap != null && customTabsMap.size() > 0) {
            this.customTabsMap.putAll(customTabsMap);
        }
    }

    /**
     * Builds the tab from a drawable resource id rather than an icon URL. The buttoncode key lets
     * a later call replace the tab in place.
     */
    public void addCustomTab(String buttoncode, String name, int iconId, TabMenuEvent event) {
        if (customTabsMap == null) customTabsMap = new LinkedHashMap<>();
        customTabsMap.put(buttoncode, new TabMenuModel(getContext(), name, iconId, event));
    }

    //功能按钮tab
    public void addFunctionButtonTabs() {
        // Each button can yield up to two tabs. The first switch adds one keyed by buttoncode plus
        // list index; for example, a PrintEntity button at index 2 gets key PrintEntity2, so
        // repeated codes do not collide. The second switch, on function type, adds one keyed by
        // the bare buttoncode, so a later button with the same code replaces an earlier one. Codes
        // and types outside these cases add nothing.
        if (functionButtonModels != null && functionButtonModels.size() > 0) {
            if (customTabsMap == null) customTabsMap = new LinkedHashMap<>();
            for (int i = 0; i < functionButtonModels.size(); i++) {
                CustomizeFunctionButtonModel buttonModel = functionButtonModels.get(i);

                //分buttoncode()
                switch (buttonModel.getButtoncode()) {
                    case "CallService":
                        // Events are built with the relentityid and relentityrecid values current
                        // at this call.
                        customTabsMap.put(buttonModel.getButtoncode() + i, new TabMenuModel(buttonModel.getName(), buttonModel.getIconUrl(), new CallServiceEvent(relentityrecid, buttonModel)));
                        break;
                    case "SaveAddressBook":
                        customTabsMap.put(buttonModel.getButtoncode() + i, new TabMenuModel(buttonModel.getName(), buttonModel.getIconUrl(), new SaveAddressBookEvent(relentityrecid, buttonModel)));
                        break;
                    case "PrintEntity":
                        customTabsMap.put(buttonModel.getButtoncode() + i, new TabMenuModel(buttonModel.getName(), buttonModel.getIconUrl(), new PrintEntityEvent(relentityid, relentityrecid)));
                        break;
                    case "EntityDataOpenH5":
                        customTabsMap.put(buttonModel.getButtoncode() + i, new TabMenuModel(buttonModel.getName(), buttonModel.getIconUrl(), new EntityDataOpenH5Event(relentityrecid, buttonModel)));
                        break;
                }

                //分button2other 或 更新
                switch (buttonModel.getFunctionType()) {
                    case CustomizeFunctionButtonModel.FUNCTIONTYPE_COPYBUTTON:
                        customTabsMap.put(buttonModel.getButtoncode(), new TabMenuModel(buttonModel.getName(), buttonModel.getIconUrl(), new CopyEntityEvent(relentityid)));
                        break;
                    case CustomizeFunctionButtonModel.FUNCTIONTYPE_TRANSFORM:
                        // The target entity id for the transform comes from the button's
                        // extradata.
                        customTabsMap.put(buttonModel.getButtoncode(), new TabMenuModel(buttonModel.getName(), buttonModel.getIconUrl(), new EntityCopy2OtherEvent(buttonModel.getButtoncode(), relentityid, buttonModel.getExtradata().get(CustomizeFunctionButtonModel.EXTRADATA_KEY_DSTENTITYID))));
                        break;
                    case CustomizeFunctionButtonModel.FUNCTIONTYPE_UPDATEBUTTON:
                        customTabsMap.put(buttonModel.getButtoncode(), new TabMenuModel(buttonModel.getName(), buttonModel.getIconUrl(), new UpdateChangeEvent(relentityrecid, buttonModel)));
                        break;
                }
            }
        }
    }

    /**
     * Interrupts any request still RUNNING so its result does not reach a view that has left the
     * window. Tasks that are pending or finished are left alone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (transFormDataTask != null && transFormDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            transFormDataTask.cancel(true);
        }
        if (transFormRuleTask != null && transFormRuleTask.getStatus() == AsyncTask.Status.RUNNING) {
            transFormRuleTask.cancel(true);
        }
        if (updateDataTask != null && updateDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateDataTask.cancel(true);
        }
        if (openH5Task != null && openH5Task.getStatus() == AsyncTask.Status.RUNNING) {
            openH5Task.cancel(true);
        }
        if (callServiceTask != null && callServiceTask.getStatus() == AsyncTask.Status.RUNNING) {
            callServiceTask.cancel(true);
        }
    }

    //选择数据
    private void chooseTypeAndTransForm(final String buttonCode, final List<CustomizeTransformRulesEntity.TempTransFormRules> data, final String dstEntityId) {
        // The picker lists each rule's recname in the same order as data, so the selected position
        // indexes straight back into data. A null or empty list shows nothing.
        if (data != null && data.size() > 0) {
            List<String> list = new ArrayList<>();
            for (CustomizeTransformRulesEntity.TempTransFormRules temp : data) {
                list.add(temp.recname);
            }
            PickerView.builder()
                    .setTitle(getContext().getString(R.string.alert_selectconverttype))
                    .setPickerType(2)
                    .setContext(getContext())
                    .setSingleContents(list)
                    .build()
                    .showPickView(new PickerView.singleContent() {
                @Override
                public void data(String selectedData, int selectPosition) {
                    convertData(buttonCode, selectPosition, data, dstEntityId);
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    //转换data
    private void convertData(final String buttonCode, int position, final List<CustomizeTransformRulesEntity.TempTransFormRules> data, final String dstEntityId) {
        // position comes from the picker and indexes the same list the labels were built from.
        final String ruleId = data.get(position).recid;
        final String dstEntityCategory = data.get(position).dstcategory;
        final String dstEntityName = data.get(position).dstentityname;
        // Unlike the tab events, which ignore a repeat tap, this cancels a conversion still
        // running and starts the new one.
        if (transFormDataTask != null && transFormDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            transFormDataTask.cancel(true);
        }
        transFormDataTask = new SimpleDialogTask((BasicSherlockActivity) getContext()) {

            CustomizeTransformDataEntity dataEntity;

            @Override
            public Object onAsync() {
                // dataEntity is kept in a field because onResult reads its json after the request
                // returns. A null result becomes an empty string, so onResult's toString works and
                // the failure branch shows it.
                dataEntity = new CustomizeTransformDataEntity();
                String result = dataEntity.request(relentityrecid, relentityid, ruleId);
                return result == null ? "" : result;
            }


            @Override
            public void onResult(Object result) {
                // On success with a non-empty body, this reads data.detail for the form and
                // data.nexttransfer.rules for any follow-on transforms. An empty body does
                // nothing.
                if (result.toString().equals(BaseResponseEntity.TAG_SUCCESS)) {
                    if (!TextUtils.isEmpty(dataEntity.json)) {
                        try {
                            JSONObject data = new JSONObject(dataEntity.json);
                            JSONObject dataObj = data.optJSONObject("data");
                            JSONObject detailObj = dataObj == null ? null : dataObj.optJSONObject("detail");
                            JSONObject nextransferObj = dataObj == null ? null : dataObj.optJSONObject("nexttransfer");
                            JSONArray rulesArr = nextransferObj == null ? null : nextransferObj.optJSONArray("rules");
                            // Collected now but used only after the opened screen returns, to
                            // offer the next transform in the chain.
                            final List<CustomizeTransformRulesEntity.TempTransFormRules> rulesList = new ArrayList<>();
                            if (rulesArr != null && rulesArr.length() > 0) {
                                for (int i = 0; i < rulesArr.length(); i++) {
                                    JSONObject obj = rulesArr.getJSONObject(i);
                                    CustomizeTransformRulesEntity.TempTransFormRules temp = new CustomizeTransformRulesEntity.TempTransFormRules();
                                    temp.recid = obj.optString("recid");
                                    temp.dstcategory = obj.optString("dstcategory");
                                    temp.dstentityname = obj.optString("dstentityname");
                                    temp.recname = obj.optString("recname");
                                    temp.dstentity = obj.optString("dstentity");
                                    rulesList.add(temp);
                                }
                            }
                            // Without detail nothing can be opened, so a fixed error toast is
                            // shown instead.
                            if (detailObj != null) {
                                DynamicEntityBean entityBean = new DynamicEntityBean(detailObj);
                                String recID = detailObj.optString("recid");
                                Intent intent;
                                // A recid in the converted detail means the record already exists
                                // and is opened for editing. Otherwise an add form is prefilled
                                // with the converted bean.
                                if (!TextUtils.isEmpty(recID)) {
                                    intent = new Intent(getContext(), CustomizeEditActivity.class);
                                    intent.putExtra(CustomizeEditActivity.TAG_TITLE, String.format(getContext().getString(R.string.common_edittitle), dstEntityName));
                                    intent.putExtra(CustomizeEditActivity.TAG_RECID, recID);
                                    intent.putExtra(CustomizeEditActivity.TAG_RECTYPE, dstEntityCategory);
                                    intent.putExtra(CustomizeEditActivity.TAG_ENTITY_BEAN, entityBean);
                                    intent.putExtra(CustomizeEditActivity.TAG_ENTITY_ID, dstEntityId);
                                } else {
                                    // When this check returns true, no add screen opens and the
                                    // follow-on prompt is never registered.
                                    if (CustomizeAddActivity.isSimpleEntityNeedApprovel(dstEntityId, getContext())) return;
                                    intent = new Intent(getContext(), CustomizeAddActivity.class);
                                    intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID, dstEntityId);
                                    intent.putExtra(CustomizeAddActivity.TAG_FORM_ID, dstEntityCategory);
                                    intent.putExtra(CustomizeAddActivity.TAG_TITLE, String.format(getContext().getString(R.string.common_addtitle), dstEntityName));
                                    intent.putExtra(CustomizeAddActivity.TAG_ENTITY_BEANDATA, entityBean);
                                    // Passes the button code and source entity and record ids to
                                    // the add form as a SerializableParams extra.
                                    Map<String, String> map = new LinkedHashMap<>();
                                    map.put("funccode", buttonCode);
                                    map.put("entityId", relentityid);
                                    map.put("recordId", relentityrecid);
                                    SerializableParams extra = new SerializableParams(map);
                                    intent.putExtra(CustomizeAddActivity.TAG_ENTRADATA, extra);
                                }
                                ((BasicSherlockActivity) getContext()).startActivityForListener(intent, new OnActivityResultListener() {
                                    @Override
                                    public void onResult(Intent data) {
                                        if (rulesList.size() > 0) {
                                            final SweetAlertDialog alert = new SweetAlertDialog(getContext(), 3);
                                            final String dstentityname = rulesList.get(0).dstentityname;
                                            alert.setTitleText(getContext().getString(R.string.alert_whethercreate) + dstentityname);
                                            alert.setCancelText(getContext().getString(R.string.common_cancel));
                                            alert.setConfirmText(getContext().getString(R.string.common_affirm));
                                            alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.cancel();
                                                }
                                            });
                                            alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.cancel();
                                                    chooseTypeAndTransForm(buttonCode, rulesList, rulesList.get(0).dstentity);
                                                }
                                            });
                                            alert.show();
                                        }
                                    }
                                });
                            } else {
                                ((BasicSherlockActivity) getContext()).onToastErrorMsg("转换失败，未能得到转换数据");
                            }
                        } catch (JSONException e) {
                            // Malformed JSON gets the same toast as a missing detail object.
                            e.printStackTrace();
                            ((BasicSherlockActivity) getContext()).onToastErrorMsg("转换失败，未能得到转换数据");
                        }
                    }
                } else {
                    ((BasicSherlockActivity) getContext()).onToastErrorMsg(result.toString());
                }
            }
        };
        transFormDataTask.startTask();
    }

    //新增联系人事件
    private class SaveAddressBookEvent implements TabMenuEvent {

        /**
         * relentityrecid is copied here, but onSelect reads only buttonModel and the container's
         * entityBean.
         */
        private CustomizeFunctionButtonModel buttonModel;
        private String relentityrecid;

        SaveAddressBookEvent(String relentityrecid, CustomizeFunctionButtonModel buttonModel) {
            this.relentityrecid = relentityrecid;
            this.buttonModel = buttonModel;
        }

        @Override
        public void onSelect() {
            // Does nothing unless the container's entityBean has a non-empty bean map.
            if (entityBean != null && entityBean.getBeanMap() != null && entityBean.getBeanMap().size() > 0) {
                ContactFromPhoneDALEx contact = new ContactFromPhoneDALEx();
                // Each extradata key names a contact field and its value names an entity field.
                // The value with _name appended is tried first, falling back to the bare value.
                // For example, Phone mapped to mobile looks up mobile_name, then mobile, and the
                // key is lowercased to phone, which calls addPhoneNum. Null values, missing fields
                // and unrecognized keys are skipped.
                for (String key : buttonModel.getExtradata().keySet()) {
                    Object temp = buttonModel.getExtradata().get(key);
                    if (temp == null) continue;
                    String value = temp.toString();
                    Object propMap = entityBean.getBeanMap().get(value + "_name");
                    if (propMap == null) {
                        propMap = entityBean.getBeanMap().get(value);
                    }
                    if (propMap == null) continue;
                    key = key.toLowerCase();
                    if (key.equals("name")) {
                        contact.setDisplayName(propMap.toString());
                    } else if (key.equals("departmentname")) {
                        contact.addDepartmentName(propMap.toString());
                    } else if (key.equals("jobtitle")) {
                        contact.addJobTitle(propMap.toString());
                    } else if (key.equals("birthday")) {
                        contact.setBirthday(propMap.toString());
                    } else if (key.equals("postaladdress")) {
                        contact.addLocation(propMap.toString());
                    } else if (key.equals("organizationname")) {
                        contact.addOrganization(propMap.toString());
                    } else if (key.equals("phone")) {
                        contact.addPhoneNum(propMap.toString());
                    } else if (key.equals("email")) {
                        contact.addEmail(propMap.toString());
                    } else if (key.equals("imagedata")) {
                        contact.setPhoneUri(propMap.toString());
                    }
                }
                // The success toast is shown right after the save call returns; this method reads
                // no result from it.
                ContactFromPhoneDALEx.saveAddressBookWithPermission(getContext(), contact);
                ((BasicSherlockActivity) getContext()).onToastSuccess(getContext().getString(R.string.alert_successful));
            }
        }
    }

    //更新属性
    private class UpdateChangeEvent implements TabMenuEvent {

        private CustomizeFunctionButtonModel buttonModel;
        private String relentityrecid;

        UpdateChangeEvent(String relentityrecid, CustomizeFunctionButtonModel buttonModel) {
            this.relentityrecid = relentityrecid;
            this.buttonModel = buttonModel;
        }

        @Override
        public void onSelect() {

            // A tap while the previous update is still running is ignored.
            if (updateDataTask != null && updateDataTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            updateDataTask = new SimpleDialogTask(((BasicSherlockActivity) getContext())) {
                CustomizeUpdateStatusEntity statusUpdateEntity;

                @Override
                public Object onAsync() {
                    statusUpdateEntity = new CustomizeUpdateStatusEntity();
                    // The request's return value reaches onResult, which casts it to String.
                    return statusUpdateEntity.request(relentityrecid, buttonModel);
                }

                @Override
                public void onResult(Object result) {

                    String json = (String) result;
                    // On success the dismiss message is the common success text, and pages are
                    // told to reload through CustomizeObserver only when the button asks for a
                    // refresh. Any other result is shown as the error text.
                    if (json.equals(BaseResponseEntity.TAG_SUCCESS)) {
                        setDismissCallback(getContext().getString(R.string.common_success));
                        if (buttonModel.isRefreshpage()) {
                            CustomizeObserver.notifyInfo(getContext());
                        }
                    } else {
                        setDismissCallback(json, 1);
                    }
                }
            };
            updateDataTask.startTask("修改中...");
        }
    }

    //调用后台服务
    private class CallServiceEvent implements TabMenuEvent {

        private CustomizeFunctionButtonModel buttonModel;
        private String relentityrecid;

        CallServiceEvent(String relentityrecid, CustomizeFunctionButtonModel buttonModel) {
            this.relentityrecid = relentityrecid;
            this.buttonModel = buttonModel;
        }

        @Override
        public void onSelect() {
            // Follows the same flow as UpdateChangeEvent, using CustomizeCallServiceEntity as the
            // request and ignoring taps while a call is running.
            if (callServiceTask != null && callServiceTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            callServiceTask = new SimpleDialogTask(((BasicSherlockActivity) getContext())) {
                CustomizeCallServiceEntity callServiceEntity;

                @Override
                public Object onAsync() {
                    callServiceEntity = new CustomizeCallServiceEntity();
                    return callServiceEntity.request(relentityrecid, buttonModel);
                }

                @Override
                public void onResult(Object result) {
                    String json = (String) result;
                    // Success and refresh handling match UpdateChangeEvent: notify
                    // CustomizeObserver only when the button's refresh flag is set.
                    if (json.equals(BaseResponseEntity.TAG_SUCCESS)) {
                        setDismissCallback(getContext().getString(R.string.common_success));
                        if (buttonModel.isRefreshpage()) {
                            CustomizeObserver.notifyInfo(getContext());
                        }
                    } else {
                        setDismissCallback(json, 1);
                    }
                }
            };
            callServiceTask.startTask("修改中...");
        }
    }

    /**
     * 跳转审批
     */
    class AddWorkflowAddCaseEvent implements TabMenuEvent {

        /**
         * flowid here is the value from auditworkflow, which addWorkflowAddCaseTab sets to the
         * entity id. flowname is the entity's name.
         */
        String flowid;
        String flowname;

        public AddWorkflowAddCaseEvent(EntityDALEx entity, String flowid) {
            this.flowid = flowid;
            flowname = entity.getEntityname();
        }

        @Override
        public void onSelect() {
            // The related entity is looked up at tap time, for the current relentityid, to build
            // the detail screen's title.
            EntityDALEx entity = (EntityDALEx) EntityDALEx.get().findById(relentityid);
            EntityWorkflowCustomizeInfoActivityNew.startActivity(getContext(), relentityrecid, "",
                    relentityid, "", relEntityTypeId, String.format(getContext().getString(R.string.common_detailtitle), entity.getEntityname()),
                    flowid, flowname, "");
        }
    }

    /**
     * 跳转后续流程
     */
    class AddWorkflowEditEvent implements TabMenuEvent {

        EntityDALEx entity;
        String flowid;
        String title;
        String recid;
        String categoryid;

        /**
         * The category is looked up once, when refreshTab builds the tab; an entity with no type
         * record gets an empty category.
         */
        public AddWorkflowEditEvent(EntityDALEx entity, String flowid, String recid, String title) {
            this.entity = entity;
            this.flowid = flowid;
            this.recid = recid;
            this.title = title;
            EntityTypeDALEx dalex = EntityTypeDALEx.get().findOneById(entity.getEntityid());
            if (dalex != null) this.categoryid = dalex.getCategoryid();
            else this.categoryid = "";
        }

        @Override
        public void onSelect() {
            // The record id and title come from the workRelFlow chain walked in refreshTab.
            EntityWorkflowAddInfoActivityNew.startActivity(getContext(), entity.getEntityid(), categoryid, title, flowid,
                    relentityid, relentityrecid, recid);
        }
    }

    /**
     * 跳转业务动作
     */
    class AddWorkflowAddEvent implements TabMenuEvent {

        EntityDALEx entity;
        String flowid;
        String categoryid;
        int workflowState;

        /**
         * workflowState is -1 when the tab came from the two-argument addWorkflowAddTab.
         */
        public AddWorkflowAddEvent(EntityDALEx entity, String flowid, int workflowState) {
            this.entity = entity;
            this.flowid = flowid;
            this.workflowState = workflowState;
            EntityTypeDALEx dalex = EntityTypeDALEx.get().findOneById(entity.getEntityid());
            this.categoryid = dalex.getCategoryid();
        }

        @Override
        public void onSelect() {
            // Passes the container's entityBean JSON, read at tap time, so the workflow screen
            // receives the related record's data.
            EntityWorkflowAddActivityNew.startActivityWithRelEntityData(getContext(), entity.getEntityid(), categoryid, entity.getEntityname(), flowid,
                    relentityid, relentityrecid, entityBean.getBeanJson(), workflowState);
        }
    }

    /**
     * 跳转entityid新建页
     */
    class AddDynamicEvent implements TabMenuEvent {

        EntityDALEx entity;
        Class<? extends Activity> clazz;
        String categoryid;

        /**
         * The category is resolved when refreshTab builds the tab; a missing type record yields an
         * empty category.
         */
        public AddDynamicEvent(EntityDALEx entity) {
            this.entity = entity;
            clazz = CustomizeAddActivity.class;
            EntityTypeDALEx dalex = EntityTypeDALEx.get().findOneById(entity.getEntityid());
            if (dalex != null) this.categoryid = dalex.getCategoryid();
            else this.categoryid = "";
        }

        @Override
        public void onSelect() {
            // Opens an add form for the tab's entity, linked to the related record by its record
            // id, entity id and type id.
            CustomizeAddActivity.startActivity(getContext(), entity.getEntityid(), categoryid, String.format(getContext().getString(R.string.common_addtitle), entity.getEntityname()), relentityrecid,
                    relentityid, relEntityTypeId);
        }
    }

    //打印
    class PrintEntityEvent implements TabMenuEvent {

        private String entityId;
        private String recid;

        /**
         * Both ids are copied when addFunctionButtonTabs runs.
         */
        public PrintEntityEvent(String entityId, String recid) {
            this.entityId = entityId;
            this.recid = recid;
        }

        @Override
        public void onSelect() {
            PrintModelSingleSelectActivity.startActivity(getContext(), entityId, recid);
        }
    }

    //新建变种
    class CopyEntityEvent implements TabMenuEvent {

        private String entityId;
        private String entityName;

        /**
         * The entity name is resolved once here for the form title; an unknown id gives an empty
         * name.
         */
        public CopyEntityEvent(String entityId) {
            this.entityId = entityId;
            EntityDALEx dalex = (EntityDALEx) EntityDALEx.get().findById(entityId);
            entityName = dalex == null ? "" : dalex.getEntityname();
        }

        @Override
        public void onSelect() {
            // Opens an add form for the same entity, prefilled from the current record's bean;
            // with no bean the tap does nothing.
            if (entityBean != null) {
                CustomizeAddActivity.startCustomizeAddActivityWithBeanData(getContext(), entityId, relEntityTypeId, "新增" + entityName, entityBean, true);
            }
        }
    }


    //新增其他页面数据entity
    class EntityCopy2OtherEvent implements TabMenuEvent {

        private String buttonCode;
        private String entityId;
        private String toEntityId;

        /**
         * entityId is kept, but onSelect reads the container's relentityid and relentityrecid
         * instead.
         */
        public EntityCopy2OtherEvent(String buttonCode, String entityId, String toEntityId) {
            this.buttonCode = buttonCode;
            this.entityId = entityId;
            this.toEntityId = toEntityId;
        }

        @Override
        public void onSelect() {
            // A tap while rules are still loading is ignored.
            if (transFormRuleTask != null && transFormRuleTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            transFormRuleTask = new SimpleDialogTask((BasicSherlockActivity) getContext()) {
                CustomizeTransformRulesEntity rulesEntity;

                @Override
                public String onAsync() {
                    rulesEntity = new CustomizeTransformRulesEntity();
                    // Asks for transform rules from the current record toward toEntityId; an empty
                    // string is passed as the last argument, and a null result becomes an empty
                    // string.
                    String result = rulesEntity.request(relentityrecid, relentityid, relEntityTypeId, toEntityId, "");
                    return result == null ? "" : result;
                }

                @Override
                public void onResult(Object result) {
                    // A failed request shows its message, then still calls chooseTypeAndTransForm
                    // with whatever rulesEntity.data holds. The picker appears only when that list
                    // is non-null and non-empty.
                    if (!result.toString().equals(BaseResponseEntity.TAG_SUCCESS)) {
                        ((BasicSherlockActivity) getContext()).onToastErrorMsg(result.toString());
                    }
                    chooseTypeAndTransForm(buttonCode, rulesEntity.data, toEntityId);
                }
            };
            transFormRuleTask.startTask();
        }
    }

    //打开H5页面
    class EntityDataOpenH5Event implements TabMenuEvent {

        private String recid;
        private CustomizeFunctionButtonModel buttonModel;

        /**
         * The record id is copied when the tab is built; buttonModel supplies the route path and
         * request body.
         */
        EntityDataOpenH5Event(String relentityrecid, CustomizeFunctionButtonModel buttonModel) {
            this.recid = relentityrecid;
            this.buttonModel = buttonModel;
        }

        @Override
        public void onSelect() {
            if (openH5Task != null && openH5Task.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            openH5Task = new SimpleDialogTask((BasicSherlockActivity) getContext()) {
                CustomizeCallServiceEntity callServiceEntity;

                @Override
                public Object onAsync() {
                    // An anonymous subclass points the request at a service path built from a
                    // fixed base plus the button's routepath, sending the button's extradata. Its
                    // result is the raw JSON response.
                    callServiceEntity = new CustomizeCallServiceEntity() {
                        @Override
                        public String request(String recid, CustomizeFunctionButtonModel buttonModel) {
                            setServiceUrl("http://crm.customer.example:701/" + buttonModel.getRoutepath());
                            return this.requestJson(recid, buttonModel.getExtradata());
                        }
                    };
                    return callServiceEntity.request(recid, buttonModel);
                }

                @Override
                public void onResult(Object result) {
                    // The raw response is parsed here, instead of being compared with TAG_SUCCESS,
                    // because the error code and the page URL both live in the JSON body.
                    String json = (String) result;
                    try {
                        String url = null;
                        JSONObject jsonObject = new JSONObject(json);
                        // The fail code shows error_msg, the session code starts re-login, and the
                        // out-of-date code runs the out-of-date handling. Only other codes read
                        // data.htmlurl.
                        if (jsonObject.getInt("error_code") == BaseResponseEntity.Code_Fail) {
                            setDismissCallback(jsonObject.optString("error_msg"), 1);
                        } else if (jsonObject.getInt("error_code") == BaseResponseEntity.Code_Session) {
                            new SystemLogicHelper().runReLogin();
                        } else if (jsonObject.getInt("error_code") == BaseResponseEntity.Code_OutOfDate) {
                            new SystemLogicHelper().runOutOfDate();
                        } else {
                            jsonObject = jsonObject.getJSONObject("data");
                            // a missing "type" aborts opening the page
                            jsonObject.getString("type");
                            url = jsonObject.getString("htmlurl");
                        }
                        // url stays null on every error-code branch, so the page opens only when
                        // the data object yields a non-empty htmlurl.
                        if (!TextUtils.isEmpty(url)) {
                            SimpleWebViewActivity.startActivity(getContext(), url);
                        }
                    } catch (JSONException e) {
                        // Unparsable JSON, or a missing error_code, data, type or htmlurl, ends
                        // with a fixed failure message in the dismiss callback.
                        e.printStackTrace();
                        setDismissCallback("打开页面失败", 1);
                    }
                }
            };
            // Shows the common loading text while the request runs.
            openH5Task.startTask(getContext().getString(R.string.alert_loaddatanow));
        }
    }

}
