/*
 * Cordova plugin that routes each call by action name to one of two local-data handlers. The
 * handlers are kept in a static map, filled once at class load and shared by all instances. Each
 * handler receives the argument array, the callback, the Cordova host cast to CrmCordovaInterface,
 * and this plugin.
 */
package net.quarora.crm.cordova.service;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.accesslocaldb.OperateDataAction;
import net.quarora.crm.cordova.action.accesslocaldb.SelectDataAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * AccessLocalDBService用于存取本地数据
 * 通过传入的参数来判断执行的业务逻辑
 */
@SuppressLint("NewApi")
public class AccessLocalDBService extends CordovaPlugin {
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static{
		actions.put("operateData", new OperateDataAction());//存取数据
		actions.put("selectData", new SelectDataAction());//查询数据
	};
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = " + action);
		try {
			actions.get(action).exec(data, callbackContext, (CrmCordovaInterface)cordova, this);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as the null handler for an unknown name, sends an empty error
			// message, so the page learns only that the call failed.
			callbackContext.error("");
		}
		// The action answers (or has answered) through callbackContext, from its background thread.
		return true;
	}
}
