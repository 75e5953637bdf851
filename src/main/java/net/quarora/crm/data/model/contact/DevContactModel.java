/*
 * Presents a department as a directory node in a contact tree and uses the department name as both
 * the node name and the navigation label. Leaf status is worked out again on each call. The
 * department counts as a non-leaf if it has a child department or any contact of its own.
 */
package net.quarora.crm.data.model.contact;

import java.util.List;

import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.widget.repository.NavigateAble;

public class DevContactModel extends BaseContactModel<EntityDeptDALEx> implements NavigateAble {

    public DevContactModel(EntityDeptDALEx mDalex) {
        super(mDalex);
    }

    @Override
    public boolean isLeaf() {
        return !hasChild();
    }

    @Override
    public boolean isDir() {
        return true;
    }

    public String getNodeName(){
        return mDalex.getDeptname();
    }

    public String getNodeId(){
        return mDalex.getDeptid();
    }

    @Override
    public String getNavigateLabel() {
        return mDalex.getDeptname();
    }

    public boolean hasChild(){
        // Two database queries run on every hasChild or isLeaf call; the results are not cached,
        // so repeated calls cost a query pair each.
        List<EntityDeptDALEx> deptDALExes = EntityDeptDALEx.get().queryByPdepartmentid(getNodeId());
        List<ContactDALExNew> contacts = ContactDALExNew.get().queryByDeptId(getNodeId());
        return (deptDALExes.size()+contacts.size())>0;
    }
}
