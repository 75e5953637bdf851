/*
 * Shows one record of a configurable entity as a read-only form, then builds a menu of actions
 * from permission and plugin data. onCreate reads the intent extras, binds the views and calls
 * refreshView. refreshView loads the record off the UI thread and fills the form, and it runs
 * again whenever a REFRESH_CUSTOMIZE_INFO broadcast arrives. When buttons are enabled, the load is
 * followed by a page-permission request that sets editable. For simple, task or schedule entities
 * a plugin request then rebuilds the tab menu; other entities go straight to setting the
 * navigation's right button. The edit action waits until the form's JS task pool has no active
 * threads.
 */
package net.quarora.crm.ui.customize;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityPageVisible;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityPluginVisible;
import net.quarora.crm.data.entity.customize.CustomizeDynamicFuctionButtonEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.task.JsTaskManager;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.dynamic.customize.CustomizeTabMenuContainer;
import net.quarora.crm.widget.dynamic.tabmenu.ITabMenuModel;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuEvent;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.receiver.BroadcastConstants;

/**
 * Meant for subclassing: one starter takes the activity class to launch, and initView,
 * initMenuTab, refreshFieldLayout, addEditButton, handleRightButton and createCustomTabs are
 * protected hooks.
 */
public class CustomizeInfoActivity extends BasicSherlockActivity {

    /**
     * 实体id
     */
    public static final String TAG_ENTITY_ID = "entityId";
    /**
     * 实体数据id
     */
    public static final String TAG_RECID = "recId";
    /**
     * 扩展实体id
     */
    public static final String TAG_RECTYPE = "recType";
    /**
     * 带入标题
     */
    public static final String TAG_TITLE = "title";
    /**
     * 是否加载权限并显示操作按钮
     */
    public static final String TAG_BUTTONABLE = "buttonenable";

    /**
     * 是否按权限查询详情
     */
    public static final String TAG_POWER = "needpower";

    /**
     * Filled by ButterKnife.bind in initView, so these views are null until initView has run.
     */
    @BindView(R.id.customize_forminfo_container)
    protected FormFieldContainer formFieldContainer;
    @BindView(R.id.scrollview)
    protected ScrollView scrollview;

    @BindView(R.id.customize_info_tabmenu)
    protected CustomizeTabMenuContainer layout_tabmenu;

    /**
     * recType starts from the intent, but each successful load replaces it with the record's
     * "rectype" value, or with entityId when that key is absent.
     */
    protected String entityId, recId, recType, title;
    /**
     * The last loaded detail. It is replaced on a successful load, or on any outcome while it is
     * still null, so code after the first load can read it.
     */
    protected CustomizeDynamicDetailEntity entity;
    /**
     * Null until the first refreshFieldLayout, which uses it as a flag so that field labels are
     * built only once.
     */
    protected List<FieldDescriptModel> fieldDescripts;
    /**
     * Stays false until handleButton finds edit permission; addEditButton and handleRightButton
     * read it.
     */
    protected boolean editable = false;
    /**
     * needpower picks the request mode (1 or 0) for the detail load; enable decides whether the
     * permission and action-button loads run at all.
     */
    private boolean needpower;
    private boolean enable;
    /**
     * Tasks kept in fields so that onDestroy can cancel them and so that new runs can check
     * whether the previous one is still running.
     */
    private SimpleTask threadCountTask;
    /**
     * Set only from a non-empty "recname" value, so a load without one keeps the previous name.
     */
    protected String recname;
    private SimpleDialogTask loadDataTask;
    private SimpleTask dynamicPluginTask;

    /**
     * Puts the extras under the same keys that handleIntent reads, and starts the given activity
     * class, so a subclass gets the same setup.
     */
    public static void startCustomizeInfoActivity(Context context, Class activityClass, String recId, String entityId, String title,String recType, boolean enable, boolean needpower) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(TAG_RECID, recId);
        intent.putExtra(TAG_ENTITY_ID, entityId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_RECTYPE, recType);
        intent.putExtra(TAG_BUTTONABLE, enable);
        intent.putExtra(TAG_POWER, needpower);
        context.startActivity(intent);
    }

    /**
     * Same as the other starter, launching this class itself.
     */
    public static void startCustomizeInfoActivity(Context context, String recId, String entityId, String title,String recType, boolean enable, boolean needpower) {
        startCustomizeInfoActivity(context, CustomizeInfoActivity.class, recId, entityId, title,recType, enable, needpower);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleIntent must come before initView, because initView uses title and initMenuTab uses
        // recId and entityId. The first load is started before the refresh receiver is registered.
        super.onCreate(savedInstanceState);
        handleIntent();
        initView();
        refreshView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_INFO);
        // Unregistered in onDestroy to match this registration.
        this.registerReceiver(receiver, filter);
    }

    /**
     * Missing boolean extras default to false, so without TAG_BUTTONABLE no permission or
     * action-button load runs.
     */
    private void handleIntent() {
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        recId = getIntent().getStringExtra(TAG_RECID);
        recType = getIntent().getStringExtra(TAG_RECTYPE);
        title = getIntent().getStringExtra(TAG_TITLE);
        enable = getIntent().getBooleanExtra(TAG_BUTTONABLE, false);
        needpower = getIntent().getBooleanExtra(TAG_POWER, false);
    }

    /**
     * A broadcast that arrives while a load is running is dropped by the running-task check in
     * refreshView.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_INFO)) {
                refreshView();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onCreate's registration, shuts down the form's JS task manager when there is one,
        // and passes the three tasks kept in fields to cancelTask.
        if (receiver != null)
            unregisterReceiver(receiver);
        if (formFieldContainer.getTaskManager() != null) {
            formFieldContainer.getTaskManager().shutdown();
        }
        cancelTask(threadCountTask,loadDataTask,dynamicPluginTask);
    }

    protected void initView() {
        // The layout must be set before ButterKnife.bind, because binding looks up the views in
        // it.
        setContentView(R.layout.activity_customize_forminfo);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(title);
        initMenuTab();
    }

    protected void initMenuTab() {
        // Ties the tab menu to this record, so the tabs it creates refer to recId under entityId.
        layout_tabmenu.setRelEntityRecId(recId);
        layout_tabmenu.setRelentityid(entityId);
    }

    /**
     * The first call queries the field descriptions for entityId and recType, points the container
     * at this record, loads its JS data and adds INFO-mode labels. Later calls only clear and
     * refill the values. It reads entity, so it must run after a load has set that field; onResult
     * does this. The labels come from the recType in place at the first call, which is already the
     * value taken from the first load.
     */
    protected void refreshFieldLayout() {
        if(fieldDescripts == null){
            fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, recType, 2);
            formFieldContainer.setCurrentEntityInfo(entityId, recId, recType);
            formFieldContainer.initGlobalJSDataByEntityid(entityId);
            formFieldContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.INFO);
        }
        // Clearing first means that fields missing from the new bean map do not keep values from
        // an earlier load.
        formFieldContainer.clearValue();
        // Without a bean or map the form stays empty after the clear.
        if(entity.dynamicEntityBean != null && entity.dynamicEntityBean.getBeanMap() != null){
            formFieldContainer.setFieldValue(entity.dynamicEntityBean.getBeanMap());
        }
        scrollview.smoothScrollTo(0, 20);
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshView() {
        // Only one load runs at a time, so repeated refresh broadcasts do not start overlapping
        // requests and dialogs.
        if(checkTaskIsRunning(loadDataTask)){
            return;
        }
        loadDataTask = new SimpleDialogTask(this) {
            // This task's own entity shadows the activity field; onResult decides whether it
            // replaces that field.
            CustomizeDynamicDetailEntity entity;

            @Override
            public Object onAsync() {
                // A fresh entity is built off the UI thread and handed to the screen in onResult,
                // so the UI thread only reads a finished load.
                entity = new CustomizeDynamicDetailEntity();
                String code = "";
                // needpower selects request mode 1 and otherwise mode 0; the detail entity uses
                // this value when it sends the request.
                if (needpower) {
                    code = entity.request(entityId, recId, 1);
                } else {
                    code = entity.request(entityId, recId, 0);
                }
                // Non-success codes are returned unchanged, and onResult still runs with them.
                if (!BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    return code;
                }
                // Only for dynamic-model entities: "recrelateid" gets a readable value for the
                // relation field. For example, with relfieldname "parent" a non-null "parent_name"
                // is used when it is not empty. Only when "parent_name" is absent does a non-empty
                // "parent" value get used. A present but empty "parent_name" leaves "recrelateid"
                // untouched.
                EntityDALEx entitydao = EntityDALEx.get().queryEntityById(entityId);
                if (entitydao.getModeltype() == EntityDALEx.ModelType_Dymanic) {
                    String relfieldname = entitydao.getRelfieldname();
                    String relNameField = relfieldname + "_name";
                    if (entity.dynamicEntityBean != null
                            && entity.dynamicEntityBean.getBeanMap() != null
                            && !TextUtils.isEmpty(relfieldname)) {
                        //优先取继承关系字段加_name
                        if (entity.dynamicEntityBean.getBeanMap().get(relNameField) != null) {
                            String itemName = entity.dynamicEntityBean.getBeanMap()
                                    .get(relNameField).toString();
                            if (!TextUtils.isEmpty(itemName)) {
                                entity.dynamicEntityBean.getBeanMap().put("recrelateid", itemName);
                            }
                        } else if (entity.dynamicEntityBean.getBeanMap().get(relfieldname) != null
                                && !TextUtils.isEmpty(entity.dynamicEntityBean.getBeanMap().get(relfieldname).toString())) {
                            entity.dynamicEntityBean.getBeanMap().put("recrelateid",
                                    entity.dynamicEntityBean.getBeanMap().get(relfieldname).toString());
                        }
                    }
                }
                return code;
            }

            @Override
            public void onResult(Object o) {
                // A failed refresh keeps the last good record. A failed first load still stores
                // the new entity, so refreshFieldLayout below has a non-null entity to read.
                if (BaseResponseEntity.TAG_SUCCESS.equals(o) || CustomizeInfoActivity.this.entity == null) {
                    CustomizeInfoActivity.this.entity = entity;
                }
                if (((String) o).equals(BaseResponseEntity.TAG_SUCCESS)) {
                    // A success without a bean means the record may not be viewed. The method
                    // stops before the form, the tabs and the permission load.
                    if (entity.dynamicEntityBean == null) {
                        onToastErrorMsg(getString(R.string.alert_nopermissionseedetail));
                        return;
                    }
                    // The record's "rectype" becomes recType for the tab menu and the editor, with
                    // entityId as the fallback.
                    if (entity.dynamicEntityBean.getBeanMap().get("rectype") != null) {
                        recType = entity.dynamicEntityBean.getBeanMap().get("rectype").toString();
                    } else {
                        recType = entityId;
                    }
                    if (entity.dynamicEntityBean.getBeanMap().get("recname") != null &&
                            !TextUtils.isEmpty(entity.dynamicEntityBean.getBeanMap().get("recname").toString())) {
                        recname = entity.dynamicEntityBean.getBeanMap().get("recname").toString();
                    }
                    layout_tabmenu.setEntityBean(entity.dynamicEntityBean);
                    layout_tabmenu.setRelEntityTypeId(recType);
                }
                // Runs on failed loads too, filling the form from whatever entity now holds.
                refreshFieldLayout();
                // Permissions and buttons are loaded only when the caller enabled them, and again
                // after each refresh.
                if (enable) {
                    loadEntityPageVisible();
                }
            }

        };
        loadDataTask.startTask(getString(R.string.alert_pleasewait));
    }


    /**
     * Sends the function-button request and then the plugin-visibility request in the background.
     * It returns the button error first, then the plugin error, otherwise success. onPostExecute
     * shows a toast for a failure but still applies whatever came back and rebuilds the tab menu,
     * so the menu is always rebuilt.
     */
    private void loadEntityDynamicPlugin(final String entityId, final String recId) { // 加载插件数据
        dynamicPluginTask = new SimpleTask() {
            CustomizeDynamicFuctionButtonEntity functionButton;
            CustomizeDynamicEntityPluginVisible pluginVisible;

            @Override
            protected Object doInBackground(String... params) {
                functionButton = new CustomizeDynamicFuctionButtonEntity();
                String buttonResult = functionButton.request(entityId, new String[]{recId});
                pluginVisible = new CustomizeDynamicEntityPluginVisible();
                String pluginResult = pluginVisible.request(entityId, recId);
                if (!buttonResult.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    return buttonResult;
                } else if (!pluginResult.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    return pluginResult;
                }
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            protected void onPostExecute(Object o) {
                String result = (String) o;
                if (!result.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    onToast(new OnDismissCallbackListener(result, 3));
                }
                // Applied even after a failed request, before refreshMenuTab, which adds these
                // buttons through addFunctionButtonTabs.
                layout_tabmenu.setFunctionButtonModels(functionButton.functionBtnModels);
                if (pluginVisible.data != null) {
                    refreshMenuTab(pluginVisible.data.viewhidden, pluginVisible.data.flow, pluginVisible.data.entityaudit, pluginVisible.data.relflow);
                } else {
                    refreshMenuTab(null, null, null, null);
                }
            }
        };
        dynamicPluginTask.startTask();
    }

    /**
     * Rebuilds the menu from scratch: after reset it adds tabs for related flow cases and audit
     * flows, removes dynamic tabs hidden by plugin id, and adds workflow tabs, the edit tab, the
     * function buttons and the subclass's custom tabs. Every list may be null or empty, and each
     * one is then skipped.
     */
    private void refreshMenuTab(List<CustomizeDynamicEntityPluginVisible.PluginId> viewhiddenID,
                                List<CustomizeDynamicEntityPluginVisible.FlowModel> flowModel,
                                List<CustomizeDynamicEntityPluginVisible.AuditModel> auditlist,
                                List<CustomizeDynamicEntityPluginVisible.RelFlowModel> relFlowModel) {
        layout_tabmenu.reset();
        if (relFlowModel != null && relFlowModel.size() != 0) {
            for (CustomizeDynamicEntityPluginVisible.RelFlowModel rfm : relFlowModel) {
                // An EntityDALEx used only to carry the id, display name and icons for the tab;
                // related-flow tabs show the flow name.
                EntityDALEx entityDALEx = new EntityDALEx();
                entityDALEx.setEntityid(rfm.entityid);
                entityDALEx.setEntityname(rfm.flowname);
                entityDALEx.setIcons(rfm.icons);
                layout_tabmenu.addWorkflowEditCaseTab(entityDALEx, rfm.flowid, rfm.recid, rfm.flowname);
            }
        }
        if (auditlist != null && auditlist.size() != 0) {
            for (CustomizeDynamicEntityPluginVisible.AuditModel am : auditlist) {
                EntityDALEx entityDALEx = new EntityDALEx();
                entityDALEx.setEntityid(am.flowid);
                entityDALEx.setEntityname(am.getFlowname());
                entityDALEx.setIcons(am.icons);
                layout_tabmenu.addWorkflowAddCaseTab(entityDALEx);
            }
        }
        if (viewhiddenID != null && viewhiddenID.size() != 0) {
            // Only the first entry's ids are used. For example, pluginids "a,b" is split on commas
            // into "a" and "b", and those dynamic tabs are removed.
            String pluginids = viewhiddenID.get(0).pluginids;
            if (!TextUtils.isEmpty(pluginids)) {
                layout_tabmenu.deleteDynamicTabs(TextUtils.split(pluginids, ","));
            }
        }
        if (flowModel != null && flowModel.size() != 0) {
            for (CustomizeDynamicEntityPluginVisible.FlowModel rfm : flowModel) {
                layout_tabmenu.addWorkflowAddTab(rfm.entityid, rfm.flowid);
            }
        }
        // The edit tab appears only if handleButton has already set editable.
        addEditButton(editable);
        layout_tabmenu.addFunctionButtonTabs();
        layout_tabmenu.addCustomTabs(createCustomTabs());

        // Once the activity is finishing, the tabs are built but not refreshed, and no right
        // button is set.
        if (isFinishing()) return;
        layout_tabmenu.refreshTab();
        handleRightButton();
    }

    /**
     * The editor title is made by removing the "detail" string from this screen's title and
     * putting the rest into the edit-title format. It reads entity, so it must run after a load.
     */
    protected void addEditButton(boolean flag) {
        if(flag) {
            layout_tabmenu.addCustomTab("customizeinfoedit", getString(R.string.common_edit), R.drawable.img_entityedit,
                    new EntityEditEvent(String.format(getString(R.string.common_edittitle), title.replace(getString(R.string.common_detail), "")),
                            entity.dynamicEntityBean));
        }
    }

    /**
     * Picks the right button from the tab count. Two or more tabs, or at least one tab when not
     * editable, get an icon that toggles the tab menu. Editable with zero or one tab, for example
     * only the edit tab, gets an "edit" text button that opens the editor directly. Not editable
     * with no tabs leaves the button as it was.
     */
    protected void handleRightButton() {
        if (layout_tabmenu.getTabSize() > 1 || (!editable && layout_tabmenu.getTabSize() >= 1)) {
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
        } else if (editable && layout_tabmenu.getTabSize() <= 1) {
            getDefaultNavigation().setRightButton(getString(R.string.common_edit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomizeEditActivity.startCustomizeEditActivity(CustomizeInfoActivity.this,
                            String.format(getString(R.string.common_edittitle), title.replace(getString(R.string.common_detail), "")),
                            recId, recType, entityId, "", entity.dynamicEntityBean);
                }
            });
        }
    }

    /**
     * 获取权限信息
     */
    private void loadEntityPageVisible() {
        new SimpleTask() {
            CustomizeDynamicEntityPageVisible pageVisible;

            @Override
            protected Object doInBackground(String... params) {
                pageVisible = new CustomizeDynamicEntityPageVisible();
                // Asks for the permission items of the "EntityDetailPage" page of this record.
                return pageVisible.request(entityId, recId, "EntityDetailPage");
            }

            @Override
            protected void onPostExecute(Object o) {
                String result = (String) o;
                // Every outcome ends in handleButton. Error and timeout pass null, which leaves
                // editable at its current value.
                pageVisible.handleResponse(result, new BaseResponseEntity.OnResponseListener<CustomizeDynamicEntityPageVisible>() {
                    @Override
                    public void onError(int errorCode, String alertMessage) {
                        onToast(new OnDismissCallbackListener(alertMessage, 3));
                        handleButton(null);
                    }

                    @Override
                    public void onSuccess(String successMsg, CustomizeDynamicEntityPageVisible object) {
                        handleButton(object.data.item);
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg("获取数据权限超时");
                        handleButton(null);
                    }
                });
            }
        }.startTask();
    }

    /**
     * 处理编辑按钮 先查看有没有编辑权限，再加载插件或右上角按钮
     *
     * @param mlist 权限数据
     */
    private void handleButton(List<CustomizeDynamicEntityPageVisible.ItemModel> mlist) {
        // Edit needs "EntityDetailEdit" among the page items and "EntityDataEdit" among the user's
        // functions for the entity. It is still refused for a simple entity with an approval
        // workflow. A null or empty list skips all of this, so editable keeps its earlier value.
        if (mlist != null && mlist.size() > 0) {
            List<String> permList = new ArrayList<>();
            for (CustomizeDynamicEntityPageVisible.ItemModel model : mlist) {
                permList.add(model.itemcode);
            }
            editable = permList.contains("EntityDetailEdit");
            if (editable && !UserFunctionDALEx.get().getListFuncByEntityId(entityId).contains("EntityDataEdit")) {
                editable = false;
            }
            if (isSimpleEntityWithApprove()) {
                editable = false;
            }
        }
        // Simple-model entities, tasks and schedules load plugin data, and refreshMenuTab ends by
        // calling handleRightButton. Other entities call it straight away with the tabs already
        // present.
        EntityDALEx dalex = (EntityDALEx) EntityDALEx.get().findById(entityId);
        if (dalex.getModeltype() == EntityDALEx.ModelType_Simple || entityId.equals(EntityDALEx.Entity_Task) ||
                entityId.equals(EntityDALEx.Entity_Schedule)) {
            loadEntityDynamicPlugin(entityId, recId);
        } else {
            handleRightButton();
        }
    }

    /**
     * True for a simple-model entity that has a workflow configuration.
     */
    private boolean isSimpleEntityWithApprove() {
        EntityDALEx entity = (EntityDALEx) EntityDALEx.get().findById(entityId);
        return (entity.getModeltype() == EntityDALEx.ModelType_Simple && EntityWorkflowDALEx.get().queryByEntityId(entityId) != null); //-- 简单实体模型 并且包含审核配置
    }

    /**
     * Counts the threads busy in the form's JS task pool, casting the pool to ThreadPoolExecutor.
     * It returns 0 when the container has no task manager.
     */
    protected int getFormThreadActiveCount() {
        JsTaskManager taskManager = formFieldContainer.getTaskManager();
        if (taskManager != null) {
            ThreadPoolExecutor excutor = (ThreadPoolExecutor) taskManager.getSingleTaskPool();
            return excutor.getActiveCount();
        }
        return 0;
    }

    /**
     * A running listener is cancelled first, so only one listener polls.
     */
    protected void startThreadListener() {
        if (checkTaskIsRunning(threadCountTask)) {
            threadCountTask.cancel(true);
        }
        threadCountTask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                boolean flag = false;
                // Polls every 100 ms until no form JS task is active; an interrupt ends the
                // polling.
                while (!flag) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null;
                    }
                    int activeCount = getFormThreadActiveCount();
                    if (activeCount == 0) {
                        flag = true;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Re-enables the right button that EntityEditEvent.onSelect disabled while JS
                // tasks were active.
                getDefaultNavigation().getRightButton().setClickable(true);
            }
        };
        threadCountTask.startTask();
    }

    /**
     * Hook for subclasses to add tabs; returning null adds none here.
     */
    protected Map<String, ITabMenuModel> createCustomTabs() {
        return null;
    }

    /**
     * Keeps the title and bean from when the edit tab was added. If form JS tasks are still
     * running, onSelect only disables the right button, starts the listener and shows a toast.
     * Otherwise it opens the editor with this record's ids.
     */
    class EntityEditEvent implements TabMenuEvent {
        private String title;
        private DynamicEntityBean bean;

        public EntityEditEvent(String title, DynamicEntityBean bean) {
            this.title = title;
            this.bean = bean;
        }

        @Override
        public void onSelect() {
            int activeCount = getFormThreadActiveCount();
            if (activeCount > 0) {
                getDefaultNavigation().getRightButton().setClickable(false);
                startThreadListener();
                Toast.makeText(CustomizeInfoActivity.this, "数据处理中，请稍候再试", Toast.LENGTH_LONG).show();
            } else {
                CustomizeEditActivity.startCustomizeEditActivity(CustomizeInfoActivity.this, title, recId, recType, entityId, "", bean);
            }
        }
    }
}
