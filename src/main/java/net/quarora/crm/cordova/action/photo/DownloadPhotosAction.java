/*
 * Downloads a batch of photos through the IEventPhoto handler and reports them to JS as id/path
 * pairs. The URL array at index 0 is checked for emptiness, converted by Gson to a String[], and
 * passed along with a callback. When the handler finishes, that callback builds the JSON result
 * and answers the same CallbackContext.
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
import org.json.JSONObject;

/**
 * 批量下载图片
 *
 */
public class DownloadPhotosAction implements IPluginAction {

    boolean isMulti;
    CallbackContext callbackContext;

    @Override
    public void exec(JSONArray rawArgs, CallbackContext callbackContext,
                     CrmCordovaInterface crmCordovaInterface, CordovaPlugin currentCordovaPlugin)
            throws JSONException {
        this.callbackContext = callbackContext;


        JSONArray urls = rawArgs.getJSONArray(0);
        // An empty URL array is rejected at once with an error instead of calling the handler.
        if(urls==null||urls.length()==0){
            callbackContext.error("下载图片异常");
            return;
        }

        Gson gson = new Gson();
        String[] paths = gson.fromJson(rawArgs.getJSONArray(0).toString(), new TypeToken<String[]>() {
        }.getType());

        IEventPhoto photoEvent = (IEventPhoto) crmCordovaInterface.getEventById("IEventPhoto");
        photoEvent.downloadPhotos(paths, new IEventPhoto.PhotoSelectCallback() {
            @Override
            public void onResult(PhotoModel[] models) {
                try {
                    // A null or empty result returns without answering the callback.
                    if(models==null||models.length==0){
                        return;
                    }
                    JSONArray result = new JSONArray();
                    for (PhotoModel model : models) {
                        if(model==null) continue;
                        JSONObject object = new JSONObject();
                        object.put("id", model.id);
                        object.put("path", "file://" + model.path);
                        result.put(object);
                    }
                    callbackContext.success(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("下载图片失败");
                }
            }
        });
    }


}
