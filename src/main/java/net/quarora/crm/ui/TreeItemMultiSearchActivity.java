/*
 * Lets the user search tree nodes by name, tick several of them and hand the ticked set back to
 * the screen that opened it. The static startActivity packs the preselected nodes, title, list
 * config and tree type into the intent and forwards the result intent to a listener. onCreate
 * reads those extras and turns the preselected nodes into list items keyed by id. initView then
 * wires the search button to a list refresh, which queries TreeSearchService and maps each hit
 * through transFormValueByConfig. The adapter holds the live selection: item clicks, single
 * deletes and delete-all keep the drop-down window and the count label in step with it. Confirm
 * converts the selection into TreeItemModel objects keyed by node id and finishes with RESULT_OK.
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
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.entity.datasource.CustomizeDatasourceListEntity;
import net.quarora.crm.data.model.TreeSearchItemModel;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.data.model.customizeform.OptionListItem;
import net.quarora.crm.data.service.TreeSearchService;
import net.quarora.crm.ui.expandfield.EntityMultiSelectAdapter;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.OptionsWindow;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class TreeItemMultiSearchActivity extends BasicSherlockActivity {
    /**
     * Intent extra keys read back in onCreate; the Tag_Selected value is a List of
     * TreeSearchItemModel wrapped in SerializableParams.
     */
    public static final String Tag_Selected = "Tag_Selected";
    public static final String TAG_TITLE = "title";
    public static final String Tag_Config = "Tag_Config";
    public static final String Tag_TreeType = "Tag_TreeType";
    /**
     * Key under which each item's node name is stored in its value map; getOptionList and result
     * read the name back through this same key.
     */
    public static final String OPTIONKEY="name";

    /**
     * The result extra is only put when at least one item is selected, so callers must allow for
     * it being absent.
     */
    public static final String ACTIVITYRESULT_DATA = "resultData";
    @BindView(R.id.multiselect_list)
    CustomizeXRecyclerView mXRecyclerView;
    @BindView(R.id.searchview)
    SearchView searchView;
    @BindView(R.id.emptyview)
    ListViewEmptyLayout emptyview;
    @BindView(R.id.options_layout)
    OptionsConfirmLayout options_layout;
    EntityMultiSelectAdapter adapter;
    List<CustomizeListItem> data=new ArrayList<>();
    private CustomizeDatasourceListEntity.ConfigModel config;
    private TreeSearchService.TreeType treeType;
    private String title;
    private OptionsWindow optionsWindow;

    /**
     * The context is cast to BasicSherlockActivity, so calling this from any other context throws
     * ClassCastException; a null listener just drops the result.
     */
    public static void startActivity(Context context, TreeSearchService.TreeType treeType, String title, CustomizeDatasourceListEntity.ConfigModel config,List<TreeSearchItemModel> datas,final OnActivityResultListener listener) {
        Intent intent = new Intent(context, TreeItemMultiSearchActivity.class);
        intent.putExtra(Tag_Selected, new SerializableParams(datas));
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(Tag_Config, config);
        intent.putExtra(Tag_TreeType, treeType);
        ((BasicSherlockActivity)context).startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                if(listener!=null){
                    listener.onResult(data);
                }
            }
        });
    }

    /**
     * Keyed by item id, so duplicate node ids in the preselection collapse to the last one; the
     * LinkedHashMap keeps the caller's order for the initial list display.
     */
    private  Map<String,CustomizeListItem> selectedItems=new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiselect_list);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra(TAG_TITLE);
        config = (CustomizeDatasourceListEntity.ConfigModel) getIntent().getSerializableExtra(Tag_Config);
        treeType=(TreeSearchService.TreeType)getIntent().getSerializableExtra(Tag_TreeType);
        SerializableParams searchResultSerializable = (SerializableParams) getIntent().getSerializableExtra(Tag_Selected);
        // The preselection has to be loaded before initView, which hands selectedItems to the
        // adapter and shows those items in the list.
        if(searchResultSerializable!=null){
            initSelectedItem((List<TreeSearchItemModel>) searchResultSerializable.get());
        }
        initView();
    }

    private void initSelectedItem(List<TreeSearchItemModel> list) {
        // A null or empty list leaves selectedItems untouched, so the screen opens with nothing
        // selected.
        if(list==null||list.size()==0){
            return;
        }
        selectedItems.clear();
        List<CustomizeListItem> customizeListItems = transFormValueByConfig(list);
        for(CustomizeListItem item : customizeListItems){
            selectedItems.put(item.getItemId(),item);
        }
    }



    @Override
    protected void onStop() {
        // Dismisses the drop-down so it is not left showing while the activity is no longer
        // visible.
        if (optionsWindow != null && optionsWindow.isShowing()) {
            optionsWindow.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        getDefaultNavigation().setTitle(title);
        getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsWindow != null && optionsWindow.isShowing()) {
                    optionsWindow.dismiss();
                }
                finish();
            }
        });
        searchView.setHint("");
        // Hides the keyboard, then refresh() makes the list call onRefresh, which runs
        // refreshList.
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreCommonUtil.keyboardControl(TreeItemMultiSearchActivity.this, false, v);
                mXRecyclerView.refresh();
            }
        });
        // All matches arrive in one query, so paging is off and onLoadMore has nothing to do.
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
        adapter = new EntityMultiSelectAdapter(this,data);
        // config is used without a null check here and in transFormValueByConfig, so callers must
        // always pass one.
        adapter.setCurrentStyle(config.viewstyleid, config.getColorList(), config.getFontList());
        adapter.setOnRecyclerItemClickListener(onItemClickListener);
        // The adapter gets the selection before the count label below reads adapter.getSelected().
        adapter.setSelected(selectedItems);
        mXRecyclerView.setEmptyView(emptyview);
        mXRecyclerView.setAdapter(adapter);

        optionsWindow = new OptionsWindow(this);
        optionsWindow.setCurrentStyle(3);
        optionsWindow.bindList(getOptionList());
        optionsWindow.setOnOptionListener(new OptionsWindow.OnOptionListener() {
            @Override
            public void onDismissCallBack() {
                if(optionsWindow.isShowing()){
                    options_layout.setRotation(0);
                }
            }

            @Override
            public void OnItemDeleteAll() {
                // Clears the adapter's selection first so that the count shown afterwards reads 0.
                adapter.cleanAllSelected();
                options_layout.setTextDetail(adapter.getSelected().size());
            }
        });
        optionsWindow.setOnItemDeleteListener(new OptionsWindow.OnItemDeleteListener() {
            @Override
            public void OnItemDelete(String optionId) {
                adapter.clearOneSelected(optionId);
                options_layout.setTextDetail(adapter.getSelected().size());
            }
        });
        options_layout.setOnLayoutClickListener(new OptionsConfirmLayout.OnLayoutClickListener() {
            @Override
            public void OnLayoutClick() {
                // The toggle tracks the window's own showing state; the arrow is rotated to 180
                // while the drop-down is open and back to 0 when it closes.
                if (optionsWindow.isShowing()) {
                    optionsWindow.dismiss();
                    options_layout.setRotation(0);
                } else {
                    optionsWindow.showAsDropDown(navigation);
                    options_layout.setRotation(180);
                }
            }
            @Override
            public void OnConfirmClick() {
                result(adapter.getSelected());
            }
        });
        options_layout.setTextDetail(adapter.getSelected().size());
        // With a preselection, the list starts out showing those items so the user can untick them
        // before searching; with none, it starts empty.
        if(selectedItems.size()>0){
            List<CustomizeListItem> newData = new ArrayList<>();
            Iterator<Map.Entry<String, CustomizeListItem>> iterator = selectedItems.entrySet().iterator();
            while (iterator.hasNext()){
                newData.add(iterator.next().getValue());
            }
            adapter.refreshList(newData);
        }
    }


    /**
     * Rebuilds the drop-down list and the count label from adapter.getSelected() after every tap,
     * so both reflect the adapter's current selection.
     */
    BaseRecyclerViewAdapter.OnRecyclerItemClickListener onItemClickListener=new BaseRecyclerViewAdapter.OnRecyclerItemClickListener<CustomizeListItem>() {
        @Override
        public void OnItemClick(CustomizeListItem data, int position) {
                optionsWindow.bindList(getOptionList());
                options_layout.setTextDetail(adapter.getSelected().size());
        }
    };
    /**
     * Each selected item becomes an OptionListItem with the same id and its node name under
     * "key1"; the order follows the iteration order of the adapter's selection map.
     */
    protected List<OptionListItem> getOptionList() {
        List<OptionListItem> listItems = new ArrayList<>();
        for (CustomizeListItem item:adapter.getSelected().values()) {
            OptionListItem customizeListItem=new OptionListItem(item.getItemId());
            customizeListItem.setValue("key1",item.getValue().get(OPTIONKEY));
            listItems.add(customizeListItem);

        }

        return listItems;
    }


    /**
     * The search text decides the branch: empty text clears the list without querying, and a query
     * with no matches also clears it. Every branch has to call refreshComplete, or the refresh
     * spinner keeps running.
     */
    private void refreshList() {
        mXRecyclerView.resetPageIndex();
        String searchStr = searchView.getEditText().getText().toString();
        if (!TextUtils.isEmpty(searchStr)) {
            List<TreeSearchItemModel> list = TreeSearchService.queryDatasByName(treeType, searchStr);
            if(list.size()==0){
                adapter.clearList();
                mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                return;
            }
            adapter.refreshList(transFormValueByConfig(list));
            mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
        }else{
            adapter.clearList();
            mXRecyclerView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
        }
    }


    /**
     * Style keys are paired with config field keys by position: with field keys [a, b] and style
     * keys [k1, k2], each item gets k1 = model value of a and k2 = model value of b. The node name
     * also goes under OPTIONKEY and the node id becomes the item id.
     */
    private List<CustomizeListItem> transFormValueByConfig(List<TreeSearchItemModel> list) {
        List<String> fieldkeyList = config.getFieldkeyList();
        List<String> customizeListKeysByStyleId = CustomizeListItem.getCustomizeListKeysByStyleId(config.viewstyleid, fieldkeyList.size());
        List<CustomizeListItem> resultList = new ArrayList<>();
        for (TreeSearchItemModel model : list) {
            CustomizeListItem item = new CustomizeListItem();
            item.setValue(OPTIONKEY, model.getNodeName());
            item.setItemId(model.getNodeId());
            for (int i = 0; i < customizeListKeysByStyleId.size(); i++) {
                item.setValue(customizeListKeysByStyleId.get(i), model.getValue(fieldkeyList.get(i)));
            }
            resultList.add(item);
        }
        return resultList;
    }


    /**
     * A null or empty selection still returns RESULT_OK, but the intent then carries no extra. The
     * result map is a HashMap, so the selection order is not preserved.
     */
    private void result(Map<String, CustomizeListItem> items) {
        Intent intent = new Intent();
        if(items!=null&&items.size()>0){
            Map<String,TreeItemModel> result=new HashMap<>();
            Iterator<Map.Entry<String, CustomizeListItem>> iterator = items.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, CustomizeListItem> next = iterator.next();
                CustomizeListItem value = next.getValue();
                TreeItemModel treeItemModel=new TreeItemModel(value.getItemId());
                treeItemModel.setNodeName(value.getValue().get(OPTIONKEY));
                result.put(treeItemModel.getNodeId(),treeItemModel);
            }
            SerializableParams params = new SerializableParams(result);
            intent.putExtra(ACTIVITYRESULT_DATA, params);
        }
        setResult(RESULT_OK, intent);
        finish();


    }


}
