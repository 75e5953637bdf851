/*
 * Lets the user pick several departments from the local department table, using the generic tree
 * selector. It supplies the root breadcrumb, the first level and each expanded level, and turns
 * departments into tree items shaped by the designated-node filter. Before use, it drops
 * preselected ids that no longer match a stored department. An optional intent extra narrows the
 * tree to one department: initRootNav reads it into limitDepartmentid, and loadDataFirst and
 * loadChildList read that field, so initRootNav has to run before them.
 */
package net.quarora.crm.ui.customize;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.quarora.crm.data.dalex.DepartmentDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.ui.TreeItemMultiSelectActivity;
import net.quarora.crm.util.UKEngineUtil.JSDesignateNode;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;

public class DepartmentTreeItemMultiSelectActivity extends TreeItemMultiSelectActivity {

    /**
     * Department id from the Tag_LimitID extra. Empty or null means the whole tree is offered.
     */
    private String limitDepartmentid;

    public static final String Tag_LimitID = "Tag_LimitID";

    @Override
    protected int getDefalutMax() {
        // The selection cap defaults to the number of stored departments, so by default every
        // department can be picked.
        return EntityDeptDALEx.get().countAll();
    }

    @Override
    protected void filterSelectedOptions() {
        if (selectedOps == null || selectedOps.size() == 0)
            return;
        List<String> selectids = new ArrayList<String>();
        Set<String> keys = selectedOps.keySet();
        for (String key : keys) {
            // Keys are wrapped in single quotes and joined with commas for queryByIds. For
            // example, keys a and b become 'a','b'.
            selectids.add("'" + key + "'");
        }
        List<EntityDeptDALEx> foundDepts = EntityDeptDALEx.get().queryByIds(TextUtils.join(",", selectids));

        // The list is reused to hold the bare ids that were found. With keys a and b and only a
        // stored, it holds [a], and entry b is removed below through the iterator.
        selectids.clear();
        for (EntityDeptDALEx dept : foundDepts) {
            selectids.add(dept.getDeptid());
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

        EntityDeptDALEx tempRoot = null;

        limitDepartmentid = getIntent().getStringExtra(Tag_LimitID);

        // Without a limit, a placeholder root takes the default parent id, so expanding it lists
        // the top-level departments.
        if (TextUtils.isEmpty(limitDepartmentid)) {
            tempRoot = new EntityDeptDALEx();
            tempRoot.setDeptid(EntityDeptDALEx.DefaultPdepartmentid);
            tempRoot.setAncestor(UUID.randomUUID().toString());
            tempRoot.setDeptname("选择部门");
        } else {
            // An unknown limit id returns before any root item is added to the navigation bar.
            if (!EntityDeptDALEx.get().isExist(limitDepartmentid))
                return;

            EntityDeptDALEx intentDept = (EntityDeptDALEx) EntityDeptDALEx.get().findById(limitDepartmentid);
            // The breadcrumb root is the limited department's parent, so the level below it shows
            // only that department. If the parent is not stored, the placeholder root is used
            // instead.
            tempRoot = (EntityDeptDALEx) EntityDeptDALEx.get().findById(intentDept.getAncestor());
            if (tempRoot == null) {
                tempRoot = new EntityDeptDALEx();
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
            // With a limit, the first level is only that department, or empty if it is not stored.
            if (!EntityDeptDALEx.get().isExist(limitDepartmentid))
                return list;

            departs.add((EntityDeptDALEx) EntityDeptDALEx.get().findById(limitDepartmentid));
        }

        return getValidData(departs);
    }

    @Override
    protected List<TreeItemModel> loadChildList(TreeItemModel item) {
        List<EntityDeptDALEx> departs = new ArrayList<EntityDeptDALEx>();

        if (!TextUtils.isEmpty(limitDepartmentid)) {
            EntityDeptDALEx model = (EntityDeptDALEx) EntityDeptDALEx.get().findById(limitDepartmentid);

            // Expanding the limited department's parent shows only that department and hides its
            // siblings. Any other node lists all of its stored children.
            if (model.getAncestor().equals(item.getNodeId()))
                departs.add((EntityDeptDALEx) EntityDeptDALEx.get().findById(limitDepartmentid));
            else
                departs.addAll(EntityDeptDALEx.get().queryByPdepartmentid(item.getNodeId()));
        } else
            departs.addAll(EntityDeptDALEx.get().queryByPdepartmentid(item.getNodeId()));

        return getValidData(departs);
    }

    private List<TreeItemModel> getValidData(List<EntityDeptDALEx> departs) {
        List<TreeItemModel> list = new ArrayList<TreeItemModel>();

        String pathAll = getNavBarPath();
        // Strips the placeholder root label from the breadcrumb path so the filter sees only real
        // department names. For example, 选择部门.Sales becomes Sales, and a bare 选择部门 becomes empty.
        if (pathAll.contains("选择部门."))
            pathAll = pathAll.replace("选择部门.", "");
        else if (pathAll.contains("选择部门"))
            pathAll = pathAll.replace("选择部门", "");

        for (EntityDeptDALEx model : departs) {
            boolean hasChild = model.hasChild();

            boolean show = true;
            boolean click = true;
            // A null result means no filter status applies, so the department stays visible and
            // selectable and keeps its real child state.
            Map<String, Boolean> result = getItemStatusByFilter(pathAll, model.getDeptname());
            if (result != null) {
                show = result.get(ITEM_STATUS_VISIBLE);
                // The filter can only hide children that exist. It never makes a childless
                // department expandable.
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
            // The leaf flag is the inverse of hasChild: it is 1 when there is nothing to expand.
            itemModel.setIsLeaf(hasChild ? 0 : 1);

            list.add(itemModel);
        }
        return list;
    }

    @Override
    protected List<NodePathsModel> getNodePathByDesignateNode(JSDesignateNode jsDesignateNode) {
        // Hands the department table the designated node's path and whether its subnodes are
        // included.
        return EntityDeptDALEx.get().queryValidPath(jsDesignateNode.getNodePath(), jsDesignateNode.isIncludeSubNode());
    }
}
