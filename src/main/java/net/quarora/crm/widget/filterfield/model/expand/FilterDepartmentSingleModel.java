/*
 * Single-department filter. onSelect opens DepartmentTreeItemSingleSelectActivity with an optional
 * limiting department id and the label. It turns the returned TreeItemModel into a
 * FilterOptionModel for the callback without storing it. setValue(String) also looks the id up
 * through EntityDeptDALEx, so the display text becomes the department name when one is found.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.ui.customize.DepartmentTreeItemSingleSelectActivity;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;
import net.quarora.crm.ui.TreeItemSingleSelectActivity;

public class FilterDepartmentSingleModel extends AbsFilterSelectModel {
    public static final int Type_Department = 17;

    /**
     * Sent as Tag_LimitID; it stays null, and so does the extra, until setLimit is called.
     */
    private String limitDepartmentid;

    public FilterDepartmentSingleModel(FieldFilterDesModel fieldFilterDesModel) {
        super(fieldFilterDesModel);
    }

    public FilterDepartmentSingleModel(String filterid, String label) {
        super(filterid, label);
    }


    @Override
    public void onSelect(Context c, final SelectCallback callback) {
        QuaroraBasicActivity activity = (QuaroraBasicActivity) c;
        Intent intent = new Intent(activity, DepartmentTreeItemSingleSelectActivity.class);
        intent.putExtra(DepartmentTreeItemSingleSelectActivity.Tag_LimitID, limitDepartmentid);
        intent.putExtra(TreeItemSingleSelectActivity.FIELDNAME, getLabel());
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                TreeItemModel selected =
                        (TreeItemModel) data.getSerializableExtra(TreeItemSingleSelectActivity.SELECTED);
                // A null selection produces no callback.
                if(selected!=null){
                    // The show name becomes the text and the node id the value.
                    callback.onResult(new FilterOptionModel(selected.getShowName(),selected.getNodeId()));
                }
            }
        });
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        EntityDeptDALEx departmentModel = (EntityDeptDALEx) EntityDeptDALEx.get().findById(value);
        if(departmentModel != null){
            super.setTextValue(departmentModel.getDeptname());
        }
    }

    /**
     * Must be called before onSelect for the limit to reach the picker.
     */
    public void setLimit(String id) {
        this.limitDepartmentid = id;
    }
}
