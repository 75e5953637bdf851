/*
 * Builds a tab item from an EntityFuncActiveDALEx record. A moreflag of 1 marks the item as having
 * a list, and clicking it then opens CustomizeFuncCountListActivity for that function.
 */
package net.quarora.crm.widget.crm;

import android.view.View;

import net.quarora.crm.data.dalex.basedata.EntityFuncActiveDALEx;
import net.quarora.crm.ui.customize.CustomizeFuncCountListActivity;

public class CrmCommonTabModel extends CrmBaseTabModel {

    public CrmCommonTabModel(EntityFuncActiveDALEx ex) {
        super(ex.getAnafuncid(), ex.getAnafuncname(), ex.getGroupmark(), ex.getMoreflag() == 1);
        setEntityid(ex.getEntityid());
        setAllowinto(ex.getAllowinto());
    }

    @Override
    public void onClick(View v) {
        // Items without a list ignore clicks. mcontext is set only by generateButton.
        if (!haslist) return;
        CustomizeFuncCountListActivity.startCustomizeFuncCountListActivity(mcontext, id, label, entityid, allowinto);
    }
}
