/*
 * Lets the page pick one customer record in the connection record selector and answers it as a
 * JSON array. exec keeps the entity id for onActivityResult. record, also used by the opportunity
 * picker, turns a picked list item into an object keyed by the entity's list fields.
 */
package net.quarora.crm.cordova.action.widget;

import android.content.Intent;

import java.util.Iterator;
import java.util.List;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.ui.connection.ConnectionRecSelectActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomerSelectorAction implements IPluginActionForResult{

	int Tag;
	CallbackContext callbackContext;
	/**
	 * Set in exec; record needs it to find the entity's list fields.
	 */
	String entityid;
	
	public MyCustomerSelectorAction(int tagId){
		this.Tag = tagId;
	}
	
	@Override
	public int getTag() {
		return Tag;
	}

	/**
	 * args[0] is the customer entity whose records the user picks from.
	 */
	@Override
	public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin)
			throws JSONException, InterruptedException {
		this.callbackContext = callbackContext;
		entityid = args.getString(0);
		cordova.startActivityForResult(
				plugin,
				new Intent(cordova.getActivity(), ConnectionRecSelectActivity.class)
						.putExtra(ConnectionRecSelectActivity.TAG_ENTITYID, entityid)
						.putExtra(ConnectionRecSelectActivity.TAG_TITLE, "选择客户"),
				getTag()
		);
		// The plugin is set as the activity-result callback so the selector's result reaches
		// onActivityResult.
		cordova.setActivityResultCallback(plugin);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Answers the picked customer in a JSON array.
		JSONArray array = new JSONArray();
		try {
			array.put(record(entityid, (CustomizeListItem) data.getSerializableExtra(ConnectionRecSelectActivity.ACTIVITYRESULT_DATA)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// success runs even after a JSONException; the array is then empty, since record is its
		// only element.
		callbackContext.success(array);
	}

	/**
	 * A picked record as {recid, <field>: value}: the picker's values, in the order of the fields of
	 * the entity's list configuration.
	 */
	static JSONObject record(String entityid, CustomizeListItem item) throws JSONException {
		// e.g. list fields [name, phone] and values iterating as [A, B] give {recid, name: A,
		// phone: B}.
		JSONObject record = new JSONObject().put("recid", item.getItemId());
		List<String> fields = EntityListConfigDALEx.get().getEntityListViewByEntityId(entityid).getFieldkeyList();
		Iterator<String> values = item.getValue().values().iterator();
		// The loop stops at the shorter of the two lists, so extra values or extra fields are
		// dropped; values pair with fields by the value map's iteration order.
		for (int i = 0; i < fields.size() && values.hasNext(); i++) {
			record.put(fields.get(i), values.next());
		}
		return record;
	}

}
