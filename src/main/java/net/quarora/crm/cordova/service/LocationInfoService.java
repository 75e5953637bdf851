/*
 * Cordova plugin for location actions that makes sure each handler runs on the Android main
 * thread. execute looks the handler up among three names and stores it in the action field. It
 * then runs the handler at once when already on the main thread, or posts it with runOnUiThread
 * otherwise. Errors on either path are printed and sent to the error callback. execute always
 * returns true, so in the posted case the result arrives after execute has returned.
 */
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
	 * The most recently looked-up handler. The posted Runnable uses its own captured copy.
	 */
	IPluginAction action;
	
	@Override
	public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) {
		System.out.println(" action = " + action);
		try {
			// Stored before dispatch. The Runnable uses the handler captured here, so a later
			// execute call does not change the handler it uses.
			final IPluginAction handler = actions.get(action);
			this.action = handler;
			final Activity activity = cordova.getActivity();
			if(isMainThread(activity)){
				// On this same-thread path the handler runs synchronously, and an unknown name's
				// null handler throws into the outer catch.
				this.action.exec(data, callbackContext, (CrmCordovaInterface)cordova, LocationInfoService.this);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The outer try has already exited when this runs, so the posted call
						// needs its own catch to reach the callback.
						try {
							handler.exec(data, callbackContext, (CrmCordovaInterface)cordova, LocationInfoService.this);
						} catch (Exception e) {
							e.printStackTrace();
							callbackContext.error(e.toString());
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.toString());
		}
		return true;
	}
	
	private boolean isMainThread(Activity activity){
		Thread currentThread = Thread.currentThread();
		Thread mainThread = activity.getMainLooper().getThread();
		return currentThread.getId() == mainThread.getId();
	}
}
