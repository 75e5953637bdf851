/*
 * Switches a reminder function on or off on the server and mirrors the result locally. It follows
 * the same path as the daily switch but uses function type 1. request records the status and posts
 * it, and handleResponse receives this object as listener. onSuccess copies that recorded status
 * into the local row for type 1, creating the row when it is absent.
 */
package net.quarora.crm.data.entity.smartreminder;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.basedata.FunctionsetDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchWeeklyEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

    public int xwstatus;
    public String response_params;

    /**
     * The result comes from handleResponse. If anything throws, responseStr is returned: null when
     * posting or UUID.fromString on the session failed, and otherwise the unparsed reply.
     */
    public String request(int status) {
        // Stored first because onSuccess saves this field rather than re-reading the request.
        xwstatus = status;
        String args = createArgs(status);
        String responseStr = null;
        try {
            String useid = CrmAppContext.getInstance().getLastAccount();
            String url = "http://server.example:701/api/smartreminder/switch";
            String params =  args;
            responseStr = HttpUtil.interactPostWithServer(url, params, UUID.fromString(CrmAppContext.getInstance().getLastSession()), useid,"");
            return handleResponse(responseStr, this);

        } catch (Exception e) {
            e.printStackTrace();
            return responseStr;
        }
    }

    private String createArgs(int status) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("xwfunctiontype",1);
            jo.put("xwstatus",status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public SwitchWeeklyEntity() {
        setOnResponseListener(this);
    }

    @Override
    public void onSuccess(String info, ResponseEntity responseEntity) {

        // The type queried and set here must equal the 1 written in createArgs.
        FunctionsetDALEx functionsetDALEx =  FunctionsetDALEx.get().queryByType(1);
        if (functionsetDALEx == null) {
            functionsetDALEx = new FunctionsetDALEx();
            functionsetDALEx.setXwfunctiontype(1);
        }
        functionsetDALEx.setXwstatus(xwstatus);
        functionsetDALEx.save(functionsetDALEx);
    }

    @Override
    public void onError(String error_code, String error_string) {

    }

    @Override
    public void onTimeout() {
    }
}
