/*
 * Shows one record of a customizable entity as a single scrolling page. The page has a header, an
 * optional sales-stage bar, optional related-entity tabs and a paged feed of dynamic items, plus a
 * floating menu of workflow and function buttons. onCreate reads the entity id, record id and type
 * name from the Intent, builds the header views, registers for refresh broadcasts and starts the
 * list refresh, whose callback runs loadEntityDataTask. When that load succeeds it fills the
 * record fields, redraws header, tabs and stage bar, reloads the feed, and starts the plugin task
 * that rebuilds the menu. Each kind of background work has its own SimpleTask field; three of them
 * are checked with checkTaskIsRunning before a new run, and onDestroy cancels all four.
 */
package net.quarora.crm.ui.customize;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityPageConfDALEx;
import net.quarora.crm.data.dalex.basedata.EntityRelateDALEx;
import net.quarora.crm.data.dalex.basedata.EntityStageDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityPageVisible;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityPluginVisible;
import net.quarora.crm.data.entity.customize.CustomizeDynamicFuctionButtonEntity;
import net.quarora.crm.data.entity.customize.CustomizePageDynamicListEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.customize.PageDynamicItem;
import net.quarora.crm.data.service.SalesStageService;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.CustomizePageDynamicListAdapter;
import net.quarora.crm.util.SystemLogicHelper;
import net.quarora.crm.widget.dynamic.customize.CustomizeHeaderLayout;
import net.quarora.crm.widget.dynamic.customize.CustomizeStageLayout;
import net.quarora.crm.widget.dynamic.customize.CustomizeTabMenuContainer;
import net.quarora.crm.widget.dynamic.indicatortabmenu.DynamicFixTabLayout;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;

/**
 * Helpers called without qualification here (getDefaultNavigation, checkTaskIsRunning, cancelTask,
 * onToast, onToastErrorMsg) are inherited from BasicSherlockActivity or one of its ancestors.
 */
public class CustomizeDynamicActivity extends BasicSherlockActivity {

    public static final String TAG = "customize";

    public static final String TAG_RECRELATEDID = "recrelateid";
    public static final String TAG_RECCODE = "reccode";
    public static final String TAG_RECNAME = "recname";

    /**
     * Intent extra keys; startCustomizeDynamicActivity writes them and onCreate reads them back.
     */
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RECID = "recId";
    public static final String TAG_ENTITY_TYPENAME = "entityTypeName";

    protected String entityId;
    protected String recId;
    protected String entityTypeName;
    /**
     * Reset from the record's bean map after every successful load; recType falls back to entityId
     * when the map has no rectype.
     */
    protected String recType;
    protected String recstageid;
    /**
     * These start as empty strings and are refreshed on each load, so the map built in
     * refreshTabLayout never carries null for them.
     */
    private String recrelateid = "";
    private String reccode = "";
    private String recname = "";
    private CustomizeStageLayout headerstage;
    private CustomizeHeaderLayout headerview;
    private DynamicFixTabLayout headview_tab;
    // 顶部固定导航
    @BindView(R.id.customize_dynamic_fixlayout)
    DynamicFixTabLayout fixTablayout;
    // 浮动导航
    @BindView(R.id.customize_dynamic_tabmenu)
    CustomizeTabMenuContainer layout_tabmenu;
    @BindView(R.id.customize_dynamic_list)
    CustomizeXRecyclerView listview;

    /**
     * The same list instance is handed to the adapter in initView, which owns its contents from
     * then on.
     */
    private List<PageDynamicItem> list = new ArrayList<>();
    private CustomizePageDynamicListAdapter pageadapter;
    /**
     * Feed type codes sent with every list request; onCreate fills it with 1 and 2 before the
     * first load.
     */
    private JSONArray dynamicTypes = new JSONArray();

    private SimpleTask loadDynamicListTask;
    private SimpleTask loadPluginTask;
    private SimpleTask loadDataTask;
    private SimpleTask dynamicPluginTask;


    /**
     * Latest record from the detail request; it is null until the first successful load, and the
     * stage bar reads it through setBeanData.
     */
    private DynamicEntityBean bean;

    /**
     * Written by the stage bar's listener; refreshMenuTab reads it to decide whether it may
     * replace the toolbar's right button.
     */
    private String current_stagename;

    /**
     * Only two actions are handled: REFRESH_CUSTOMIZEDYNAMIC_LIST reloads just the feed from its
     * first page, and REFRESH_CUSTOMIZE_INFO reloads the whole record through refresh().
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastConstants.REFRESH_CUSTOMIZEDYNAMIC_LIST)) {
                refreshDynamicList(dynamicTypes);
            } else if (action.equals(BroadcastConstants.REFRESH_CUSTOMIZE_INFO)) {
                refresh();
            }
        }
    };

    /**
     * 启动方式
     *
     * @param context
     * @param entityid
     * @param recid
     */
    public static void startCustomizeDynamicActivity(Context context, String entityid, String recid, String entityTypeName) {
        // Builds an explicit Intent carrying the three extras that onCreate requires.
        Intent intent = new Intent(context, CustomizeDynamicActivity.class);
        intent.putExtra(TAG_RECID, recid);
        intent.putExtra(TAG_ENTITY_ID, entityid);
        intent.putExtra(TAG_ENTITY_TYPENAME, entityTypeName);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_dynamic);
        // Binding must follow setContentView so the @BindView fields resolve; initView
        // dereferences them immediately.
        ButterKnife.bind(this);

        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        recId = getIntent().getStringExtra(TAG_RECID);
        entityTypeName = getIntent().getStringExtra(TAG_ENTITY_TYPENAME);

        initView();
        // Feed types are added after initView but before the first refresh, so the first list
        // request already carries them.
        addDynamicTypes(1, 2);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_INFO);
        filter.addAction(BroadcastConstants.REFRESH_CUSTOMIZEDYNAMIC);
        filter.addAction(BroadcastConstants.REFRESH_CUSTOMIZEDYNAMIC_LIST);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(receiver, filter);

        // Starts the first load. The LoadingListener set in initView routes onRefresh to
        // refresh(), which runs loadEntityDataTask.
        listview.refresh();
    }


    private void initMenuTab() {
        layout_tabmenu.setRelEntityRecId(recId);
        layout_tabmenu.setRelentityid(entityId);
    }

    /**
     * Rebuilds the floating menu from scratch. It adds related-flow edit tabs, workflow add tabs
     * and audit tabs, removes any plugin ids listed as hidden, adds the function-button tabs, and
     * then sets the toolbar's right button. Every argument may be null or empty; that group is
     * then simply skipped.
     */
    private void refreshMenuTab(List<CustomizeDynamicEntityPluginVisible.PluginId> pluginIds,
                                List<CustomizeDynamicEntityPluginVisible.FlowModel> flowModels,
                                List<CustomizeDynamicEntityPluginVisible.AuditModel> auditModels,
                                List<CustomizeDynamicEntityPluginVisible.RelFlowModel> relFlowModels) {

        // Clearing first keeps repeated plugin loads from stacking duplicate tabs.
        layout_tabmenu.reset();
        if (relFlowModels != null && relFlowModels.size() != 0) {
            for (CustomizeDynamicEntityPluginVisible.RelFlowModel model : relFlowModels) {
                // EntityDALEx serves here only as a carrier for the tab's id, name and icons.
                EntityDALEx entity = new EntityDALEx();
                entity.setEntityid(model.entityid);
                entity.setEntityname(model.flowname);
                entity.setIcons(model.icons);

                layout_tabmenu.addWorkflowEditCaseTab(entity, model.flowid, model.recid, model.flowname);
            }
        }

        if (flowModels != null && flowModels.size() != 0) {

            for (CustomizeDynamicEntityPluginVisible.FlowModel model : flowModels) {
                layout_tabmenu.addWorkflowAddTab(model.entityid, model.flowid, model.isneedtorepeatapprove);
            }

        }


        if (auditModels != null && auditModels.size() != 0) {
            for (CustomizeDynamicEntityPluginVisible.AuditModel model : auditModels) {
                // For audit tabs, the entity id slot holds the flow id rather than an entity id.
                EntityDALEx entity = new EntityDALEx();
                entity.setEntityid(model.flowid);
                entity.setEntityname(model.getFlowname());
                entity.setIcons(model.icons);
                entity.setIsallowtransfer(model.isallowtransfer);
                entity.setIsneedtorepeatapprove(model.isneedtorepeatapprove);
                layout_tabmenu.addWorkflowAddCaseTab(entity);
            }

        }

        if (pluginIds != null && pluginIds.size() != 0) {
            // Only the first PluginId entry is read. Its pluginids field is a comma-separated
            // list, so "a,b" becomes the two ids a and b to delete.
            String viewhide_pluginids = pluginIds.get(0).pluginids;
            if (!TextUtils.isEmpty(viewhide_pluginids)) {
                layout_tabmenu.deleteDynamicTabs(TextUtils.split(viewhide_pluginids, ","));
            }
        }

        // 添加工作流
        if (flowModels != null && flowModels.size() != 0) {

            for (CustomizeDynamicEntityPluginVisible.FlowModel model : flowModels) {
                layout_tabmenu.addWorkflowAddTab(model.entityid, model.flowid);
            }

        }

        // Function buttons come from the models set by loadEntityDynamicPlugin just before this
        // method is called.
        layout_tabmenu.addFunctionButtonTabs();
        // This method runs from an async callback, so the activity may already be closing; in that
        // case the tab and toolbar updates are skipped.
        if (isFinishing()) {
            return;
        }

        layout_tabmenu.refreshTab();

        // 如果是输单,不要添加按钮
        if (TextUtils.isEmpty(current_stagename) || (!current_stagename.equals("输单"))) {
            if (layout_tabmenu.isHasTab()) {
                // The button toggles the floating menu between shown and dismissed.
                getDefaultNavigation().setRightButton(R.drawable.actionbar_add,
                        new View.OnClickListener() {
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
                // Empty text with a null listener clears the right button when the menu has no
                // tabs.
                getDefaultNavigation().setRightButton("", null);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadEntityDataTask(final String entityId, final String recId) {
        if (checkTaskIsRunning(loadDataTask)) {
            return;
        }
        loadDataTask = new SimpleTask() {

            // Filled on the background thread and read in onPostExecute.
            CustomizeDynamicDetailEntity dynamicDetailEntity;


            @Override
            protected Object doInBackground(String... params) {
                dynamicDetailEntity = new CustomizeDynamicDetailEntity();
                return dynamicDetailEntity.request(entityId, recId, 0);
            }

            @Override
            protected void onPostExecute(Object o) {
                // The request returns a String error code, and TAG_SUCCESS marks success.
                String errorCode = (String) o;
                if (errorCode.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    bean = dynamicDetailEntity.dynamicEntityBean;
                    if (bean != null) {
                        // The menu receives the bean before any tab is rebuilt from it.
                        layout_tabmenu.setEntityBean(bean);

                        EntityPageConfDALEx.CustomizeHeaderModel headerModel = EntityPageConfDALEx.get()
                                .getHeaderModel(entityId, bean);
                        // Without a header model the load stops here: a toast is shown, the
                        // spinner ends, and the stage bar, feed and menu are left unchanged.
                        if (headerModel == null) {
                            onToast(getString(R.string.alert_sethomepagetopshowvalue));
                            listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance()
                                    .getServiceTime()));
                            return;
                        }
                        // This is only a first value for recname; a non-empty recname in the bean
                        // map replaces it further down.
                        recname = headerModel.getEntityName();
                        // 检查同步
                        ChatGroupDALEx chatgroup = ChatGroupDALEx.get().getEntityChatGroup(recId);
                        if (chatgroup != null && !recname.equals(chatgroup.getChatgroupname())) {
                            chatgroup.setChatgroupname(recname);
                            chatgroup.saveOrUpdate();
                            if (RecentlyMessageDALEx.get().isChatExit(chatgroup.getChatgroupid(), 0)) {
                                sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY));
                            }
                        }

                        // When the map has no rectype, for example, recType becomes entityId, and
                        // that value then selects the stage configuration in refreshStageLayout.
                        if (bean.getBeanMap().get("rectype") != null) {
                            recType = bean.getBeanMap().get("rectype").toString();
                        } else {
                            recType = entityId;
                        }


                        // An empty recstageid makes refreshStageLayout hide the stage bar.
                        if (bean.getBeanMap().get("recstageid") != null) {
                            recstageid = bean.getBeanMap().get("recstageid").toString();
                        } else {
                            recstageid = "";
                        }

                        recrelateid = bean.getBeanMap().get("recrelateid") == null ? "" : bean.getBeanMap().get("recrelateid").toString();
                        reccode = bean.getBeanMap().get("reccode") == null ? "" : bean.getBeanMap().get("reccode").toString();
                        if (bean.getBeanMap().get("recname") != null && !TextUtils.isEmpty(bean.getBeanMap().get("recname").toString())) {
                            recname = bean.getBeanMap().get("recname").toString();
                        }

                        // Only the exact text "1" means followed; a missing key, "", "0" or any
                        // other value gives false.
                        String isfollowstr = bean.getBeanMap().get("isfollowed") == null ? "" : bean.getBeanMap().get("isfollowed").toString();
                        boolean isFollowed = "1".equals(isfollowstr);

                        // These steps run in order: tab buttons use the fields just set, the stage
                        // bar needs recType and recstageid, and the menu needs the type id before
                        // the plugin task rebuilds it.
                        refreshTabLayout();
                        headerview.refreshView(headerModel, entityId, recId, recType, isFollowed);
                        refreshStageLayout(recType, recstageid);
                        //更新实体头部，和阶段刷新完成后，然后获取流程定义状态
                        layout_tabmenu.setRelEntityTypeId(recType);
                        // On this path the spinner is ended by the feed task's onPostExecute
                        // rather than here.
                        refreshDynamicList(dynamicTypes);
                        loadEntityDynamicPlugin(entityId, recId);

                    } else {
                        //bean == null 也要停止刷新。
                        listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance()
                                .getServiceTime()));
                    }
                } else {
                    // An empty error code falls back to a fixed message; any other code is shown
                    // as it is.
                    listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance()
                            .getServiceTime()));
                    if (TextUtils.isEmpty(errorCode)) {
                        onToastErrorMsg("获取详情失败!");
                    } else {
                        onToastErrorMsg(errorCode);
                    }
                }

            }
        };
        loadDataTask.startTask();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadEntityDynamicPlugin(final String entityId, final String recid) {
        // Runs two requests in sequence. The first failure returns its code, so the
        // plugin-visibility request is only sent after the function-button request succeeds.
        // Unlike the other loaders, it does not check for a run already in progress.
        dynamicPluginTask = new SimpleTask() {

            CustomizeDynamicFuctionButtonEntity functionButton;
            CustomizeDynamicEntityPluginVisible pluginVisible;

            @Override
            protected Object doInBackground(String... params) {
                functionButton = new CustomizeDynamicFuctionButtonEntity();
                // The record id is sent inside a one-element array.
                String s = functionButton.request(entityId, new String[]{recid});
                if (!s.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    return s;
                }
                pluginVisible = new CustomizeDynamicEntityPluginVisible();
                s = pluginVisible.request(entityId, recid);
                if (!s.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    return s;
                } else {
                    return BaseResponseEntity.TAG_SUCCESS;
                }

            }

            @Override
            protected void onPostExecute(Object o) {
                String s = (String) o;
                // On failure the error is toasted and the existing menu is left as it was.
                if (!s.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    onToastErrorMsg(s);
                    return;
                }

                // Function-button models must be set before refreshMenuTab, which calls
                // addFunctionButtonTabs.
                layout_tabmenu.setFunctionButtonModels(functionButton.functionBtnModels);

                if (pluginVisible.data != null) {
                    refreshMenuTab(pluginVisible.data.viewhidden,
                            pluginVisible.data.flow,
                            pluginVisible.data.entityaudit,
                            pluginVisible.data.relflow);
                } else {
                    // With no visibility data the menu still resets and gets its function buttons.
                    refreshMenuTab(null, null, null, null);
                }
                refreshTabLayout();
            }
        };

        dynamicPluginTask.startTask();
    }


    private void initView() {
        getDefaultNavigation().setTitle(entityTypeName + getString(R.string.entity_homepage));

        // The adapter and the activity share the same list instance.
        pageadapter = new CustomizePageDynamicListAdapter(this, list);
        listview.setAdapter(pageadapter);

        listview.setRefreshHeaderStyle(ArrowRefreshHeader.Blue_Style);

        // Pull-down reloads the whole record; scrolling to the end fetches the next feed page.
        listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadMoreDynamicList(dynamicTypes);
            }
        });

        // Header views are added in this order: the record header now, related tabs once their
        // models load, and the stage bar on the first successful load that has a stage
        // configuration.
        initHeaderLayout();
        initTabLayout();
        initMenuTab();

    }

    /**
     * Appends each code in turn; calling it twice with 1 would put 1 into the array twice.
     */
    private void addDynamicTypes(int... types) {
        if (dynamicTypes == null) {
            dynamicTypes = new JSONArray();
        }

        for (int type : types) {
            dynamicTypes.put(type);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field makes the unregister run at most once.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        // A stage bar exists only if a load ever found a stage configuration for the record's
        // type.
        if (headerstage != null) {
            headerstage.handleOnDestroy();
        }

        // 取消异步加载
        cancelTask(loadDynamicListTask, loadPluginTask, loadDataTask, dynamicPluginTask);

    }

    private void initHeaderLayout() {
        headerview = new CustomizeHeaderLayout(this, entityTypeName);
        listview.addHeaderView(headerview);
    }

    private void initTabLayout() {
        // The pinned copy of the tabs stays hidden until the list scrolls onto the fixed item.
        fixTablayout.setVisibility(View.GONE);
        // 如果没有相关实体, 就不显示Tab了
        if (EntityRelateDALEx.get().queryListByEntityId(entityId).size() == 0) {
            return;
        }
        headview_tab = new DynamicFixTabLayout(this);
        // The in-list tabs are added as a header only once their models load with at least one
        // module. The scroll listener then shows the pinned copy while the fixed item is scrolled
        // to and makes it invisible when it leaves.
        headview_tab.initModels(entityId, recId, new DynamicFixTabLayout.CallBack() {
            @Override
            public void refresh() {
                if (headview_tab != null && headview_tab.getModuleSize() != 0) {
                    headview_tab.refreshView();
                    listview.addHeaderView(headview_tab);
                    listview.setmFixItem(1);
                    listview.setFixedListener(new XRecyclerView.FixedListener() {
                        @Override
                        public void onScrollFixItem() {
                            fixTablayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLeaveFixItem() {
                            fixTablayout.setVisibility(View.INVISIBLE);
                        }
                    });
                    refreshTabLayout();
                }
            }
        });
        // The pinned copy loads the same models on its own and redraws when it has modules.
        fixTablayout.initModels(entityId, recId, new DynamicFixTabLayout.CallBack() {
            @Override
            public void refresh() {
                if (fixTablayout.getModuleSize() != 0) {
                    fixTablayout.refreshView();
                    refreshTabLayout();
                }
            }
        });
    }

    /**
     * Sends the same record fields to both tab copies so their buttons match. This only happens
     * when the in-list tabs have modules.
     */
    private void refreshTabLayout() {
        if (headview_tab != null && headview_tab.getModuleSize() != 0) {
            Map<String, Object> beanMap = new HashMap<>();
            beanMap.put("entityId", entityId);
            beanMap.put("recId", recId);
            beanMap.put("recrelateid", recrelateid);
            beanMap.put("reccode", reccode);
            beanMap.put("recname", recname);

            fixTablayout.refreshButtonModels(beanMap);
            headview_tab.refreshButtonModels(beanMap);
        }
    }

    /**
     * normalClsId is the record type. When no stage configuration exists for it, the method
     * returns early and leaves any existing stage bar as it was.
     */
    private void refreshStageLayout(String normalClsId, String currentStageId) {
        if (EntityStageDALEx.get().queryByTypeId(normalClsId) == null) {
            return;
        }
        // The stage bar and its listener are created only once; later loads just reconfigure it.
        if (headerstage == null) {
            headerstage = new CustomizeStageLayout(this);
            headerstage.setOnStageChangeListener(new CustomizeStageLayout.OnStageChangeListener() {
                @Override
                public void onStageChange(String stageId, String stageName) {
                    // Stored so that a later refreshMenuTab keeps the restart button in place.
                    current_stagename = stageName;
                    // 如果是输单,则更改右边按钮
                    if ("输单".equals(stageName)) {
                        // In the "输单" stage, the right button offers a restart through
                        // restartStage instead of the menu.
                        getDefaultNavigation().setRightButton("重新启动", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                restartStage();
                            }
                        });
                    } else {
                        // In any other stage, the toolbar's add button, which toggles the menu, is
                        // restored.
                        layout_tabmenu.refreshTab();
                        if (layout_tabmenu.isHasTab()) {
                            getDefaultNavigation().setRightButton(R.drawable.actionbar_add,
                                    new View.OnClickListener() {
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
                }
            });
            listview.addHeaderView(headerstage);

            // Stage permissions are fetched only once, when the bar is first created.
            loadEntityPageVisible();
        }

        // A non-empty stage id configures and shows the bar; an empty one hides it.
        if (!TextUtils.isEmpty(currentStageId)) {
            headerstage.setEntityid(entityId);
            headerstage.setTypeid(recType);
            headerstage.setRecid(recId);
            headerstage.setStageid(currentStageId);
            headerstage.setVisibility(View.VISIBLE);
            headerstage.setBeanData(bean);

            headerstage.refreshView();

        } else if (headerstage != null) {
            headerstage.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open menu and consumes the event; otherwise default handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && layout_tabmenu.isShown()) {
            layout_tabmenu.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads the record for the activity's own ids; the broadcast receiver and the restart flow
     * also call it.
     */
    protected void refresh() {
        loadEntityDataTask(entityId, recId);
    }

    /**
     * Fetches the first feed page, using version 0 as the cursor. Load-more stays off until the
     * result shows whether more pages exist, and the spinner ends whether the request succeeds or
     * fails.
     */
    private void refreshDynamicList(final JSONArray types) {
        if (checkTaskIsRunning(loadDynamicListTask)) {
            return;
        }
        listview.setLoadingMoreEnabled(false);
        loadDynamicListTask = new SimpleTask() {

            CustomizePageDynamicListEntity entity = new CustomizePageDynamicListEntity();

            @Override
            protected String doInBackground(String... strings) {
                return entity.request(recId, types, entityId, 0L);
            }

            @Override
            protected void onPostExecute(Object o) {
                listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance()
                        .getServiceTime()));

                String errorCode = (String) o;
                if (BaseResponseEntity.TAG_SUCCESS.equals(errorCode)) {
                    handleDynamicListResult(entity.data.datalist, true);
                    // The page's minimum version becomes the cursor for the next
                    // loadMoreDynamicList.
                    listview.setPageminversion(entity.data.pageminversion);
                } else if (!TextUtils.isEmpty(errorCode)) {
                    onToastErrorMsg(errorCode);
                } else {
                    onToast(getString(R.string.alert_getdynamiclistfailed));
                }
            }
        };
        loadDynamicListTask.startTask();
    }

    /**
     * Shares loadDynamicListTask with refreshDynamicList, so a refresh and a load-more never run
     * at the same time.
     */
    private void loadMoreDynamicList(final JSONArray types) {
        if (checkTaskIsRunning(loadDynamicListTask)) {
            return;
        }
        loadDynamicListTask = new SimpleTask() {

            // The cursor is read once, when the task is built on the UI thread, before the
            // background request runs.
            long recverion = listview.getPageminversion();
            CustomizePageDynamicListEntity entity = new CustomizePageDynamicListEntity();

            @Override
            protected String doInBackground(String... strings) {
                return entity.request(recId, types, entityId, recverion);
            }

            @Override
            protected void onPostExecute(Object o) {
                // Ends the loading footer whatever the outcome of the request.
                listview.loadMoreComplete();

                String errorCode = (String) o;
                if (BaseResponseEntity.TAG_SUCCESS.equals(errorCode)) {
                    handleDynamicListResult(entity.data.datalist, false);
                    listview.setPageminversion(entity.data.pageminversion);
                } else if (!TextUtils.isEmpty(errorCode)) {
                    onToastErrorMsg(errorCode);
                } else {
                    onToast("加载动态列表失败");
                }
            }
        };
        loadDynamicListTask.startTask();
    }

    /**
     * Replaces the adapter's items on refresh and appends them on load-more. A page of fewer than
     * 20 items counts as the last one: 20 items leave load-more on, while 7 turn it off.
     */
    private void handleDynamicListResult(List<PageDynamicItem> datalist, boolean isrefresh) {
        int count = datalist.size();
        if (isrefresh) {
            pageadapter.refreshList(datalist);
        } else {
            pageadapter.addList(datalist);
        }

        if (count < 20) {
            listview.setLoadingMoreEnabled(false);
        } else {
            listview.setLoadingMoreEnabled(true);
        }
    }


    /**
     * Asks which stage-page items are allowed for this record. An error opens a retry dialog, a
     * timeout shows a toast, and success updates the stage bar's push permission.
     */
    private void loadEntityPageVisible() {
        if (checkTaskIsRunning(loadPluginTask)) {
            return;
        }

        loadPluginTask = new SimpleTask() {

            CustomizeDynamicEntityPageVisible pageVisible;

            @Override
            protected Object doInBackground(String... strings) {
                pageVisible = new CustomizeDynamicEntityPageVisible();
                return pageVisible.request(entityId, recId, "EntityStagePage");
            }

            @Override
            protected void onPostExecute(Object o) {
                String errorCode = (String) o;
                pageVisible.handleResponse(errorCode, new BaseResponseEntity.OnResponseListener<CustomizeDynamicEntityPageVisible>() {

                    @Override
                    public void onError(int error_code, String error_msg) {
                        SweetAlertDialog dialog = new SweetAlertDialog(CustomizeDynamicActivity.this, 3);
                        dialog.setTitleText("获取销售阶段权限失败！是否重试?");
                        dialog.setConfirmText(getString(R.string.common_confirm));

                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                                // Confirming the dialog sends the permission request again.
                                loadEntityPageVisible();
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
                    }

                    @Override
                    public void onSuccess(String message, CustomizeDynamicEntityPageVisible pageVisible) {
                        handleButton(pageVisible.data.item);
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg("获取销售阶段权限超时,请检查网络!");
                    }

                });

            }
        };
        loadPluginTask.startTask();


    }

    /**
     * A null or empty list returns early and leaves the bar's push flag as it was. Otherwise push
     * is allowed only when an item's code is exactly "EntityStagePush".
     */
    private void handleButton(List<CustomizeDynamicEntityPageVisible.ItemModel> item) {
        if (item == null || item.size() == 0) {
            return;
        }

        List<String> list = new ArrayList<>();
        for (CustomizeDynamicEntityPageVisible.ItemModel model : item) {
            list.add(model.itemcode);
        }

        boolean contains = list.contains("EntityStagePush");
        if (headerstage != null) {
            headerstage.setPushAble(contains);
        }
    }


    /**
     * Asks the user for confirmation, then restarts the sales stage under a progress dialog. The
     * JSON reply's error_code selects success, re-login, out-of-date handling, or display of
     * error_msg.
     */
    private void restartStage() {
        final SweetAlertDialog dialog = new SweetAlertDialog(this, 3);
        dialog.setTitleText(getString(R.string.alert_restartbusiness));
        dialog.setConfirmText(getString(R.string.common_confirm));
        dialog.setCancelText(getString(R.string.common_cancel));

        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
            }
        });

        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();

                new SimpleDialogTask(CustomizeDynamicActivity.this) {
                    @Override
                    public Object onAsync() {
                        // Sends the record id together with the record type captured by the last
                        // successful load.
                        return SalesStageService.salesStageRestart(recId, recType);
                    }

                    @Override
                    public void onResult(Object o) {
                        try {
                            JSONObject json = new JSONObject((String) o);

                            int errorCode = json.getInt("error_code");
                            // getString throws JSONException when error_msg is absent, so such a
                            // reply ends in the catch branch even when error_code is 0.
                            String errorMsg = json.getString("error_msg");

                            if (errorCode == 0) {
                                // On success, the list notification and the record reload run in
                                // the dismiss callback.
                                setDismissCallback(
                                        new OnDismissCallbackListener(getString(R.string.common_success),
                                                2) {
                                            @Override
                                            public void onCallback() {
                                                CustomizeObserver.notifyCustomizeList(CustomizeDynamicActivity.this);
                                                refresh();
                                            }
                                        });
                            } else if (errorCode == BaseResponseEntity.Code_Session) {
                                new SystemLogicHelper().runReLogin();
                            } else if (errorCode == BaseResponseEntity.Code_OutOfDate) {
                                new SystemLogicHelper().runOutOfDate();
                            } else {
                                setDismissCallback(errorMsg, 1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed shows a fixed failure message.
                            setDismissCallback("\u91cd\u65b0\u542f\u52a8\u5931\u8d25", 1);
                        }
                    }
                }.startTask("正在重新启动...");
            }
        });
        dialog.show();

    }
}
