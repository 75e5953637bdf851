/*
 * Opens the order return-money list for the current record. Unlike its siblings, it returns a
 * packaged drawable and a string resource, so TabButtonModel always takes the drawable branch. As
 * a result, setText and setIconUrl have no visible effect on this button.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.ui.order.EntityOrderReturnMoneyListActivity;
import net.quarora.crm.widget.dynamic.indicatortabmenu.TabButtonModel;

/**
 * 订单回款记录
 */

public class MoneyRecordOrderButtonModel extends TabButtonModel {
    private String entityid = "";
    private String recid = "";
    private String recrelateid = "";
    public MoneyRecordOrderButtonModel(Context context) {
        super(context);
    }

    @Override
    public Drawable getIcon() {
        // Non-null on every call, which routes refreshButton and generateButton to the Drawable
        // overload.
        return mContext.getResources().getDrawable(R.drawable.img_dynamic_receivable);
    }

    @Override
    public String getText() {
        // Read from resources on each call, ignoring the title stored by setText.
        return mContext.getString(R.string.crm_returnmoneyrecord);
    }

    @Override
    public void OnRefresh(Map<String, Object> dataMap) {
        entityid = (String) dataMap.get("entityId");
        recid = (String) dataMap.get("recId");
        recrelateid = (String)dataMap.get("recrelateid");
    }

    @Override
    public void onClick(View v) {
        // Passes only the record id and entity id, in that order.
        EntityOrderReturnMoneyListActivity.startEntityReturnMoneyListActivity(mContext, recid,entityid);
    }

    @Override
    public String getIconUrl() {
        return null;
    }
}
