/*
 * Uploads photos described by JS and reports the outcome of each one. The array at index 0 is
 * rejected when empty. Otherwise Gson maps it to PhotoModel objects that the IEventPhoto handler
 * uploads. The handler's callback turns every PhotoUploadResultModel into an object with url,
 * result and id, and answers the JS call with the array.
 */
package net.quarora.crm.cordova.action.photo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventPhoto;
import net.quarora.crm.cordova.model.PhotoModel;
import net.quarora.crm.cordova.model.PhotoUploadResultModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片
 *
 */
public class UploadPhotosAction implements IPluginAction {

    boolean isMulti;
    CallbackContext callbackContext;

    @Override
    public void exec(JSONArray rawArgs, CallbackContext callbackContext,
                     CrmCordovaInterface crmCordovaInterface, CordovaPlugin currentCordovaPlugin)
            throws JSONException {
        this.callbackContext = callbackContext;

        JSONArray photos = rawArgs.getJSONArray(0);
        // An empty array fails at once with an error and never reaches the handler.
        if (photos == null || photos.length() == 0) {
            callbackContext.error("上传失败");
            return;
        }

        Gson gson = new Gson();
        PhotoModel[] models = gson.fromJson(rawArgs.getJSONArray(0).toString(), new TypeToken<PhotoModel[]>() {
        }.getType());
        IEventPhoto photoEvent = (IEventPhoto) crmCordovaInterface.getEventById("IEventPhoto");
        photoEvent.uploadPhotos(models, new IEventPhoto.PhotoUploadCallback() {
            @Override
            public void onResult(PhotoUploadResultModel[] results) {
                // The broad Exception catch also covers a null results array, whose iteration
                // throws NullPointerException, so any failure here becomes the localized
                // upload-failed error.
                try {
                    JSONArray jarray = new JSONArray();
                    for (PhotoUploadResultModel model : results) {
                        JSONObject object = new JSONObject();
                        object.put("url", model.url);
                        // The model field uploadResult is exposed to JS under the key "result".
                        object.put("result", model.uploadResult);
                        object.put("id", model.id);
                        jarray.put(object);
                    }
                    callbackContext.success(jarray);
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(CrmAppContext.getContext().getString(R.string.alert_uploadpicturefailed));
                }
            }
        });
    }


}
