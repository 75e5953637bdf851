/*
 * Tab button that stores the record id handed in by OnRefresh and a related id set from outside.
 * On click it packs both ids into a JSON string and opens the entity workflow list with it.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

import net.quarora.crm.ui.workflow.EntityWorkflowListActivity;
import net.quarora.crm.widget.dynamic.indicatortabmenu.TabButtonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkFlowButtonModel extends TabButtonModel {

    private String recid = "";

    public WorkFlowButtonModel(Context context) {
        super(context);
    }

    @Override
    public void OnRefresh(Map<String, Object> param) {
        // The cast expects a String under "recId"; a missing key makes recid null.
        this.recid = (String) param.get("recId");
    }

    @Override
    public Drawable getIcon() {
        return null;
    }
    
    String relid = "";
    public void setRelId(String relid){
    	this.relid = relid;
    }

    @Override
    public void onClick(View v) {
    	JSONObject obj = new JSONObject();
    	// If a put throws, the error is only printed and whatever JSON was built is still sent.
    	try {
			obj.put("recid", recid);
			obj.put("relid", relid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        EntityWorkflowListActivity.startActivityFromHomeTab(mContext, obj.toString(), true);
    }
}
