/*
 * Cordova plugin that serves reference data by category. Unlike the other dispatchers, it ignores
 * the action name and picks the handler by the first string in the argument array, matched against
 * eight category keys in a static map. The whole array, key included, goes to the handler along
 * with the callback, the host cast to CrmCordovaInterface, and this plugin.
 */
package net.quarora.crm.cordova.service;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.basicdata.AbandonreasonAction;
import net.quarora.crm.cordova.action.basicdata.BusinessStageInfoAction;
import net.quarora.crm.cordova.action.basicdata.CustlevelInfoAction;
import net.quarora.crm.cordova.action.basicdata.IndustryInfoAction;
import net.quarora.crm.cordova.action.basicdata.OpporsourceAction;
import net.quarora.crm.cordova.action.basicdata.ProductInfoAction;
import net.quarora.crm.cordova.action.basicdata.PurchasemodeAction;
import net.quarora.crm.cordova.action.basicdata.ScaleInfoAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * BasicDataService用于提供基础数据
 * 通过传入的参数来判断执行的业务逻辑
 */
public class BasicDataService extends CordovaPlugin {
	/**
	 * Keys are the exact category strings the page sends as data[0]; HashMap lookup uses equals,
	 * so the text must match character for character.
	 */
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static{
		actions.put("客户级别", new CustlevelInfoAction());
		actions.put("客户规模", new ScaleInfoAction());
		actions.put("行业", new IndustryInfoAction());
		actions.put("产品", new ProductInfoAction());
		actions.put("销售阶段", new BusinessStageInfoAction());
		actions.put("弃单原因", new AbandonreasonAction());
		actions.put("购买方式", new PurchasemodeAction());
		actions.put("商机来源", new OpporsourceAction());
	};
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
		System.out.println(" action = " + action);
		try {
			// Example: a call with any action name and data ["行业", ...] reaches
			// IndustryInfoAction, since only this element chooses the handler.
			String key = data.getString(0);
			// An empty data array or an unknown category throws here; the error is logged and sent
			// to the callback. True is still returned.
			actions.get(key).exec(data, callbackContext, (CrmCordovaInterface)cordova, this);
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.toString());
		}
		return true;
	}
}
