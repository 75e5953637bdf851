/*
 * Backs a multi-select picker over the product tree, where product series are folders and products
 * are the items that can be picked. The tree opens at the root series, and each level is filled by
 * querying the child series and child products of the node being expanded. Both levels pass
 * through getValidData, which applies the per-node filter rules from the base class to the current
 * navigation path. Before the picker shows, filterSelectedOptions drops any preselected product id
 * that no longer matches a product row.
 */
package net.quarora.crm.ui.customize;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.basedata.EntityProductDALEx;
import net.quarora.crm.data.dalex.basedata.EntityProductSeriesDALEx;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.ui.TreeItemMultiSelectActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;

public class ProductTreeItemMultiSelectActivity extends TreeItemMultiSelectActivity {

    /**
     * Returns the total number of product rows, so the default upper bound grows with the product
     * table.
     */
    @Override
    protected int getDefalutMax() {
        return EntityProductDALEx.get().countAll();
    }

    @Override
    protected void filterSelectedOptions() {
        // A null or empty selection has nothing to check, so the product query is skipped.
        if(null != selectedOps && selectedOps.size() != 0){
            List<String> productList = new ArrayList<>();
            Iterator<String> iterator = selectedOps.keySet().iterator();
            while (iterator.hasNext()){
                String productid = iterator.next();
                // Each id is wrapped in single quotes so that the joined string reads like 'a','b'
                // for queryByIds.
                productList.add("'" + productid + "'");
            }

            String productIds = TextUtils.join(",", productList);
            List<EntityProductDALEx> productLists = EntityProductDALEx.get().queryByIds(productIds);
            // The same list is reused: once cleared it holds the raw ids of the products that were
            // found, which are compared against the unquoted map keys below.
            productList.clear();

            for (EntityProductDALEx productEntity: productLists) {
                productList.add(productEntity.getProductid());
            }

            // Entries are removed through the iterator so the map can change while it is walked.
            // Example: with selected keys a and b and only a found, b is dropped.
            Iterator<Map.Entry<String, TreeItemModel>> popList = selectedOps.entrySet().iterator();
            while (popList.hasNext()) {
                Map.Entry<String, TreeItemModel> obj = popList.next();
                if (!productList.contains(obj.getKey())) {
                    popList.remove();
                }
            }
        }
    }

    @Override
    protected void initRootNav() {
        super.initRootNav();

        // Assumes getRoot returns a series; the root's own id also serves as its parent-node id,
        // which loadChildList later queries.
        EntityProductSeriesDALEx rootNode = EntityProductSeriesDALEx.get().getRoot();

        TreeItemModel model = new TreeItemModel(rootNode.getProductsetid());
        model.setNodeName(rootNode.getProductsetname());
        model.setpNodeId(rootNode.getProductsetid());

        navBar.addNavigationItem(model);
    }

    @Override
    protected List<TreeItemModel> loadDataFirst() {
        EntityProductSeriesDALEx rootNode = EntityProductSeriesDALEx.get().getRoot();

        // The root level shows the series and products whose parent is the root series.
        List<EntityProductSeriesDALEx> seriesList = EntityProductSeriesDALEx.get().queryByParentid(rootNode.getProductsetid(), false);
        List<EntityProductDALEx> productList = EntityProductDALEx.get().queryByParentid(rootNode.getProductsetid());

        return getValidData(seriesList, productList);
    }

    @Override
    protected List<TreeItemModel> loadChildList(TreeItemModel item) {
        // Both queries use the expanded item's pNodeId, which is set to the node's own id when the
        // node is built.
        List<EntityProductSeriesDALEx> seriesList = EntityProductSeriesDALEx.get().queryByParentid(item.getpNodeId(), false);
        List<EntityProductDALEx> productList = EntityProductDALEx.get().queryByParentid(item.getpNodeId());

        return getValidData(seriesList, productList);
    }

    /** 根据条件筛选 是否显示(显示/隐藏节点) 是否选择(可选择/不可选择节点) 是否展开下级(有/无子节点)*/
    private List<TreeItemModel> getValidData(List<EntityProductSeriesDALEx> seriesList, List<EntityProductDALEx> productList){
        List<TreeItemModel> list = new ArrayList<>();
        // Every node in this batch is checked against the same navigation path, so the filter sees
        // where in the tree the user stands.
        String curNodePath = getNavBarPath();

        for (EntityProductSeriesDALEx item: seriesList) {
            boolean canSelectChild = true;
            boolean hasChild = item.hasChild(false);
            // With no filter entry, a series is shown and its expand arrow follows the real child
            // check; a filter entry replaces both values.
            Map<String, Boolean> statusMap = getItemStatusByFilter(curNodePath, item.getProductsetname());
            if (null != statusMap) {
                canSelectChild = statusMap.get(ITEM_STATUS_VISIBLE);
                hasChild = statusMap.get(ITEM_STATUS_SUBNODE_INCLUDE);
            }

            // Here canSelectChild holds the visible flag, so a hidden series is left out and none
            // of its subtree can be reached from this level.
            if(!canSelectChild){
                continue;
            }

            TreeItemModel treeItemModel = new TreeItemModel(item.getProductsetid());
            treeItemModel.setNodeName(item.getProductsetname());
            // A series can never be picked itself; it only opens to show its children.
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
                // A visible product may still be marked as not selectable, so it is shown but
                // cannot be picked.
                canSelectChild = statusMap.get(ITEM_STATUS_SELECTABLE);
            }

            if(!canSelect){
                continue;
            }

            TreeItemModel treeItemModel = new TreeItemModel(item.getProductid());
            treeItemModel.setNodeName(item.getProductname());
            treeItemModel.setCanSelect(canSelectChild ? 1 : 0);
            // Products are always leaves. Series are always added first, so they are listed above
            // the products.
            treeItemModel.setIsLeaf(1);
            treeItemModel.setShowName(item.getProductname());
            treeItemModel.setpNodeId(item.getProductid());

            list.add(treeItemModel);
        }

        return list;
    }

    @Override
    protected List<NodePathsModel> getNodePathByDesignateNode(JSDesignateNode designateNode) {
        // Resolves a designated node path into node paths, optionally taking in the subtree below
        // it.
        return EntityProductDALEx.get().queryValidPath(designateNode.getNodePath(), designateNode.isIncludeSubNode());
    }
}
