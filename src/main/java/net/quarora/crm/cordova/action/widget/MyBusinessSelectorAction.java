package net.quarora.crm.cordova.action.widget;

import android.content.Intent;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MyBusinessSelectorAction implements IPluginActionForResult{

	int Tag;
	CallbackContext callbackContext;
	
	/**
	 * getTag returns the tag passed in here.
	 */
	public MyBusinessSelectorAction(int tagId){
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
		// No activity is started here; only the plugin is registered to receive results.
		cordova.setActivityResultCallback(plugin);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		JSONArray array = new JSONArray();
		
		try{
			callbackContext.error("选择商机异常");
		}catch(Exception e){
			e.printStackTrace();
		}
		callbackContext.success(array);
	}

}
