/*
 * Opens ConnectionActivity for the current record, with the entity and record ids taken from the
 * last OnRefresh.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

import net.quarora.crm.ui.connection.ConnectionActivity;
import net.quarora.crm.widget.dynamic.indicatortabmenu.TabButtonModel;

/**
 * 联动决策图按钮类
 */

public class RelationButtonModel extends TabButtonModel {
    private String entityid = "";
    private String recid = "";
    public RelationButtonModel(Context context) {
        super(context);
    }

    @Override
    public void OnRefresh(Map<String, Object> dataMap) {
        entityid = (String) dataMap.get("entityId");
        // A missing key replaces the "" default with null.
        recid = (String) dataMap.get("recId");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, ConnectionActivity.class);
        // Both ids travel under ConnectionActivity's own key constants.
        intent.putExtra(ConnectionActivity.TAG_ENTITYID, entityid);
        intent.putExtra(ConnectionActivity.TAG_RECID, recid);
        mContext.startActivity(intent);
    }

    @Override
    public Drawable getIcon() {
        return null;
    }
}
