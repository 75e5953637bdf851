/*
 * Cordova plugin with one action, workflowInfo, whose handler is looked up in a static map. The
 * handler receives the arguments, the callback, the host cast to CrmCordovaInterface, and this
 * plugin.
 */
package net.quarora.crm.cordova.service;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.workflowinfo.WorkflowInfoAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * WorkflowInfoService提供工作流信息
 * 通过传入的参数来判断执行的业务逻辑
 */
@SuppressLint("NewApi")
public class WorkflowInfoService extends CordovaPlugin {
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static{
		actions.put("workflowInfo", new WorkflowInfoAction());
	}
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = " + action);
		try {
			actions.get(action).exec(data, callbackContext, (CrmCordovaInterface)cordova, this);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including the null handler for any other name, sends an empty error
			// message.
			callbackContext.error("");
		}
		// True is returned, even after the error callback, since a result has been sent.
		return true;
	}
}
