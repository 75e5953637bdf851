/*
 * Opens DecisionTreeActivity for the current record when tapped; the record id comes from the last
 * OnRefresh.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

import net.quarora.crm.ui.DecisionTreeActivity;
import net.quarora.crm.widget.dynamic.indicatortabmenu.TabButtonModel;

/**
 * 关系决策人类
 */

public class CustRelateButtonModel extends TabButtonModel {
    private String entityid = "";
    private String recid = "";

    public CustRelateButtonModel(Context context) {
        super(context);
    }

    @Override
    public void OnRefresh(Map<String, Object> dataMap) {
        entityid = (String) dataMap.get("entityId");
        // A missing key leaves null, which is then put into the intent as is.
        recid = (String) dataMap.get("recId");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, DecisionTreeActivity.class);
        // Only recid and a fixed type value are passed; entityid is not part of this intent.
        intent.putExtra(DecisionTreeActivity.TAG_CUSTID, recid);
        intent.putExtra(DecisionTreeActivity.TAG_TYPE, 10101);
        mContext.startActivity(intent);
    }

    @Override
    public Drawable getIcon() {
        return null;
    }
}
