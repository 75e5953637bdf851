/*
 * Lets the user pick a single product series. The tree starts either at a synthetic root with the
 * default series id or at the stored root, depending on the inherited isCreateRootNode flag.
 * initRootNav and loadDataFirst both check that flag, so the breadcrumb and the first level agree.
 * Tree items carry their own id as pNodeId, which loadChildList uses as the parent to query.
 */
package net.quarora.crm.ui.customize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.basedata.EntityProductSeriesDALEx;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.ui.TreeItemSingleSelectActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;

public class ProductSeriesTreeItemSingleSelectActivity extends TreeItemSingleSelectActivity {

    @Override
    protected void initRootNav() {
        super.initRootNav();

        TreeItemModel navInfo = null;

        // With the flag set, the breadcrumb gets a fixed 全部产品 entry whose id and pNodeId are both
        // the default series id.
        if (isCreateRootNode) {
            navInfo = new TreeItemModel(EntityProductSeriesDALEx.DefaultProductSeriesid);
            navInfo.setNodeName("全部产品");
            navInfo.setpNodeId(EntityProductSeriesDALEx.DefaultProductSeriesid);
        } else {
            EntityProductSeriesDALEx tempRoot = EntityProductSeriesDALEx.get().getRoot();

            navInfo = new TreeItemModel(tempRoot.getProductsetid());
            navInfo.setNodeName(tempRoot.getProductsetname());
            navInfo.setpNodeId(tempRoot.getProductsetid());
        }
        navBar.addNavigationItem(navInfo);
    }

    @Override
    protected List<TreeItemModel> loadDataFirst() {
        // The first level is the children of whichever root initRootNav showed.
        String rootid = isCreateRootNode ? EntityProductSeriesDALEx.DefaultProductSeriesid
                                         : EntityProductSeriesDALEx.get().getRoot().getProductsetid();
        List<EntityProductSeriesDALEx> productSerieses = EntityProductSeriesDALEx.get().queryByParentid(rootid, false);
        return getValidData(productSerieses);
    }

    @Override
    protected List<TreeItemModel> loadChildList(TreeItemModel item) {
        List<EntityProductSeriesDALEx> productSerieses = EntityProductSeriesDALEx.get().queryByParentid(item.getpNodeId(), false);
        return getValidData(productSerieses);
    }

    private List<TreeItemModel> getValidData(List<EntityProductSeriesDALEx> productSerieses) {
        List<TreeItemModel> list = new ArrayList<TreeItemModel>();

        // The breadcrumb path is passed to the filter unchanged, root label included.
        String pathAll = getNavBarPath();

        for (EntityProductSeriesDALEx model : productSerieses) {
            boolean hasChild = model.hasChild(true);

            boolean show = true;
            boolean click = true;
            Map<String, Boolean> result = getItemStatusByFilter(pathAll, model.getProductsetname());
            // When the filter returns a status map, it can hide the series, block selecting it, or
            // hide its children. A series without children stays a leaf either way.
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
            itemModel.setIsLeaf(hasChild ? 0 : 1);
            itemModel.setShowName(model.getProductsetname());
            // Stores the series' own id so a later expansion queries its children.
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
