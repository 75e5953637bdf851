/*
 * Lets the user browse and pick products from a tree, filling the generic list screen it extends.
 * Each loading hook (first load, keyword search, children of a node, next page) calls
 * productTreeEntity.request with the parent-only flag as 1 or 0, the include and exclude filters
 * and pageIndex. On success the hook replaces or extends data_list, and dealLoadMoreEnable turns
 * load-more off after a short page. The search button opens another copy of this screen in search
 * mode, carrying the current selection. Its result either updates the selection here or is passed
 * on through result().
 */
package net.quarora.crm.ui.treestructure;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityProductDALEx;
import net.quarora.crm.data.entity.tree.ProductTreeEntity;
import net.quarora.crm.data.model.TreeStructureListItem;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class ProductTreeStructureActivity extends TreeStructureActivity {

    private ProductTreeEntity productTreeEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 产品
        entityId = EntityDALEx.Entity_Product;
        // entityId is set before super.onCreate so the shared setup already sees the product
        // entity.
        super.onCreate(savedInstanceState);
        // A screen opened as the search screen gets SEARCHICONVISIBLE false, so it adds no search
        // button of its own.
        if (!searchIconVisible){
            return;
        }
        //为标题栏增加搜索按钮
        getDefaultNavigation().setRightButton(R.drawable.actionbar_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) return;
                Map<String, TreeItemModel> selectedMaps = new HashMap<String, TreeItemModel>();
                List selected = new ArrayList();
                if (selectedMaps.size() > 0) {
                    List<String> ids = new ArrayList<String>();
                    for (Map.Entry<String, TreeItemModel> entry : selectedMaps.entrySet()) {
                        ids.add("'" + entry.getValue().getNodeId() + "'");
                    }
                    selected.addAll(EntityProductDALEx.get().queryProductsByIds(TextUtils.join(",", ids)));
                }
                // The search screen is this same activity, with the picker settings copied over
                // and search switched on.
                Intent intent = new Intent(ProductTreeStructureActivity.this, ProductTreeStructureActivity.class);
                intent.putExtra(TreeStructureActivity.FIELDNAME, fieldname);
                intent.putExtra(TreeStructureActivity.SEARCHENABLE, true);
                intent.putExtra(TreeStructureActivity.SEARCHICONVISIBLE, false);
                intent.putExtra(TreeStructureActivity.ISMULTI, isMulti);
                intent.putExtra(TreeStructureActivity.Tag_Limit, limit_max);
                intent.putExtra(TreeStructureActivity.ISONLYPARENTDATA, isOnlyParentData);
                // The current selection travels wrapped in SerializableParams, so the search
                // screen starts with the same items ticked.
                intent.putExtra(TreeStructureActivity.Tag_Selected, new SerializableParams(adapter.getSelected()));
                intent.putExtra(TreeStructureActivity.NODEPATH_CONFIGLIST, new SerializableParams(jsDesignateNodeList));
                startActivityForListener(intent, new OnActivityResultListener() {
                    @Override
                    public void onResult(Intent data) {
                        boolean confirmReturn = data.getBooleanExtra(Tag_ConfirmReturn, false);
                        Map<String, TreeStructureListItem> selectedMaps = (Map<String, TreeStructureListItem>) ((SerializableParams) data.getSerializableExtra(Tag_Selected)).get();
                        // In multi-select mode, a return without confirmation only adopts the
                        // returned selection and refreshes the list, the options window and the
                        // counter; any other return finishes with that selection.
                        if (isMulti && !confirmReturn) {
                            adapter.setSelected(selectedMaps);
                            adapter.notifyDataSetChanged();
                            optionsWindow.bindList(getOptionList());
                            options_layout.setTextDetail(adapter.getSelected().size(),limit_max,showMax);
                        } else {
                            result(selectedMaps);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected String loadDataFirst() {
        // The entity is created on first use, together with its style configuration, and is reused
        // by later loads and pages.
        if (productTreeEntity == null){
            productTreeEntity = new ProductTreeEntity();
            productTreeEntity.setStyleConfig(styleConfig);
        }
        pageIndex = 1;
        String resultCode = productTreeEntity.request(isOnlyParentData?1:0,1,"","",includeFilter,-1,excludeFilter,pageIndex);
        // An empty first page leaves data_list and the navigation bar as they were.
        if (resultCode.equals(BaseResponseEntity.TAG_SUCCESS) && productTreeEntity.list.size() > 0){
            data_list.clear();
            data_list.addAll(productTreeEntity.list);
            dealLoadMoreEnable(productTreeEntity.list.size());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navBar.clearItemViews();
                    // The bar is reset to one root item: its id is the first row's parent node id,
                    // and its name is the part of the row's full path before the first dot, so a
                    // full path "A.B.C" gives "A".
                    TreeStructureListItem item = new TreeStructureListItem(productTreeEntity.list.get(0).getpNodeId());
                    item.setNodeName(productTreeEntity.list.get(0).getFullPathName().split("\\.")[0]);
                    // An empty parent id marks this item as the top of the path.
                    item.setpNodeId("");
                    navBar.addNavigationItem(item);
                }
            });
        }
        return resultCode;
    }

    @Override
    protected String searchData(String keyWord) {
        if (productTreeEntity == null){
            productTreeEntity = new ProductTreeEntity();
            productTreeEntity.setStyleConfig(styleConfig);
        }
        pageIndex = 1;
        String resultCode = productTreeEntity.request(isOnlyParentData?1:0,0,"",keyWord,includeFilter,-1,excludeFilter,pageIndex);
        if (resultCode.equals(BaseResponseEntity.TAG_SUCCESS)){
            data_list.clear();
            data_list.addAll(productTreeEntity.list);
            dealLoadMoreEnable(productTreeEntity.list.size());
        }
        return resultCode;
    }

    @Override
    protected Object loadingMoreData() {
        // The page index moves ahead before the request; on failure it is moved back, so page 2
        // becomes 3, and a failed call returns it to 2 for the next try.
        pageIndex++;
        // The navigation bar must hold at least one item, or get(size - 1) throws an
        // IndexOutOfBoundsException.
        TreeStructureListItem pItem = (TreeStructureListItem) navBar.getItemList().get(navBar.getItemList().size()-1);
        String resultCode = "";
        // With search on and only the root in the bar, the next page continues the keyword search;
        // otherwise it pages through the children of the last node in the bar.
        if (searchEnable && navBar.getItemList().size() == 1){
            //搜索
            String keyWord = searchView.getEditText().getText().toString();
            resultCode = productTreeEntity.request(isOnlyParentData?1:0,0,"",keyWord,includeFilter,-1,excludeFilter,pageIndex);
        }else {
            //选择模式
            resultCode = productTreeEntity.request(isOnlyParentData?1:0,0,pItem.getNodeId(),"",includeFilter,-1,excludeFilter,pageIndex);
        }
        if (resultCode.equals(BaseResponseEntity.TAG_SUCCESS)){
            data_list.addAll(productTreeEntity.list);
            dealLoadMoreEnable(productTreeEntity.list.size());
        }else {
            pageIndex--;
        }
        return resultCode;
    }

    @Override
    protected String loadChildList(TreeStructureListItem data) {
        // Opening a node starts its children at page 1 and replaces the list, and loadingMoreData
        // then pages from that node.
        pageIndex = 1;
        String resultCode = productTreeEntity.request(isOnlyParentData?1:0,0,data.getNodeId(),"",includeFilter,-1,excludeFilter,pageIndex);
        if (resultCode.equals(BaseResponseEntity.TAG_SUCCESS)){
            data_list.clear();
            data_list.addAll(productTreeEntity.list);
            dealLoadMoreEnable(productTreeEntity.list.size());
        }
        return resultCode;
    }

    private void dealLoadMoreEnable(int listSize){
        // This only turns load-more off: fewer than 20 rows means the last page, and a full page
        // leaves the setting unchanged.
        if (listSize < 20){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listview.setLoadingMoreEnabled(false);
                }
            });
        }
    }
}
