/*
 * Shows a searchable, paged multi-select list of records for the entity id passed in the intent,
 * then hands the chosen records, each mapped to its "recmanager" value, to the manager-selection
 * screen. onCreate resolves the transfer menu id before building the view, and initView loads the
 * list style and field keys that every request sends. refreshList and loadMoreList share one task
 * slot and one response field, `entity`, which handleResult reads to replace or extend the adapter
 * data. A page of fewer than 20 items is treated as the last page.
 */
package net.quarora.crm.ui.customize;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;
import net.quarora.crm.data.dalex.basedata.EntityMenuDALEx;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityListEntity;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.expandfield.EntityMultiSelectAdapter;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CustomizeTranferSelectEntityActivity extends BasicSherlockActivity {

    @BindView(R.id.multiselect_list)
    CustomizeXRecyclerView mXRecyclerView;
    @BindView(R.id.searchview)
    SearchView searchView;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;

    /**
     * Style id and field keys come from the list config in initView; they keep their defaults (0
     * and null) when no config exists for the entity.
     */
    private int styleid;
    private List<String> keyList;
    private String entityid;
    private String title;
    private String menuid;

    /**
     * Holds the response of the most recent request; doInBackground replaces it and handleResult
     * reads its datalist afterwards.
     */
    CustomizeDynamicEntityListEntity entity;
    EntityMultiSelectAdapter adapter;

    List<CustomizeListItem> data = new ArrayList<>();

    /**
     * Shared by refresh and load-more, so a running task of either kind blocks the other.
     */
    private SimpleTask refreshTask;

    public static final String Tag_Title = "title";
    public static final String Tag_EntityID = "entityid";

    public static void startCustomizeTranferSelectEntityActivity(Context c, String entityId, String Title) {
        Intent intent = new Intent(c, CustomizeTranferSelectEntityActivity.class);
        intent.putExtra(Tag_EntityID, entityId);
        intent.putExtra(Tag_Title, Title);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entitytransfer_list);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra(Tag_Title);
        entityid = getIntent().getStringExtra(Tag_EntityID);
        EntityMenuDALEx menuDALEx = EntityMenuDALEx.get().findTranferMenu(entityid);
        // With no transfer menu for this entity, initView and the first refresh are skipped,
        // leaving the list with no adapter or listeners.
        if (null == menuDALEx)
            return;
        menuid = menuDALEx.getMenuid();
        initView();
        mXRecyclerView.refresh();
    }

    private void initView() {
        getDefaultNavigation().setTitle(title).setRightButton(getString(R.string.common_nextstep), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getSelected().size() == 0) {
                    onToast(getString(R.string.alert_choosefirst) + title);
                    return;
                } else {
                    // Keeps the selection map's iteration order; each key maps to the current
                    // manager value of that record, which the next screen uses to skip records the
                    // chosen manager already owns.
                    Map<String,String> entity = new LinkedHashMap<String, String>();
                    Map<String, CustomizeListItem> m = adapter.getSelected();
                    for (String key : m.keySet()) {
                        entity.put(key,m.get(key).getValue().get("recmanager"));
                    }
                    CustomizeTranferSelectManagerActivity.startCustomizeTranferSelectManagerActivity(CustomizeTranferSelectEntityActivity.this, entity, entityid);
                }
            }
        });
        searchView.setHint("");
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreCommonUtil.keyboardControl(CustomizeTranferSelectEntityActivity.this, false, v);
                mXRecyclerView.refresh();
            }
        });
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });
        adapter = new EntityMultiSelectAdapter(this, data);
        mXRecyclerView.setEmptyView(emptyview);
        emptyview.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                mXRecyclerView.refresh();
            }
        });
        mXRecyclerView.setAdapter(adapter);

        EntityListConfigDALEx configDALEx = EntityListConfigDALEx.get().getEntityListViewByEntityId(entityid);

        if (configDALEx == null) {
            return;
        }

        styleid = configDALEx.getViewstyleid();
        keyList = configDALEx.getFieldkeyList();

        adapter.setCurrentStyle(styleid, configDALEx.getColorList(), configDALEx.getFontList());
    }

    private void refreshList() {
        // While a request is running, a new pull only stops the refresh indicator, stamped with
        // the service time, and starts nothing.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            return;
        }
        // The reset must come before the task is built, because the task's field initializers read
        // the page index on the UI thread when it is created.
        mXRecyclerView.resetPageIndex();
        refreshTask = new SimpleTask() {
            // Keyword and page are captured on the UI thread so doInBackground never reads views;
            // an empty search box sends an empty "recname".
            String keyword = searchView.getEditText().getText().toString();
            int pageindex = mXRecyclerView.getPageIndex();

            @Override
            protected Object doInBackground(String... params) {
                Map<String, String> searchMap = new LinkedHashMap<String, String>();
                searchMap.put("recname", TextUtils.isEmpty(keyword) ? "" : keyword);
                entity = new CustomizeDynamicEntityListEntity();
                return entity.requestNormal(styleid,
                        keyList, entityid, menuid, pageindex, searchMap, "", new HashMap<String, String>(), 1);
            }

            @Override
            protected void onPostExecute(Object o) {
                // The background result is a response code string; only TAG_SUCCESS leads to
                // handleResult, any other value just shows the load-failed toast.
                String code = (String) o;
                mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    handleResult(true);
                } else {
                    onToast(getString(R.string.alert_loaddatafailed));
                }
            }
        };
        refreshTask.startTask();
    }

    private void loadMoreList() {
        // A load-more request arriving while any task runs is dropped without calling
        // loadMoreComplete.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        refreshTask = new SimpleTask() {
            // Uses the page index as handleResult last advanced it, so each full page moves the
            // next request one page on.
            int pageindex = mXRecyclerView.getPageIndex();
            String keyword = searchView.getEditText().getText().toString();

            @Override
            protected Object doInBackground(String... params) {
                Map<String, String> searchMap = new LinkedHashMap<String, String>();
                searchMap.put("recname", TextUtils.isEmpty(keyword) ? "" : keyword);
                entity = new CustomizeDynamicEntityListEntity();
                return entity.requestNormal(styleid,
                        keyList, entityid, menuid, pageindex, searchMap, "", new HashMap<String, String>(), 1);
            }

            @Override
            protected void onPostExecute(Object o) {
                String code = (String) o;
                mXRecyclerView.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    handleResult(false);
                } else {
                    onToast(getString(R.string.alert_loaddatafailed));
                }

            }
        };
        refreshTask.startTask();
    }

    /**
     * True replaces the adapter data and re-enables loading more; false appends the new page.
     */
    private void handleResult(boolean isswipedown) {
        if (isswipedown) {
            adapter.refreshList(entity.datalist);
            mXRecyclerView.setLoadingMoreEnabled(true);
        } else {
            adapter.addList(entity.datalist);
        }
        // For example, 20 items advance the page index and keep loading enabled, while 7 items (or
        // none) mark the end and disable further loading.
        if (entity.datalist.size() < 20) {
            mXRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mXRecyclerView.addPageIndex();
            mXRecyclerView.setLoadingMoreEnabled(true);
        }
    }
}
