/*
 * Opens the return-money list for the current record, passing the record id, entity id and record
 * code from the last OnRefresh.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

import net.quarora.crm.ui.contract.EntityReturnMoneyListActivity;
import net.quarora.crm.widget.dynamic.indicatortabmenu.TabButtonModel;

/**
 * 回款记录
 */

public class MoneyRecordButtonModel extends TabButtonModel {
    private String entityid = "";
    private String recid = "";
    private String recrelateid = "";
    private String reccode = "";
    public MoneyRecordButtonModel(Context context) {
        super(context);
    }

    @Override
    public void OnRefresh(Map<String, Object> dataMap) {
        entityid = (String) dataMap.get("entityId");
        recid = (String) dataMap.get("recId");
        recrelateid = (String)dataMap.get("recrelateid");
        // reccode is read only by this model; the order variant does not read it.
        reccode = (String) dataMap.get("reccode");
    }

    @Override
    public void onClick(View v) {
        // The argument order is record id, then entity id, then code. Swapping the two ids would
        // still compile, since all three are Strings.
        EntityReturnMoneyListActivity.startEntityReturnMoneyListActivity(mContext, recid, entityid, reccode);
    }

    @Override
    public Drawable getIcon() {
        return null;
    }
}
