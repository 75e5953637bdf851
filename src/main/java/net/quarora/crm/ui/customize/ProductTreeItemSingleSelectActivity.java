/*
 * Backs a single-select picker over the product tree, where product series are folders and
 * products are the items that can be picked. The action bar gets a search button that opens a
 * product search screen; whatever that screen returns is handed straight to result as the chosen
 * node. Browsing starts at the root series, and each level loads its child series and products
 * through getValidData, which applies the base class filter rules for the current navigation path.
 */
package net.quarora.crm.ui.customize;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityProductDALEx;
import net.quarora.crm.data.dalex.basedata.EntityProductSeriesDALEx;
import net.quarora.crm.data.entity.datasource.CustomizeDatasourceListEntity;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.data.service.TreeSearchService;
import net.quarora.crm.ui.TreeItemSingleSearchActivity;
import net.quarora.crm.ui.TreeItemSingleSelectActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;

public class ProductTreeItemSingleSelectActivity extends TreeItemSingleSelectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The search button is added after super.onCreate, which is expected to have set up the
        // default navigation bar.
        getDefaultNavigation().setRightButton(R.drawable.actionbar_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three field names, the three font sizes and the three colours below line up
                // by position: nodecode and nodename use size 15 with the first colour, and
                // pnodename uses size 14 with the third colour.
                String field = TextUtils.join(",",new String[]{"nodecode","nodename","pnodename"});
                String fontSize = "15,15,14";
                String fontColor = "#333333,#333333,#666666";
                CustomizeDatasourceListEntity.ConfigModel configModel = new CustomizeDatasourceListEntity.ConfigModel(
                        EntityListConfigDALEx.NoIcon_Type_Style2, field, fontSize, fontColor);

                // The tree type tells the search screen to look in products; the Chinese string is
                // the screen title.
                TreeItemSingleSearchActivity.startActivity(ProductTreeItemSingleSelectActivity.this, TreeSearchService.TreeType.PRODUCT, "产品搜索",
                        configModel, new OnActivityResultListener() {
                            @Override
                            public void onResult(Intent data) {
                                // The search screen's pick is ended the same way as a pick made in
                                // the tree, by passing the TreeItemModel stored under resultData
                                // to result.
                                ProductTreeItemSingleSelectActivity.this.result((TreeItemModel) data.getSerializableExtra("resultData"));
                            }
                        });
            }
        });
    }

    @Override
    protected void initRootNav() {
        // The root series becomes the first navigation item, and its own id is stored as pNodeId
        // so that it can later be expanded.
        super.initRootNav();

        EntityProductSeriesDALEx rootNode = EntityProductSeriesDALEx.get().getRoot();

        TreeItemModel model = new TreeItemModel(rootNode.getProductsetid());
        model.setNodeName(rootNode.getProductsetname());
        model.setpNodeId(rootNode.getProductsetid());

        navBar.addNavigationItem(model);
    }

    @Override
    protected List<TreeItemModel> loadDataFirst() {
        // The first level lists only the direct children of the root series, both sub-series and
        // products.
        EntityProductSeriesDALEx rootNode = EntityProductSeriesDALEx.get().getRoot();

        List<EntityProductSeriesDALEx> seriesList = EntityProductSeriesDALEx.get().queryByParentid(rootNode.getProductsetid(), false);
        List<EntityProductDALEx> productList = EntityProductDALEx.get().queryByParentid(rootNode.getProductsetid());

        return getValidData(seriesList, productList);
    }

    @Override
    protected List<TreeItemModel> loadChildList(TreeItemModel item) {
        // pNodeId holds the node's own id, so this loads the series and products directly under
        // the tapped node.
        List<EntityProductSeriesDALEx> seriesList = EntityProductSeriesDALEx.get().queryByParentid(item.getpNodeId(), false);
        List<EntityProductDALEx> productList = EntityProductDALEx.get().queryByParentid(item.getpNodeId());

        return getValidData(seriesList, productList);
    }

    /** 根据条件筛选 是否显示(显示/隐藏节点) 是否选择(可选择/不可选择节点) 是否展开下级(有/无子节点)*/
    private List<TreeItemModel> getValidData(List<EntityProductSeriesDALEx> seriesList, List<EntityProductDALEx> productList){
        List<TreeItemModel> list = new ArrayList<>();
        // The path of the navigation bar is read once, and all nodes at this level are filtered
        // against it.
        String curNodePath = getNavBarPath();

        for (EntityProductSeriesDALEx item: seriesList) {
            boolean canSelectChild = true;
            // By default a series can expand only when it has child series or products; a matching
            // filter entry may set this either way.
            boolean hasChild = item.hasChild(false);
            Map<String, Boolean> statusMap = getItemStatusByFilter(curNodePath, item.getProductsetname());
            if (null != statusMap) {
                // This flag holds visibility despite its name: a series that is not visible is
                // skipped together with everything beneath it.
                canSelectChild = statusMap.get(ITEM_STATUS_VISIBLE);
                hasChild = statusMap.get(ITEM_STATUS_SUBNODE_INCLUDE);
            }

            if(!canSelectChild){
                continue;
            }

            TreeItemModel treeItemModel = new TreeItemModel(item.getProductsetid());
            treeItemModel.setNodeName(item.getProductsetname());
            // A series is a folder and can never be the chosen value.
            treeItemModel.setCanSelect(0);
            treeItemModel.setIsLeaf(hasChild ? 0 : 1);
            treeItemModel.setShowName(item.getProductsetname());
            treeItemModel.setpNodeId(item.getProductsetid());

            list.add(treeItemModel);
        }

        for (EntityProductDALEx item: productList) {
            boolean canSelect = true;
            boolean canSelectChild = true;
            Map<String, Boolean> statusMap = getItemStatusByFilter(curNodePath, item.getProductname());
            if (null != statusMap) {
                canSelect = statusMap.get(ITEM_STATUS_VISIBLE);
                // With no filter entry, a product is both visible and selectable; with one, it may
                // be shown but not pickable.
                canSelectChild = statusMap.get(ITEM_STATUS_SELECTABLE);
            }

            if(!canSelect){
                continue;
            }

            TreeItemModel treeItemModel = new TreeItemModel(item.getProductid());
            treeItemModel.setNodeName(item.getProductname());
            treeItemModel.setCanSelect(canSelectChild ? 1 : 0);
            // Products never expand, and they always come after the series in the returned list.
            treeItemModel.setIsLeaf(1);
            treeItemModel.setShowName(item.getProductname());
            treeItemModel.setpNodeId(item.getProductid());

            list.add(treeItemModel);
        }

        return list;
    }

    @Override
    protected List<NodePathsModel> getNodePathByDesignateNode(JSDesignateNode designateNode) {
        // Resolves a designated product node path through the product data layer, including
        // sub-nodes when the flag asks for them.
        return EntityProductDALEx.get().queryValidPath(designateNode.getNodePath(), designateNode.isIncludeSubNode());
    }
}
