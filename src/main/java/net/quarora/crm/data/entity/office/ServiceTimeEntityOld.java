/*
 * Checks the server time through an older endpoint. It decodes the reply with Gson into this same
 * class and reads response_params.servicetime as epoch milliseconds. Within ten minutes of the
 * device clock, it stores the value and starts the service timer. Outside that range, it returns
 * the adjust-time message.
 */
package net.quarora.crm.data.entity.office;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class ServiceTimeEntityOld {
    /**
     * 获得服务器时间
     */
    public String request() {
        String json = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            json = HttpUtil.interactGetWithServer(
                    "http://server.example:701/api/ServiceTime",
                    UUID.fromString(CrmAppContext.getInstance()
                            .getLastSession()), account, "");
            System.out.println("服务器时间:" + json);
            if (json != null && !json.equals("")) {
                Gson gson = new Gson();
                ServiceTimeEntityOld entity = gson.fromJson(json, ServiceTimeEntityOld.class);
                // If Gson yields null, the check is skipped, and the method still returns success.
                if (entity != null) {

                    long servTime = Long.valueOf(entity.response_params.servicetime);
                    if (Math.abs(System.currentTimeMillis() - servTime) > 10 * 60 * 1000) {
                        //若与服务器时间相差超过10分钟，提示更改系统时间
                        return CrmAppContext.getContext().getString(R.string.alert_adjusttime);
                    }
                    CrmAppContext.getInstance().setServiceTime(entity.response_params.servicetime);
                    CrmAppContext.getInstance().getServiceTimer().start();
                }
            } else {
                // An empty or null reply is returned directly.
                return json;
            }
            return BaseResponseEntity.TAG_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception ends here with null, including a non-numeric servicetime or a malformed
        // session id.
        return null;
    }

    ResponseParams response_params;

    class ResponseParams {
        String servicetime;
    }
}
