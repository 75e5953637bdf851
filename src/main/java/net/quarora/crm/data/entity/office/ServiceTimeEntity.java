/*
 * Fetches the server clock with a GET and checks it against the device clock. If the two are
 * within ten minutes, it stores the server time and starts the app's service timer. A larger gap
 * returns a localized adjust-time message, and the timer is not started.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.http.HttpUtilCore;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTimeEntity extends BaseResponseEntity {


    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/basicdata/servertime";
    }

    @Override
    protected String createArgs(Object... args) {
        return "";
    }

    /**
     * 获得服务器时间
     */
    public String request() {
        // Set before requestJson so the request is sent as a GET.
        method = HttpUtilCore.Method.Get;
        String result = requestJson();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);
                JSONObject data = object.getJSONObject("data");
                String st = data.getString("servicetime");
                if (!TextUtils.isEmpty(st)) {
                    long servTime = CoreTimeUtils.date2Long(st);
                    // Example: a device 11 minutes ahead gives a difference of 660000 ms. That is
                    // above the 600000 ms limit, so the adjust message is returned.
                    if (Math.abs(System.currentTimeMillis() - servTime) > 10 * 60 * 1000) {
                        //若与服务器时间相差超过10分钟，提示更改系统时间
                        return CrmAppContext.getContext().getString(R.string.alert_adjusttime);
                    }
                    CrmAppContext.getInstance().setServiceTime(servTime + "");
                    CrmAppContext.getInstance().getServiceTimer().start();
                    return BaseResponseEntity.TAG_SUCCESS;
                } else {
                    // An empty servicetime field returns a fixed failure message, as does a JSON
                    // error below.
                    return "获取服务器时间失败，请咨询技术人员";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "获取服务器时间失败，请咨询技术人员";
        }
        // Reached only for an empty or null reply, which is returned unchanged.
        return result;
    }
}
