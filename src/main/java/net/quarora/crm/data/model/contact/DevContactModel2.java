/*
 * Presents a department as a directory node in a contact tree, labelled by its name. Leaf status
 * is recomputed on each call from two queries: child departments looked up by parent id, and
 * contacts from queryByDeptIdWithEmail. A department with neither is a leaf.
 */
package net.quarora.crm.data.model.contact;

import java.util.List;

import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.widget.repository.NavigateAble;

public class DevContactModel2 extends BaseContactModel<EntityDeptDALEx> implements NavigateAble {

    public DevContactModel2(EntityDeptDALEx mDalex) {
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
        List<EntityDeptDALEx> deptDALExes = EntityDeptDALEx.get().queryByPdepartmentid(getNodeId());
        // The only difference from DevContactModel is this query, so the two classes can disagree
        // on whether the same department is a leaf.
        List<ContactDALExNew> contacts = ContactDALExNew.get().queryByDeptIdWithEmail(getNodeId());
        return (deptDALExes.size()+contacts.size())>0;
    }
}
