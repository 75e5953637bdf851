/*
 * Backs a single-select picker over a region tree that starts at a region id passed in the launch
 * intent. initRootNav reads that id into the regionid field and pushes the matching region as the
 * first navigation item; loadDataFirst then reads the same field, so it depends on initRootNav
 * having run first. Each level lists the child regions of a parent id and runs them through the
 * base class filter rules for the current navigation path.
 */
package net.quarora.crm.ui.customize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.basedata.EntityRegionDALEx;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.ui.TreeItemSingleSelectActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;

public class RegionTreeItemSingleSelectActivity extends TreeItemSingleSelectActivity {
    /**
     * Intent extra key for the integer id of the starting region.
     */
    public static final String REGIONID = "regionid";
    /**
     * Holds 0 until initRootNav reads the intent, so loadDataFirst called earlier would look up id
     * 0.
     */
    private int regionid;
    @Override
    protected void initRootNav() {
        super.initRootNav();
        // Falls back to 100000 when the extra is missing.
        regionid = getIntent().getIntExtra(REGIONID, 100000);
        EntityRegionDALEx regionEntityRoot = (EntityRegionDALEx) EntityRegionDALEx.get().findById(regionid+"");
        // When no region has that id, no root navigation item is added.
        if(regionEntityRoot != null) {
            TreeItemModel model = new TreeItemModel(regionEntityRoot.getRegionid() + "");
            model.setNodeName(regionEntityRoot.getRegionname());
            model.setShowName(regionEntityRoot.getFullname());
            // Ids are stored as strings; loadChildList parses pNodeId back into an int.
            model.setpNodeId(regionEntityRoot.getRegionid() + "");
            navBar.addNavigationItem(model);
        }
    }

    @Override
    protected List<TreeItemModel> loadDataFirst() {
        List<TreeItemModel> list = new ArrayList<TreeItemModel>();
        List<EntityRegionDALEx> listregion = new ArrayList<EntityRegionDALEx>();
        EntityRegionDALEx entityregionRoot = (EntityRegionDALEx) EntityRegionDALEx.get().findById(regionid+"");
        // An unknown root id leaves the list empty, so the first level shows nothing.
        if(entityregionRoot != null) {
            listregion = EntityRegionDALEx.get().queryPregions(entityregionRoot.getRegionid());
        }

        String curNodePath = getNavBarPath();

        for (final EntityRegionDALEx itemLevel : listregion) {
            boolean canSelect = true;
            boolean canSelectChild = true;
            boolean hasChild = itemLevel.hasChild();
            Map<String, Boolean> statusMap = getItemStatusByFilter(curNodePath, itemLevel.getRegionname());
            if (null != statusMap) {
                canSelect = statusMap.get(ITEM_STATUS_VISIBLE);
                // The filter can only take away the expand arrow: a region without children stays
                // a leaf whatever the filter says.
                if (hasChild) {
                    hasChild = statusMap.get(ITEM_STATUS_SUBNODE_INCLUDE);
                }
                // A visible region may still be marked as not selectable, so it is shown but
                // cannot be picked.
                canSelectChild = statusMap.get(ITEM_STATUS_SELECTABLE);
            }

            if(!canSelect){
                continue;
            }
            TreeItemModel treeItemModel = new TreeItemModel(itemLevel.getRegionid() + "");
            treeItemModel.setNodeName(itemLevel.getRegionname());
            treeItemModel.setCanSelect(canSelectChild ? 1 : 0);
            treeItemModel.setIsLeaf(hasChild ? 0 : 1);
            // The list shows the full name, while the node name keeps the short region name.
            treeItemModel.setShowName(itemLevel.getFullname());
            treeItemModel.setpNodeId(itemLevel.getRegionid() + "");

            list.add(treeItemModel);
        }

        return list;
    }

    @Override
    protected List<TreeItemModel> loadChildList(TreeItemModel model) {
        List<TreeItemModel> list = new ArrayList<TreeItemModel>();
        // Example: a node created from region id 100000 has pNodeId "100000", which is parsed back
        // to 100000 to query its child regions.
        List<EntityRegionDALEx> listregion = EntityRegionDALEx.get().queryPregions(Integer.parseInt(model.getpNodeId()));

        String curNodePath = getNavBarPath();

        // The same per-item rules as loadDataFirst, applied to the children of the tapped node.
        for (final EntityRegionDALEx itemLevel : listregion) {
            boolean canSelect = true;
            boolean canSelectChild = true;
            boolean hasChild = itemLevel.hasChild();
            Map<String, Boolean> statusMap = getItemStatusByFilter(curNodePath, itemLevel.getRegionname());
            if (null != statusMap) {
                canSelect = statusMap.get(ITEM_STATUS_VISIBLE);
                if (hasChild) {
                    hasChild = statusMap.get(ITEM_STATUS_SUBNODE_INCLUDE);
                }
                canSelectChild = statusMap.get(ITEM_STATUS_SELECTABLE);
            }

            if(!canSelect){
                continue;
            }
            TreeItemModel treeItemModel = new TreeItemModel(itemLevel.getRegionid() + "");
            treeItemModel.setNodeName(itemLevel.getRegionname());
            treeItemModel.setCanSelect(canSelectChild ? 1 : 0);
            treeItemModel.setIsLeaf(hasChild ? 0 : 1);
            treeItemModel.setShowName(itemLevel.getFullname());
            treeItemModel.setpNodeId(itemLevel.getRegionid() + "");

            list.add(treeItemModel);
        }

        return list;
    }

    @Override
    protected List<NodePathsModel> getNodePathByDesignateNode(JSDesignateNode designateNode) {
        // Resolves a designated region node path, including sub-nodes when the flag asks for them.
        return EntityRegionDALEx.get().queryValidPath(designateNode.getNodePath(), designateNode.isIncludeSubNode());
    }
}
