/*
 * Lets the user pick a single department from the local department table, using the generic tree
 * selector. It sets the breadcrumb root, loads the first level and each expanded level, and turns
 * departments into tree items. Each item's visibility, selectability and expandability follow the
 * designated-node filter. initRootNav reads the optional Tag_LimitID extra into limitDepartmentid,
 * which the loading methods then read, so it must run first.
 */
package net.quarora.crm.ui.customize;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.data.dalex.DepartmentDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.ui.TreeItemSingleSelectActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;

public class DepartmentTreeItemSingleSelectActivity extends TreeItemSingleSelectActivity {

    /**
     * Empty or null means the tree is not limited to one department.
     */
    private String limitDepartmentid;

    public static final String Tag_LimitID = "Tag_LimitID";

    @Override
    protected void initRootNav() {
        super.initRootNav();

        EntityDeptDALEx tempRoot = null;

        limitDepartmentid = getIntent().getStringExtra(Tag_LimitID);

        if (TextUtils.isEmpty(limitDepartmentid)) {
            // The placeholder root is the object returned by EntityDeptDALEx.get(). It is given
            // the default parent id, so expanding it lists the top-level departments, and a fresh
            // UUID as its own parent.
            tempRoot = EntityDeptDALEx.get();
            tempRoot.setDeptid(EntityDeptDALEx.DefaultPdepartmentid);
            tempRoot.setAncestor(UUID.randomUUID().toString());
            tempRoot.setDeptname("选择部门");
        } else {
            // An unknown limit id returns before any breadcrumb item is added.
            if (!EntityDeptDALEx.get().isExist(limitDepartmentid))
                return;

            EntityDeptDALEx intentDept = (EntityDeptDALEx) EntityDeptDALEx.get().findById(limitDepartmentid);
            // Roots the breadcrumb at the limited department's parent. If that parent is not
            // stored, the placeholder is used instead.
            tempRoot = (EntityDeptDALEx) EntityDeptDALEx.get().findById(intentDept.getAncestor());
            if (tempRoot == null) {
                tempRoot = EntityDeptDALEx.get();
                tempRoot.setDeptid(DepartmentDALEx.DefaultPdepartmentid);
                tempRoot.setAncestor(UUID.randomUUID().toString());
                tempRoot.setDeptname("选择部门");
            }
        }

        TreeItemModel navInfo = new TreeItemModel(tempRoot.getDeptid());
        navInfo.setNodeName(tempRoot.getDeptname());
        navInfo.setpNodeId(tempRoot.getAncestor());

        navBar.addNavigationItem(navInfo);
    }

    @Override
    protected List<TreeItemModel> loadDataFirst() {
        List<TreeItemModel> list = new ArrayList<TreeItemModel>();

        List<EntityDeptDALEx> departs = new ArrayList<EntityDeptDALEx>();
        if (TextUtils.isEmpty(limitDepartmentid)) {
            List<EntityDeptDALEx> model = EntityDeptDALEx.get().queryByPdepartmentid(EntityDeptDALEx.DefaultPdepartmentid);
            departs.addAll(model);
        } else {
            // With a limit, the first level holds only that department, or is empty if it is not
            // stored.
            if (!EntityDeptDALEx.get().isExist(limitDepartmentid))
                return list;

            departs.add((EntityDeptDALEx) EntityDeptDALEx.get().findById(limitDepartmentid));
        }

        return dataValid(departs);
    }

    @Override
    protected List<TreeItemModel> loadChildList(TreeItemModel item) {
        List<EntityDeptDALEx> departs = new ArrayList<EntityDeptDALEx>();
        if (!TextUtils.isEmpty(limitDepartmentid)) {
            EntityDeptDALEx model = (EntityDeptDALEx) EntityDeptDALEx.get().findById(limitDepartmentid);

            // Under the limited department's parent, only that department is listed. Under any
            // other node, all of its stored children are listed.
            if (model.getAncestor().equals(item.getNodeId()))
                departs.add((EntityDeptDALEx) DepartmentDALEx.get().findById(limitDepartmentid));
            else
                departs.addAll(EntityDeptDALEx.get().queryByPdepartmentid(item.getNodeId()));
        } else
            departs.addAll(EntityDeptDALEx.get().queryByPdepartmentid(item.getNodeId()));

        return dataValid(departs);
    }

    private List<TreeItemModel> dataValid(List<EntityDeptDALEx> departs) {
        List<TreeItemModel> list = new ArrayList<TreeItemModel>();

        String pathAll = getNavBarPath();
        // Drops the placeholder label from the breadcrumb path before the filter rules are
        // matched. For example, 选择部门.Finance becomes Finance.
        if (pathAll.contains("选择部门."))
            pathAll = pathAll.replace("选择部门.", "");
        else if (pathAll.contains("选择部门"))
            pathAll = pathAll.replace("选择部门", "");

        for (EntityDeptDALEx model : departs) {
            boolean hasChild = model.hasChild();

            boolean show = true;
            boolean click = true;
            Map<String, Boolean> result = getItemStatusByFilter(pathAll, model.getDeptname());
            // Without a filter result, every department is shown and selectable. With one, a
            // department that has no children stays a leaf whatever the filter says.
            if (result != null) {
                show = result.get(ITEM_STATUS_VISIBLE);
                if (hasChild)
                    hasChild = result.get(ITEM_STATUS_SUBNODE_INCLUDE);
                click = result.get(ITEM_STATUS_SELECTABLE);
            }

            if (!show)
                continue;

            TreeItemModel itemModel = new TreeItemModel(model.getDeptid());
            itemModel.setNodeName(model.getDeptname());
            itemModel.setShowName(model.getDeptname());
            itemModel.setCanSelect(click ? 1 : 0);
            itemModel.setIsLeaf(hasChild ? 0 : 1);

            list.add(itemModel);
        }
        return list;
    }

    @Override
    protected List<NodePathsModel> getNodePathByDesignateNode(JSDesignateNode jsDesignateNode) {
        // Path resolution for a designated node, with or without its subnodes, is left to the
        // department table.
        return EntityDeptDALEx.get().queryValidPath(jsDesignateNode.getNodePath(), jsDesignateNode.isIncludeSubNode());
    }
}
