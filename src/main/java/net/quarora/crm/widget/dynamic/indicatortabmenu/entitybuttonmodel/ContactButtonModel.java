/*
 * Opens the contacts list for the current record, passing the entity id and record id set by the
 * last OnRefresh.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

import net.quarora.crm.ui.EntityContactsListActivity;
import net.quarora.crm.widget.dynamic.indicatortabmenu.TabButtonModel;
import net.quarora.crm.ui.BCContactListNewActivity;

/**
 * 联系人按钮
 */

public class ContactButtonModel extends TabButtonModel {
    private String entityid = "";
    private String recid = "";
    private String recrelateid = "";
    public ContactButtonModel(Context context) {
        super(context);
    }

    @Override
    public void OnRefresh(Map<String, Object> dataMap) {
        // Each value is cast to String, so a non-String value under one of these keys throws
        // ClassCastException, and a missing key gives null.
        entityid = (String) dataMap.get("entityId");
        recid = (String) dataMap.get("recId");
        recrelateid = (String)dataMap.get("recrelateid");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, EntityContactsListActivity.class);
        // The target is EntityContactsListActivity, but the extra keys are
        // BCContactListNewActivity's constants, so the receiving screen has to read these same
        // keys.
        intent.putExtra(BCContactListNewActivity.TAG_RELA_ENTITY_ID, entityid);
        intent.putExtra(BCContactListNewActivity.TAG_RECID, recid);
        mContext.startActivity(intent);

    }

    @Override
    public Drawable getIcon() {
        return null;
    }
}
