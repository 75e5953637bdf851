package net.quarora.crm.cordova.action.photo;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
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
 * 拍照或选取图片
 *
 */
public class TakePhotosAction implements IPluginAction {

    /**
     * These fields keep the values of the latest exec call; each call overwrites them.
     */
    int selectFrom;
    boolean isCrop;
    int hasSelect;
    CallbackContext callbackContext;

    @Override
    public void exec(JSONArray rawArgs, CallbackContext callbackContext,
                     CrmCordovaInterface crmCordovaInterface, CordovaPlugin currentCordovaPlugin)
            throws JSONException {
        this.callbackContext = callbackContext;

        // Any exception in this block, including bad arguments, is logged and answered with an
        // error.
        try {
            selectFrom = rawArgs.getInt(0);
            isCrop = rawArgs.getBoolean(1);
            hasSelect = rawArgs.getInt(2);
            IEventPhoto photoEvent = (IEventPhoto) crmCordovaInterface.getEventById("IEventPhoto");
            photoEvent.takePhotos(selectFrom, isCrop, hasSelect, new IEventPhoto.PhotoSelectCallback() {
                @Override
                public void onResult(PhotoModel[] models) {
                    try {
                        // A null or empty result ends the callback without sending success or
                        // error.
                        if(models==null||models.length==0){
                            return;
                        }
                        JSONArray result = new JSONArray();
                        for (PhotoModel model : models){
                            JSONObject object = new JSONObject();
                            object.put("id", model.id);
                            object.put("path", "file://" + model.path);
                            result.put(object);
                        }
                        callbackContext.success(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error(CrmAppContext.getContext().getString(R.string.alert_takephotofailed));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            callbackContext.error(CrmAppContext.getContext().getString(R.string.alert_takephotofailed));
        }
    }




}
