/*
 * Lets the page pick one record of an entity, given by id, in the connection record selector
 * titled for opportunities, and answers it as a one-element JSON array. The entity id saved in
 * exec is reused in onActivityResult. There MyCustomerSelectorAction.record maps the picked item's
 * values onto the entity's list fields.
 */
package net.quarora.crm.cordova.action.widget;

import android.content.Intent;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.ui.connection.ConnectionRecSelectActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MyBusinessSelectorAction implements IPluginActionForResult{

	int Tag;
	CallbackContext callbackContext;
	/**
	 * Kept from exec so onActivityResult knows whose list fields to use.
	 */
	String entityid;
	
	public MyBusinessSelectorAction(int tagId){
		this.Tag = tagId;
	}
	
	@Override
	public int getTag() {
		return Tag;
	}

	@Override
	public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin)
			throws JSONException, InterruptedException {
		this.callbackContext = callbackContext;
		// args[0] is the opportunity entity whose records the user picks from; the tag is the request code.
		entityid = args.getString(0);
		cordova.startActivityForResult(
				plugin,
				new Intent(cordova.getActivity(), ConnectionRecSelectActivity.class)
						.putExtra(ConnectionRecSelectActivity.TAG_ENTITYID, entityid)
						.putExtra(ConnectionRecSelectActivity.TAG_TITLE, "选择商机"),
				getTag()
		);
		cordova.setActivityResultCallback(plugin);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		JSONArray array = new JSONArray();
		
		// Any exception while building the record, such as a missing picked item, answers an error
		// instead and returns before success.
		try{
			array.put(MyCustomerSelectorAction.record(entityid, (CustomizeListItem) data.getSerializableExtra(ConnectionRecSelectActivity.ACTIVITYRESULT_DATA)));
		}catch(Exception e){
			e.printStackTrace();
			callbackContext.error("选择商机异常");
			return;
		}
		callbackContext.success(array);
	}

}
