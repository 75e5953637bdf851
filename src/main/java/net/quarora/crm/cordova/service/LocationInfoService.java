package net.quarora.crm.cordova.service;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.locationinfo.LocationAction;
import net.quarora.crm.cordova.action.locationinfo.PickFromMapAction;
import net.quarora.crm.cordova.action.locationinfo.ShowAddressAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * LocationInfoService获取当前地址
 * 通过传入的参数来判断执行的业务逻辑
 */
public class LocationInfoService extends CordovaPlugin {
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static{
		actions.put("location", new LocationAction());
		actions.put("showAddress", new ShowAddressAction());
		actions.put("pickFromMap", new PickFromMapAction());
	}
	/**
	 * The most recently looked-up handler. It is kept in a field so the posted Runnable can reach
	 * it.
	 */
	IPluginAction action;
	
	@Override
	public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) {
		System.out.println(" action = " + action);
		try {
			// Stored before dispatch. The Runnable reads this field when it runs, so an execute
			// call in between replaces the handler it uses.
			this.action = actions.get(action);
			final Activity activity = cordova.getActivity();
			// Handlers always run on the UI thread. They run directly if already there; otherwise
			// they are posted to the activity.
			if(isMainThread(activity)){
				this.action.exec(data, callbackContext, (CrmCordovaInterface)cordova, LocationInfoService.this);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							LocationInfoService.this.action.exec(data, callbackContext, (CrmCordovaInterface)cordova, LocationInfoService.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * True when called on the thread of the activity's main looper, compared by thread id.
	 */
	private boolean isMainThread(Activity activity){
		Thread currentThread = Thread.currentThread();
		Thread mainThread = activity.getMainLooper().getThread();
		return currentThread.getId() == mainThread.getId();
	}
}
