/*
 * Lets the page pick one or several products from the product tree activities and answers them as
 * [{productid, productname}]. exec reads the single-choice flag, chooses the activity and starts
 * it with the tag as request code. onActivityResult acts only on RESULT_OK, reading either one
 * TreeItemModel or a map of them, and converts each with product.
 */
package net.quarora.crm.cordova.action.widget;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.ui.TreeItemMultiSelectActivity;
import net.quarora.crm.ui.TreeItemSingleSelectActivity;
import net.quarora.crm.ui.customize.ProductTreeItemMultiSelectActivity;
import net.quarora.crm.ui.customize.ProductTreeItemSingleSelectActivity;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSelectorAction implements IPluginActionForResult {
	
	int Tag;
	/**
	 * Starts as single choice and keeps its last value across calls on the same instance, so an
	 * exec without arguments reuses the previous mode.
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
		// args[0], when present, must be a boolean or getBoolean throws JSONException.
		if(args.length() != 0){
			singleChoice = args.getBoolean(0);
		}
		// The product tree of the local product data; the tag is the request code.
		Intent intent = new Intent(cordova.getActivity(), singleChoice ? ProductTreeItemSingleSelectActivity.class : ProductTreeItemMultiSelectActivity.class)
				.putExtra(TreeItemSingleSelectActivity.FIELDNAME, "产品")
				.putExtra(TreeItemMultiSelectActivity.Tag_FieldName, "产品");
		cordova.startActivityForResult(plugin, intent, getTag());
		cordova.setActivityResultCallback(plugin);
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
                    array.put(product((TreeItemModel) data.getSerializableExtra(TreeItemSingleSelectActivity.SELECTED)));
                } else {
                    //多选
                    Map<String, TreeItemModel> selected = (Map<String, TreeItemModel>) ((SerializableParams) data.getSerializableExtra(TreeItemMultiSelectActivity.Tag_Selected)).get();
                    for (TreeItemModel item : selected.values()) {
                        array.put(product(item));
                    }
                }
            } catch (Exception e) {
                // After any exception the array built so far is still answered, e.g. empty when
                // the result extra is missing.
                e.printStackTrace();
			}
            
			callbackContext.success(array);
		}
	}

	/**
	 * A picked product as {productid, productname}.
	 */
	private static JSONObject product(TreeItemModel item) throws JSONException {
		return new JSONObject().put("productid", item.getNodeId()).put("productname", item.getNodeName());
	}
}
