/*
 * Registers observers from JS. Gson reads the whole argument array as a list of ObserverModel, the
 * list is passed in one call to the IEventObverser handler, and then success is reported.
 */
package net.quarora.crm.cordova.action.observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventObverser;
import net.quarora.crm.cordova.model.ObserverModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 *
 * 添加监听, 监听信息以列表的形式传入.
 */
public class AddObserverAction implements IPluginAction {

    @Override
    public void exec(JSONArray rawArgs, CallbackContext callbackContext, CrmCordovaInterface crmCordovaInterface, CordovaPlugin currentCordovaPlugin) throws JSONException {
        if(rawArgs != null){
            Gson gson = new Gson();
            // Each array element must be a JSON object whose fields fit ObserverModel; an array
            // like [{...},{...}] becomes a two-element list.
            List<ObserverModel> models = gson.fromJson(rawArgs.toString(), new TypeToken<List<ObserverModel>>(){}.getType());
            IEventObverser obverser = (IEventObverser)crmCordovaInterface.getEventById("IEventObverser");
            obverser.addObservers(models);
            callbackContext.success();
        }else{
            callbackContext.error("");
        }
    }



}
