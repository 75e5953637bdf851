/*
 * Opens RepositoryActivity for the current record, passing the entity id and record id taken from
 * the last OnRefresh.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

import net.quarora.crm.ui.RepositoryActivity;
import net.quarora.crm.widget.dynamic.indicatortabmenu.TabButtonModel;

/**
 * 档案资料库
 */

public class DocButtonModel extends TabButtonModel{
    private String entityid = "";
    private String recid = "";
    public DocButtonModel(Context context) {
        super(context);
    }

    @Override
    public void OnRefresh(Map<String, Object> dataMap) {
        // Both keys are read on every refresh, so a missing key overwrites the "" default with
        // null.
        entityid = (String) dataMap.get("entityId");
        recid = (String) dataMap.get("recId");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, RepositoryActivity.class);
        // The record id goes under the BusinessId key, so the receiving screen reads it from
        // there.
        intent.putExtra(RepositoryActivity.TAG_ENTITY_ID, entityid);
        intent.putExtra(RepositoryActivity.BusinessId, recid);
        mContext.startActivity(intent);
    }

    @Override
    public Drawable getIcon() {
        return null;
    }
}
