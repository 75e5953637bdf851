package net.quarora.crm.cordova.action.widget;

import android.app.Activity;
import android.content.Intent;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ProductSelectorAction implements IPluginActionForResult {
	
	int Tag;
	/**
	 * Stays single choice when exec gets no arguments.
	 */
	boolean singleChoice = true;
	private CallbackContext callbackContext;

	public ProductSelectorAction(int tagId){
		this.Tag = tagId;
	}
	
	@Override
	public int getTag() {
		return Tag;
	}

	@Override
	public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin)
			throws JSONException {
		this.callbackContext = callbackContext;
		// Only the first argument is read, and it must be a boolean.
		if(args.length() != 0){
			singleChoice = args.getBoolean(0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//产品选择
		//传递的参数就是一个boolean类型的变量，确定当前选择的操作
		//返回的json结果
        if (resultCode == Activity.RESULT_OK) {
            JSONArray array = new JSONArray();
            
			try {
			    if (singleChoice) {
                    //单选
                } else {
                    //多选
                }
            } catch (Exception e) {
                e.printStackTrace();
			}
            
			callbackContext.success(array);
		}
	}
}
