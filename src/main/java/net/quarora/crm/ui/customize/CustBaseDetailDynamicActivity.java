/*
 * Shows the home page of one customizable entity record as a list. Its headers show the record
 * summary, its stage, and a tab strip of related modules, and its rows use the customer list
 * configuration. onCreate reads the entity id, record id and name from the intent, then builds the
 * headers and list in initView. It then fetches which tabs the plus menu offers and starts a
 * refresh that runs loadEntityDataTask to fill the header, stage and rows. Fields such as recType,
 * recrelateid and entityname are written by that load and read later by refreshTabLayout and the
 * stage header. A REFRESH_CUSTOMIZE_INFO broadcast repeats the load.
 */
package net.quarora.crm.ui.customize;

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

import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;
import net.quarora.crm.data.dalex.basedata.EntityPageConfDALEx;
import net.quarora.crm.data.dalex.basedata.EntityRelateDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.customer.CustBaseDetailEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityPluginVisible;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.dynamic.customize.CustomizeHeaderLayout;
import net.quarora.crm.widget.dynamic.customize.CustomizeStageLayout;
import net.quarora.crm.widget.dynamic.customize.CustomizeTabMenuContainer;
import net.quarora.crm.widget.dynamic.indicatortabmenu.DynamicFixTabLayout;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.receiver.BroadcastConstants;

public class CustBaseDetailDynamicActivity extends BasicSherlockActivity {

    /**
     * These intent extra keys are written by startCustBaseDetailDynamicActivity and read back in
     * onCreate.
     */
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RECID = "recId";
    public static final String TAG = "customize";
    public static final String TAG_ENTITYNAME = "entityName";
    @BindView(R.id.customize_dynamic_list)
    CustomizeXRecyclerView listview;
    @BindView(R.id.customize_dynamic_tabmenu)
    CustomizeTabMenuContainer layout_tabmenu;
    @BindView(R.id.customize_dynamic_fixlayout)
    DynamicFixTabLayout fixTablayout;

    private String entityId;
    private String recId;
    private String entityName;

    private CustomizeListAdapter adapter;
    /**
     * The field keys and style id come from the customer list configuration in initView and are
     * sent with every detail request. They stay null and 0 if that configuration is missing.
     */
    private List<String> keyList;
    private int styleid;
    private List<CustomizeListItem> items = new ArrayList<CustomizeListItem>();
    private CustomizeHeaderLayout headerview;
    /**
     * This strip scrolls with the list as its last header and is created only when the entity has
     * related entities. refreshTabLayout does nothing while it is null or has no modules.
     */
    private DynamicFixTabLayout headview_tab; //悬浮的
    private CustomizeStageLayout headerstage;
    private String recstageid;
    /**
     * This starts empty rather than null because it can go into the tab button map before the
     * first load sets it.
     */
    private String recrelateid = "";
    private String recType;
    private SimpleTask loadDataTask;
    private String entityname;

    /**
     * The receiver reloads only after initView has created the adapter. Any exception, such as one
     * from a null action, is printed and dropped rather than thrown out of onReceive.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(BroadcastConstants.REFRESH_CUSTOMIZE_INFO) && adapter != null) {
                    loadEntityDataTask(entityId, recId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * The entity id, record id and display name all travel as string extras under the keys above.
     */
    public static void startCustBaseDetailDynamicActivity(Context context, String entityId, String recId, String entityName) {
        Intent intent = new Intent(context, CustBaseDetailDynamicActivity.class);
        intent.putExtra(TAG_RECID, recId);
        intent.putExtra(TAG_ENTITY_ID, entityId);
        intent.putExtra(TAG_ENTITYNAME, entityName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_dynamic);
        ButterKnife.bind(this);
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        recId = getIntent().getStringExtra(TAG_RECID);
        entityName = getIntent().getStringExtra(TAG_ENTITYNAME);
        // initView must run before the plugin load and the refresh, because it creates the
        // headers, tab layouts and adapter those callbacks use.
        initView();
        loadEntityDynamicPlugin(entityId, recId);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.REFRESH_CUSTOMIZE_INFO);
        // The receiver is unregistered again in onDestroy.
        this.registerReceiver(receiver, intentFilter);
        // This starts the list's refresh, whose loading listener set in initView runs
        // loadEntityDataTask for the first load.
        listview.refresh();
    }

    private void refreshMenuTab(List<CustomizeDynamicEntityPluginVisible.PluginId> viewhidden_model,
                                List<CustomizeDynamicEntityPluginVisible.FlowModel> flow,
                                List<CustomizeDynamicEntityPluginVisible.AuditModel> entityaudit) {

        // Each call rebuilds the plus menu, starting from reset, from the three lists in the
        // plugin response.
        layout_tabmenu.reset();

        //新建未审核的情况
        if (entityaudit != null && entityaudit.size() != 0) {
            // Each audit flow becomes an add-case tab, wrapped in a new EntityDALEx that carries
            // only the flow id, the flow name and the icons.
            for (CustomizeDynamicEntityPluginVisible.AuditModel model : entityaudit) {
                EntityDALEx entity = new EntityDALEx();
                entity.setEntityid(model.flowid);
                entity.setEntityname(model.getFlowname());
                entity.setIcons(model.icons);
                layout_tabmenu.addWorkflowAddCaseTab(entity);
            }
        }

        if (viewhidden_model != null && viewhidden_model.size() != 0) {
            // Only the first hidden-plugin entry is read. Its comma list, for example "a,b", is
            // split into "a" and "b", and those tabs are removed.
            String pluginids = viewhidden_model.get(0).pluginids;
            if (!TextUtils.isEmpty(pluginids)) {
                layout_tabmenu.deleteDynamicTabs(TextUtils.split(pluginids, ","));
            }

        }
        if (flow != null && flow.size() != 0) {
            for (CustomizeDynamicEntityPluginVisible.FlowModel model : flow) {
                layout_tabmenu.addWorkflowAddTab(model.entityid, model.flowid);
            }
        }
        // The response can arrive after the user has left, so the action bar is not touched once
        // the activity is finishing.
        if (isFinishing()) return;

        // The plus button appears only when a tab remains. It toggles the menu, and the back key
        // in onKeyDown also closes the menu.
        if (layout_tabmenu.isHasTab()) {
            layout_tabmenu.refreshTab();
            getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (layout_tabmenu.isShown()) {
                        layout_tabmenu.dismiss();
                    } else {
                        layout_tabmenu.show();
                    }
                }
            });
        } else {
            // Passing empty text and a null listener clears the right button when no tab is left.
            getDefaultNavigation().setRightButton("", null);
        }
    }


    private void loadEntityDataTask(final String entityId, final String recId) {
        new SimpleTask() {
            CustBaseDetailEntity dynamicDetailEntity;

            @Override
            protected Object doInBackground(String... strings) {
                dynamicDetailEntity = new CustBaseDetailEntity();
                // This runs off the main thread, and styleid and keyList must already have been
                // set by initView.
                return dynamicDetailEntity.request(styleid, keyList, entityId, recId, 0);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The result is taken as a response code string. The pull-to-refresh header is
                // closed first whatever the code, and stamped with the server time.
                String code = (String) result;
                listview.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                if (code.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    DynamicEntityBean dynamicEntityBean = dynamicDetailEntity.dynamicEntityBean;
                    if (dynamicEntityBean != null) {

                        //handle header
                        EntityPageConfDALEx.CustomizeHeaderModel headerModel = EntityPageConfDALEx.get().getHeaderModel(entityId, dynamicEntityBean);
                        // Without a header config the load stops here, so neither the header nor
                        // the rows are updated.
                        if (headerModel == null) {
                            onToast(getString(R.string.alert_sethomepagetopshowvalue));
                            return;
                        }

                        entityname = headerModel.getEntityName();
                        // When the record has no "rectype", recType falls back to the entity id.
                        // The tab menu and the stage header use recType as the type id.
                        if (dynamicEntityBean.getBeanMap().get("rectype") != null) {
                            recType = dynamicEntityBean.getBeanMap().get("rectype").toString();
                        } else {
                            recType = entityId;
                        }
                        // "recstageid", "recrelateid" and "isfollowed" default to "".
                        recstageid = dynamicEntityBean.getBeanMap().get("recstageid") == null ? "" : dynamicEntityBean.getBeanMap().get("recstageid").toString();
                        recrelateid = dynamicEntityBean.getBeanMap().get("recrelateid") == null ? "" : dynamicEntityBean.getBeanMap().get("recrelateid").toString();

                        // The record counts as followed only when the value is exactly "1"; a
                        // missing value or any other value counts as not followed.
                        boolean isfollowed = "1".equals(dynamicEntityBean.getBeanMap().get("isfollowed") == null ? "" : dynamicEntityBean.getBeanMap().get("isfollowed").toString());
                        // recrelateid and entityname are set just above, and refreshTabLayout
                        // copies them into the tab buttons, so this order must hold.
                        refreshTabLayout();
                        headerview.refreshView(headerModel, entityId, recId, recType, isfollowed);
                        refreshStageLayout(recstageid);
                        layout_tabmenu.setRelEntityTypeId(recType);
                    }

                    // The rows are replaced whenever a list comes back, even when the header part
                    // was skipped because the bean was null.
                    if (dynamicDetailEntity.custlist != null) {
                        adapter.refreshList(dynamicDetailEntity.custlist);
                    }
                }
            }
        }.startTask();

    }

    private void loadEntityDynamicPlugin(final String entityId, final String recId) {
        new SimpleTask() {
            CustomizeDynamicEntityPluginVisible pluginVisible;

            @Override
            protected Object doInBackground(String... objects) {
                pluginVisible = new CustomizeDynamicEntityPluginVisible();
                return pluginVisible.request(entityId, recId);
            }

            @Override
            protected void onPostExecute(Object result) {
                String s = (String) result;
                // Errors and timeouts are ignored, so the plus menu and the right button stay as
                // they were.
                pluginVisible.handleResponse(s, new BaseResponseEntity.OnResponseListener<CustomizeDynamicEntityPluginVisible>() {
                    @Override
                    public void onSuccess(String requesttext, CustomizeDynamicEntityPluginVisible customizeDynamicEntityPluginVisible) {
                        //动态渲染
                        refreshMenuTab(customizeDynamicEntityPluginVisible.data.viewhidden, customizeDynamicEntityPluginVisible.data.flow, customizeDynamicEntityPluginVisible.data.entityaudit);
                        refreshTabLayout();

                    }

                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onTimeout() {

                    }
                });
            }
        }.startTask();
    }

    private void initView() {
        // The title is the passed entity name followed by the home-page suffix string; a null name
        // shows as "null".
        getDefaultNavigation().setTitle(entityName + getString(R.string.entity_homepage));
        // The headers are added before the configuration checks below, so they exist even if this
        // method returns early.
        initHeaderLayout();
        initTabLayout();

        //加载列表框架的数据
        EntityDALEx customerEntity = EntityDALEx.get().queryEntityById(EntityDALEx.Entity_Cust);
        // The rows always use the customer entity's list configuration. Without it, the list gets
        // no adapter and this method returns early.
        if (customerEntity == null) {
            onToastErrorMsg("没有客户实体，请检查后台配置!");
            return;
        }
        EntityListConfigDALEx viewModel = EntityListConfigDALEx.get().getEntityListViewByEntityId(EntityDALEx.Entity_Cust);
        if (viewModel == null) {
            onToastErrorMsg(getString(R.string.alert_configcustomerlist));
            return;
        }
        styleid = viewModel.getViewstyleid();
        keyList = viewModel.getFieldkeyList();
        listview.setRefreshHeaderStyle(ArrowRefreshHeader.Blue_Style);
        adapter = new CustomizeListAdapter(this, EntityDALEx.Entity_Cust, items);
        listview.setAdapter(adapter);
        // Paging is off, so the whole related list comes from one detail request on each pull to
        // refresh.
        listview.setLoadingMoreEnabled(false);
        adapter.setCurrentStyle(styleid, viewModel.getColorList(), viewModel.getFontList());
        listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadEntityDataTask (entityId, recId);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Header order matters. This header goes first, the stage header follows (hidden until a
     * stage id comes), and the fixed tab header must come last.
     */
    private void initHeaderLayout() {
        headerview = new CustomizeHeaderLayout(this, entityName);
        listview.addHeaderView(headerview);
        headerstage = new CustomizeStageLayout(this);
        headerstage.setVisibility(View.GONE);
        listview.addHeaderView(headerstage);
    }

    private void initTabLayout() {
        // fixTablayout is the pinned copy of the strip outside the list. It stays GONE until the
        // list first scrolls to the fixed header.
        fixTablayout.setVisibility(View.GONE);
        List<EntityRelateDALEx> entityRelateDALExes = EntityRelateDALEx.get().queryListByEntityId(entityId);
        // Without related entities, neither tab layout is set up, headview_tab stays null, and
        // refreshTabLayout does nothing.
        if (entityRelateDALExes.size() != 0) {
            headview_tab = new DynamicFixTabLayout(this);
            headview_tab.initModels(entityId, recId, new DynamicFixTabLayout.CallBack() {
                @Override
                public void refresh() {
                    // The header is added only when modules exist, and it is added in this
                    // callback, which keeps it after the two headers from initHeaderLayout.
                    if (headview_tab.getModuleSize() != 0) {
                        headview_tab.refreshView();//必须在initmodels  之后  否的size==0
                        listview.addHeaderView(headview_tab);//headview_tab 这个固定的要最后加，不能在headview前
                        listview.setmFixItem(2);
                        // The pinned strip is made visible when the list reaches the fixed header,
                        // and made INVISIBLE, keeping its space, when the list leaves it.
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
                        // Both callbacks refresh the button models, since either layout may finish
                        // loading last.
                        refreshTabLayout();
                    }
                }
            });

            fixTablayout.initModels(entityId, recId, new DynamicFixTabLayout.CallBack() {
                @Override
                public void refresh() {
                    if (fixTablayout.getModuleSize() != 0) {
                        fixTablayout.refreshView();//必须在initmodels  之后  否的size==0
                        refreshTabLayout();
                    }
                }
            });
        }
    }

    /**
     * Both strips get the same map of entity id, record id, related id and record name. The
     * refresh is skipped until the scrolling strip has modules, even if the pinned one is ready.
     */
    private void refreshTabLayout() {
        if (headview_tab != null && headview_tab.getModuleSize() != 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("entityId", entityId);
            map.put("recId", recId);
            map.put("recrelateid", recrelateid);
            map.put("recname", entityname);
            fixTablayout.refreshButtonModels(map);
            headview_tab.refreshButtonModels(map);
        }
    }

    private void refreshStageLayout(String recstageid) {
        if (!TextUtils.isEmpty(recstageid)) {
            // The stage header is created once with the list headers; refreshes only update and
            // show it.
            headerstage.setEntityid(entityId);
            headerstage.setTypeid(recType);
            headerstage.setRecid(recId);
            headerstage.setStageid(recstageid);
            headerstage.setVisibility(View.VISIBLE);
            headerstage.refreshView();

        } else {
            // headerstage is null only if initHeaderLayout has not run yet.
            if (headerstage != null) {
                headerstage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open plus menu and consumes the key; otherwise normal back handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && layout_tabmenu.isShown()) {
            layout_tabmenu.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
