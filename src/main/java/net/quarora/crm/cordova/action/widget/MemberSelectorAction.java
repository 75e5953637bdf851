/*
 * Lets the page pick one or several contacts in a selector activity and answers them as JSON. exec
 * stores the callback and the multi flag, starts the selector with the tag as request code, and
 * registers the plugin for the result. onActivityResult reads the picked ids, looks each up in the
 * local contacts and answers those found.
 */
package net.quarora.crm.cordova.action.widget;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.ui.ContactMutipleChoiceActivity;
import net.quarora.crm.ui.ContactSingleChoiceActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberSelectorAction implements IPluginActionForResult{

	/**
	 * Request code used when starting the selector, fixed at construction.
	 */
	int Tag;
	
	CallbackContext callbackContext;
	/**
	 * Set in exec and read in onActivityResult to choose which extra holds the picked ids.
	 */
	boolean isMulti; //是否多选
	
	public MemberSelectorAction(int TagId){
		this.Tag = TagId;
	}
	
	@Override
	public int getTag() {
		return Tag;
	}

	@Override
	public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin)
			throws JSONException, InterruptedException {
		this.callbackContext = callbackContext;
		//是否多选
		isMulti = args.getBoolean(0);
		//初始化选项
		JSONArray defaultArray = args.getJSONArray(1);
		//不可选的列表
		JSONArray unselectedArray = new JSONArray() ;
		// The third argument is optional; without it the selector gets an empty array.
		if(args.length() >= 3){
			unselectedArray = args.getJSONArray(2);
		}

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
		
		// The plugin is set as the activity-result callback so the selector's result reaches it.
		cordova.setActivityResultCallback(plugin);
		
	}

	/**
	 * Answers the picked members, [{userid, username, deptname, userphone}], from the contacts of
	 * the selector that exec opened.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// In single mode the list holds the one returned id; in multi mode it is replaced by the
		// extra's list.
		List<String> ids = new ArrayList<String>();
		if (isMulti) {
			ids = data.getStringArrayListExtra(ContactMutipleChoiceActivity.Tag_Members);
		} else {
			ids.add(data.getStringExtra(ContactSingleChoiceActivity.Single_Choiced_Contact));
		}
		JSONArray array = new JSONArray();
		try {
			for (String id : ids) {
				ContactDALExNew contact = (ContactDALExNew) ContactDALExNew.get().findById(id);
				// Ids with no local contact are skipped, so the answer can be shorter than the
				// pick, e.g. three ids with one unknown give two objects.
				if (contact != null) {
					array.put(new JSONObject().put("userid", contact.getUserid()).put("username", contact.getUsername())
							.put("deptname", contact.getDeptname()).put("userphone", contact.getUserphone()));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// success runs even if a JSONException stopped the loop, answering the objects built so
		// far.
		callbackContext.success(array);
	}

}
