/*
 * Lists entities from the local database, filtered by the search box text and the entity id from
 * the intent, and returns the tapped one to the caller. Each result is a CustomizeListItem with
 * the entity name under "key1" and the entity id as its item id. refreshList runs the query on a
 * background task and rebuilds the list on the UI thread. The adapter holds the same data list, so
 * refilling it and notifying the adapter updates the screen. Tapping a row sets RESULT_OK with the
 * item and closes the screen.
 */
package net.quarora.crm.ui.connection;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;

public class ConnectionEntitySelectActivity extends BasicSherlockActivity {
    /**
     * Keys read in onCreate; ConnectionAddActivity sets both when it opens this screen.
     */
    public static final String TAG_TITLE = "title";
    public static final String TAG_ENTITYID = "entityid";

    @BindView(R.id.singleselect_list)
    CustomizeXRecyclerView mXRecyclerView;
    @BindView(R.id.searchview)
    SearchView searchView;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;

    /**
     * Extra key of the returned item; both picker callbacks in ConnectionAddActivity read the
     * result with this key.
     */
    public static final String ACTIVITYRESULT_DATA = "resultData";
    ConnectionEntitySelectAdapter adapter;
    /**
     * Shared with the adapter and changed only in place, never replaced, so the adapter always
     * sees the current rows.
     */
    List<CustomizeListItem> data = new ArrayList<CustomizeListItem>(); //实体列表数据
    /**
     * Replaced on the background thread and read in onPostExecute.
     */
    List<EntityDALEx> entities = new ArrayList<EntityDALEx>(); //实体列表获取数据库数据
    private SimpleTask refreshTask;
    private String title;
    private String entityid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectionsingleselect_list);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra(TAG_TITLE);
        // null if the caller gave no entity id, which replaces the "" default.
        entityid = getIntent().getStringExtra(TAG_ENTITYID);
        initView();
        mXRecyclerView.refresh();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // title由启动方通过intent传入
        getDefaultNavigation().setTitle(getString(R.string.common_pleasechoose) + title);
        searchView.setHint("请输入实体名字");
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreCommonUtil.keyboardControl(ConnectionEntitySelectActivity.this, false, v);
                refreshList();
            }
        });
        // Pull refresh and load-more are off, so the list reloads only through the search button.
        mXRecyclerView.setLoadingMoreEnabled(false);
        mXRecyclerView.setPullRefreshEnabled(false);
        adapter = new ConnectionEntitySelectAdapter(ConnectionEntitySelectActivity.this, data);
        adapter.setCurrentStyle(EntityListConfigDALEx.NoIcon_Type_Style1);
        adapter.setOnItemClickListener(onItemClickListener);
        mXRecyclerView.setEmptyView(emptyview);
        mXRecyclerView.setAdapter(adapter);
        // First load, with an empty search box.
        refreshList();
    }

    private void refreshList() {
        // A search started while another is running is dropped, so its text is not queried.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        refreshTask = new SimpleTask() {
            // The search text is captured when the task is created on the UI thread, so the
            // background step does not read the view.
            String content = searchView.getEditText().getText().toString(); //根据搜索内容查询

            @Override
            protected Object doInBackground(String... params) {
                entities = EntityDALEx.get().getEntities(content,entityid); //按搜索内容获取entity列表
                // The return value is not used; results reach onPostExecute through the entities
                // field.
                return "";
            }

            @Override
            protected void onPostExecute(Object o) {
                data.clear();
                for (EntityDALEx entityDALEx : entities) {
                    CustomizeListItem item = new CustomizeListItem();
                    item.setValue("key1", entityDALEx.getEntityname());
                    item.setItemId(entityDALEx.getEntityid());
                    data.add(item);
                }
                adapter.notifyDataSetChanged();
                // Ends the list's refresh state, passing the app's service time formatted by
                // CoreTimeUtils.
                mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            }
        };
        refreshTask.startTask();
    }

    ConnectionEntitySelectAdapter.OnItemClickListener onItemClickListener = new ConnectionEntitySelectAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            Intent intent = new Intent();
            // The position indexes data directly, so adapter rows must stay in the same order as
            // data.
            intent.putExtra(ACTIVITYRESULT_DATA, data.get(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
