/*
 * Opens the photo viewer. Gson maps the array at index 0 to PhotoModel objects, and the
 * IEventPhoto handler shows them starting at the position given at index 1.
 */
package net.quarora.crm.cordova.action.photo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventPhoto;
import net.quarora.crm.cordova.model.PhotoModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 从指定位置开始显示图片
 */
public class ShowPhotosAction implements IPluginAction {

    CallbackContext callbackContext;

    @Override
    public void exec(JSONArray rawArgs, CallbackContext callbackContext,
                     CrmCordovaInterface crmCordovaInterface, CordovaPlugin currentCordovaPlugin)
            throws JSONException {
        this.callbackContext = callbackContext;

        JSONArray list = rawArgs.getJSONArray(0);
        int position = rawArgs.getInt(1);

        Gson gson = new Gson();
        // Each JSON element must match PhotoModel's fields for Gson to fill it.
        PhotoModel[] models = gson.fromJson(list.toString(), new TypeToken<PhotoModel[]>() {
        }.getType());
        IEventPhoto photoEvent = (IEventPhoto) crmCordovaInterface.getEventById("IEventPhoto");
        photoEvent.showPhotos(models, position);

        // Success is reported right after showPhotos returns, without waiting for the viewer to
        // close or for any result from it.
        callbackContext.success();
    }



}
