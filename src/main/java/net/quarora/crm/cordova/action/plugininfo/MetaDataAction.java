/*
 * Answers the page with every entity of the plugin held in the Cordova cache. Each entity becomes
 * JSON from its annotated-field object and gets a fields array, built the same way from its
 * fields.
 */
package net.quarora.crm.cordova.action.plugininfo;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginEntityDALEx;
import net.quarora.crm.data.dalex.PluginEntityFieldDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataAction implements IPluginAction{

	/**
	 * Answers the entities of the plugin whose pages are shown, each with its local table and its
	 * fields: [{entityid, entitylabel, tablename, fields: [{fieldname, fieldlabel, controltype, ...}]}].
	 */
	@Override
	public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
		// Entities are looked up by getOrginpluginid of the cached plugin, so the cache must hold
		// a plugin before the page calls this.
		String pluginid = CrmObjectCache.getInstance().getCordovaCache().getPlugin().getOrginpluginid();
		JSONArray entities = new JSONArray();
		for (PluginEntityDALEx entity : PluginEntityDALEx.get().queryByOrginpluginId(pluginid)) {
			JSONArray fields = new JSONArray();
			for (PluginEntityFieldDALEx field : entity.getFields()) {
				fields.put(new JSONObject(field.getAnnotationFieldObject()));
			}
			// put returns the same object, so the fields array is attached before the entity is
			// added; an entity without fields still gets an empty array.
			entities.put(new JSONObject(entity.getAnnotationFieldObject()).put("fields", fields));
		}
		callbackContext.success(entities);
	}

}
