/*
 * Cordova plugin for photo actions that runs each handler on the Android main thread. execute
 * takes the handler for one of four names from a static map and keeps it in the action field. It
 * calls the handler directly when already on the main thread, or posts it with runOnUiThread
 * otherwise. Failures on either path are printed and passed to the error callback. execute always
 * returns true, so a posted handler answers after execute has returned.
 */
package net.quarora.crm.cordova.service;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.photo.DownloadPhotosAction;
import net.quarora.crm.cordova.action.photo.ShowPhotosAction;
import net.quarora.crm.cordova.action.photo.TakePhotosAction;
import net.quarora.crm.cordova.action.photo.UploadPhotosAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class PhotoService extends CordovaPlugin {
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static{
		actions.put("takePhotos", new TakePhotosAction());
		actions.put("uploadPhotos", new UploadPhotosAction());
		actions.put("showPhotos", new ShowPhotosAction());
		actions.put("downloadPhotos", new DownloadPhotosAction());
	}
	IPluginAction action;
	
	@Override
	public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) {
		System.out.println(" action = " + action);
		try {
			// Set before dispatch. The Runnable uses the handler captured for this call, so a later
			// execute call in between does not change which handler runs with this call's data.
			final IPluginAction handler = actions.get(action);
			this.action = handler;
			final Activity activity = cordova.getActivity();
			if(isMainThread(activity)){
				// On this synchronous path, a null handler for an unknown name throws here and is
				// caught below.
				this.action.exec(data, callbackContext, (CrmCordovaInterface)cordova, PhotoService.this);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This runs after execute has left its try block, so this catch is the
						// only one covering the posted call.
						try {
							handler.exec(data, callbackContext, (CrmCordovaInterface)cordova, PhotoService.this);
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
