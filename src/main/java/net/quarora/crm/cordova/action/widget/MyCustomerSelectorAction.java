package net.quarora.crm.cordova.action.widget;

import android.content.Intent;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MyCustomerSelectorAction implements IPluginActionForResult{

	int Tag;
	CallbackContext callbackContext;
	
	public MyCustomerSelectorAction(int tagId){
		this.Tag = tagId;
	}
	
	@Override
	public int getTag() {
		return Tag;
	}

	@Override
	public void exec(JSONArray arg0, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin)
			throws JSONException, InterruptedException {
		this.callbackContext = callbackContext;
		// The tag given to the constructor is the request code.
		cordova.startActivityForResult(
				plugin,
				new Intent(),
				getTag()
		);
		cordova.setActivityResultCallback(plugin);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result answers with an empty JSON array, whatever the result code or data.
		JSONArray array = new JSONArray();
		callbackContext.success(array);
	}

	

}
