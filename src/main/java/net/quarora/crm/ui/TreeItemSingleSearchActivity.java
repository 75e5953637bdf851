/*
 * Lets the user search tree nodes by name and returns the tapped node to the caller. startActivity
 * puts the title, tree type and display config into the intent and launches through
 * startActivityForListener, which passes the result on to the listener. onCreate reads these
 * extras back, and initView wires the search button to a list refresh whose onRefresh runs
 * refreshList. refreshList queries TreeSearchService and turns the hits into rows with
 * transFormValueByConfig. A row tap builds a TreeItemModel from the row's id and name, sets it as
 * the RESULT_OK data and finishes.
 */
package net.quarora.crm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.datasource.CustomizeDatasourceListEntity;
import net.quarora.crm.data.model.TreeSearchItemModel;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.data.service.TreeSearchService;
import net.quarora.crm.ui.expandfield.EntitySingleSelectAdapter;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

/**
 * 搜索全部树形节点
 */

public class TreeItemSingleSearchActivity extends BasicSherlockActivity {
    /**
     * transFormValueByConfig writes each node's name under this key, and the row click handler
     * reads it back to name the returned TreeItemModel.
     */
    public static final String OPTIONKEY = "name";//模型的title存放字段
    /**
     * Extra key for the TreeItemModel returned in the result intent.
     */
    public static final String ACTIVITYRESULT_DATA = "resultData";
    public static final String FIELDID = "fieldid";
    public static final String Tag_TreeType = "Tag_TreeType";
    public static final String Tag_Selected = "Tag_Selected";
    public static final String Tag_Config = "Tag_Config";
    public static final String TAG_TITLE = "title";
    public static final String TAG_RECID = "recid";

    private TreeSearchService.TreeType treeType;
    private String title;
    private CustomizeDatasourceListEntity.ConfigModel config;

    @BindView(R.id.singleselect_list)
    CustomizeXRecyclerView mXRecyclerView;
    @BindView(R.id.searchview)
    SearchView searchView;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;
    EntitySingleSelectAdapter adapter;
    /**
     * The click handler reads rows from this list by adapter position, so it relies on the adapter
     * keeping its rows in the list passed to it in initView.
     */
    List<CustomizeListItem> data = new ArrayList<>();
    /**
     * Only the node id and name survive into the result; extra columns filled by
     * transFormValueByConfig are not copied.
     */
    EntitySingleSelectAdapter.OnItemClickListener onItemClickListener = (view, position) -> {
        TreeItemModel ops = new TreeItemModel(data.get(position).getItemId());
        ops.setNodeName(data.get(position).getValue().get(OPTIONKEY));
        Intent intent = new Intent();
        intent.putExtra(ACTIVITYRESULT_DATA, ops);
        setResult(RESULT_OK, intent);
        finish();
    };

    /**
     * context must be a BasicSherlockActivity, or the cast fails with ClassCastException. With a
     * null listener the result intent is dropped.
     */
    public static void startActivity(Context context, TreeSearchService.TreeType treeType, String title, CustomizeDatasourceListEntity.ConfigModel config, final OnActivityResultListener listener) {
        Intent intent = new Intent(context, TreeItemSingleSearchActivity.class);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(Tag_TreeType, treeType);
        intent.putExtra(Tag_Config, config);
        ((BasicSherlockActivity) context).startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                if (listener != null) {
                    listener.onResult(data);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singleselect_list);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra(TAG_TITLE);
        // config is required: initView reads config.viewstyleid, so a launch without Tag_Config
        // fails with a NullPointerException.
        config = (CustomizeDatasourceListEntity.ConfigModel) getIntent().getSerializableExtra(Tag_Config);
        treeType = (TreeSearchService.TreeType) getIntent().getSerializableExtra(Tag_TreeType);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tapping the search button hides the keyboard and starts the list's refresh. The query itself
     * runs in the loading listener's onRefresh, so a pull refresh and a button tap take the same
     * path.
     */
    private void initView() {
        getDefaultNavigation().setTitle(title);
        searchView.setHint("");
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreCommonUtil.keyboardControl(TreeItemSingleSearchActivity.this, false, v);
                mXRecyclerView.refresh();
            }
        });
        // Results arrive as one list with no paging, so loading more stays off and onLoadMore is
        // empty.
        mXRecyclerView.setLoadingMoreEnabled(false);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new EntitySingleSelectAdapter(TreeItemSingleSearchActivity.this,  data);
        adapter.setCurrentStyle(config.viewstyleid, config.getColorList(), config.getFontList());
        adapter.setOnItemClickListener(onItemClickListener);
        mXRecyclerView.setEmptyView(emptyview);
        mXRecyclerView.setAdapter(adapter);
    }

    /**
     * Every exit calls refreshComplete so the refresh indicator stops. An empty query clears the
     * list without querying. The search runs directly on the thread that calls onRefresh.
     */
    private void refreshList() {
        mXRecyclerView.resetPageIndex();
        String text = searchView.getEditText().getText().toString();
        if (TextUtils.isEmpty(text)) {
            adapter.clearList();
            mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            return;
        }
        List<TreeSearchItemModel> searchResult = TreeSearchService.queryDatasByName(treeType, text);
        // With no hits the list is cleared and the refresh state is ended.
        if (searchResult.size() == 0) {
            adapter.clearList();
            mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            return;
        }
        // Hits replace the whole list; earlier results are not kept.
        adapter.refreshList(transFormValueByConfig(searchResult));
        mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
    }

    /**
     * Each node becomes a row with its name under OPTIONKEY, its node id as item id, and one extra
     * value per style key. The i-th style key takes the node's value for the i-th configured field
     * key. For example, with field keys ["code","owner"] and two style keys k0 and k1, k0 =
     * node.getValue("code") and k1 = node.getValue("owner"). There must be no more style keys than
     * field keys, or keyList.get(i) throws. An empty node list gives an empty row list.
     */
    private List<CustomizeListItem> transFormValueByConfig(List<TreeSearchItemModel> nodeList) {
        List<String> keyList = config.getFieldkeyList();
        List<String> valueKeys = CustomizeListItem.getCustomizeListKeysByStyleId(config.viewstyleid, keyList.size());
        List<CustomizeListItem> modelList = new ArrayList<>();
        for (TreeSearchItemModel node : nodeList) {
            CustomizeListItem listEntity = new CustomizeListItem();
            listEntity.setValue(OPTIONKEY, node.getNodeName());
            listEntity.setItemId(node.getNodeId());
            for (int i = 0; i < valueKeys.size(); i++) {
                listEntity.setValue(valueKeys.get(i), node.getValue(keyList.get(i)));
            }
            modelList.add(listEntity);
        }
        return modelList;
    }
}
