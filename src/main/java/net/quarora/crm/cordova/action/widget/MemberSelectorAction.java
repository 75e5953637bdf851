package net.quarora.crm.cordova.action.widget;

import android.content.Intent;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MemberSelectorAction implements IPluginActionForResult{

	int Tag;
	
	CallbackContext callbackContext;
	boolean isMulti; //是否多选
	
	public MemberSelectorAction(int TagId){
		this.Tag = TagId;
	}
	
	@Override
	public int getTag() {
		return Tag;
	}

	@Override
	public void exec(JSONArray arg0, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin)
			throws JSONException, InterruptedException {
		this.callbackContext = callbackContext;
		//是否多选
		isMulti = arg0.getBoolean(0);
		//初始化选项
		JSONArray defaultArray = arg0.getJSONArray(1);
		//不可选的列表
		JSONArray unselectedArray = new JSONArray() ;
		// The third argument is optional; without it, an empty list of unselectable members is
		// passed to the selector.
		if(arg0.length() >= 3){
			unselectedArray = arg0.getJSONArray(2);
		}

		// The tag given to the constructor is used as the request code for this activity.
		cordova.startActivityForResult(
				plugin,
				CordovaIntentUtil.makeMemberSelectorIntent(
						cordova.getActivity(),
						isMulti,
						defaultArray,
						unselectedArray
				),
				getTag()
		);
		
		cordova.setActivityResultCallback(plugin);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
