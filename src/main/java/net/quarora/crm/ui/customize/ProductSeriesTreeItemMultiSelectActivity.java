/*
 * Lets the user pick several product series from the local product-series table, using the generic
 * tree selector and starting under its stored root. Each tree item carries its own series id as
 * pNodeId. loadChildList queries children by that value, so the id set in getValidData is what
 * drives expansion. Preselected ids that no longer match a stored series are dropped before use.
 */
package net.quarora.crm.ui.customize;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityProductSeriesDALEx;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.ui.TreeItemMultiSelectActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;

public class ProductSeriesTreeItemMultiSelectActivity extends TreeItemMultiSelectActivity {

    @Override
    protected int getDefalutMax() {
        // The selection cap defaults to the number of stored series.
        return EntityProductSeriesDALEx.get().countAll();
    }

    @Override
    protected void filterSelectedOptions() {
        if (selectedOps == null || selectedOps.size() == 0)
            return;

        List<String> selectids = new ArrayList<String>();
        Set<String> keys = selectedOps.keySet();
        for (String key : keys) {
            // Builds a quoted, comma-joined id list such as 'p1','p2' for queryByIds.
            selectids.add("'" + key + "'");
        }
        List<EntityProductSeriesDALEx> foundSeries = EntityProductSeriesDALEx.get().queryByIds(TextUtils.join(",", selectids));

        // Reuses the list to hold the ids actually found. Any selected key not among them is
        // removed from selectedOps below.
        selectids.clear();
        for (EntityProductSeriesDALEx series : foundSeries) {
            selectids.add(series.getProductsetid());
        }

        Iterator<Map.Entry<String, TreeItemModel>> iteratorHashMap = selectedOps.entrySet().iterator();
        while (iteratorHashMap.hasNext()) {
            Map.Entry<String, TreeItemModel> entry = iteratorHashMap.next();

            if (!selectids.contains(entry.getKey()))
                iteratorHashMap.remove();
        }
    }

    @Override
    protected void initRootNav() {
        super.initRootNav();

        EntityProductSeriesDALEx tempRoot = EntityProductSeriesDALEx.get().getRoot();

        TreeItemModel navInfo = new TreeItemModel(tempRoot.getProductsetid());
        navInfo.setNodeName(tempRoot.getProductsetname());
        // pNodeId is the root's own id, not its parent's, because child lookups read pNodeId as
        // the parent to query.
        navInfo.setpNodeId(tempRoot.getProductsetid());

        navBar.addNavigationItem(navInfo);
    }

    @Override
    protected List<TreeItemModel> loadDataFirst() {
        EntityProductSeriesDALEx tempRoot = EntityProductSeriesDALEx.get().getRoot();
        List<EntityProductSeriesDALEx> productSerieses = EntityProductSeriesDALEx.get().queryByParentid(tempRoot.getProductsetid(), false);
        return getValidData(productSerieses);
    }

    @Override
    protected List<TreeItemModel> loadChildList(TreeItemModel item) {
        // item.getpNodeId() holds the expanded series' own id, set in getValidData, so this lists
        // its direct children.
        List<EntityProductSeriesDALEx> productSerieses = EntityProductSeriesDALEx.get().queryByParentid(item.getpNodeId(), false);
        return getValidData(productSerieses);
    }

    private List<TreeItemModel> getValidData(List<EntityProductSeriesDALEx> productSerieses) {
        List<TreeItemModel> list = new ArrayList<TreeItemModel>();

        String pathAll = getNavBarPath();
        // Removes the R.string.email_all root label from the breadcrumb path before filtering,
        // together with its trailing dot when present.
        if (pathAll.contains(getString(R.string.email_all) + "."))
            pathAll = pathAll.replace(getString(R.string.email_all) + ".", "");
        else if (pathAll.contains(getString(R.string.email_all)))
            pathAll = pathAll.replace(getString(R.string.email_all), "");

        for (EntityProductSeriesDALEx model : productSerieses) {
            boolean hasChild = model.hasChild(true);

            boolean show = true;
            boolean click = true;
            Map<String, Boolean> result = getItemStatusByFilter(pathAll, model.getProductsetname());
            // A null filter result keeps the defaults: visible, selectable, and expandable when
            // the series has children.
            if (result != null) {
                show = result.get(ITEM_STATUS_VISIBLE);
                if (hasChild)
                    hasChild = result.get(ITEM_STATUS_SUBNODE_INCLUDE);
                click = result.get(ITEM_STATUS_SELECTABLE);
            }

            if (!show)
                continue;

            TreeItemModel itemModel = new TreeItemModel(model.getProductsetid());
            itemModel.setNodeName(model.getProductsetname());
            itemModel.setCanSelect(click ? 1 : 0);
            // isLeaf is 1 only when the series has no children or the filter excludes its
            // subnodes.
            itemModel.setIsLeaf(hasChild ? 0 : 1);
            itemModel.setShowName(model.getProductsetname());
            itemModel.setpNodeId(model.getProductsetid());

            list.add(itemModel);
        }
        return list;
    }

    @Override
    protected List<NodePathsModel> getNodePathByDesignateNode(JSDesignateNode jsDesignateNode) {
        return EntityProductSeriesDALEx.get().queryValidPath(jsDesignateNode.getNodePath(), jsDesignateNode.isIncludeSubNode());
    }
}
