/*
 * Reports a received notice to the server and saves the team items it returns. request posts the
 * message id and its creation time with the saved session and gives handleResponse this object as
 * the listener. onSuccess casts the entity it receives to this class and saves its response_params
 * through CRMTeamDALEx.
 */
package net.quarora.crm.data.entity.crmteam;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverCRMTeamEntity extends ResponseEntity implements ResponseEntity.OnResponseListener  {
    public CRMTeamDALEx[] response_params;

    public String request(String messageid, String createtime) {
        String response = null;
        try {
            String args = createArgs(messageid, createtime);
            String account = CrmAppContext.getInstance().getLastAccount();
            response = HttpUtil.interactPostWithServer("http://app-server.example:701/api/notice/ReceiverNotice", args, UUID.fromString(CrmAppContext.getInstance().getLastSession()), account, "");
            // Any exception, such as a session string not in UUID form, is printed, and request
            // returns the last assigned value, which is null if the post itself failed.
            response = handleResponse(response, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private String createArgs(String messageid, String xwcreatetime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("xwcrmteamid", messageid);
            jsonObject.put("xwcreatetime", xwcreatetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onSuccess(String response, ResponseEntity responseEntity) {
        ReceiverCRMTeamEntity entity = (ReceiverCRMTeamEntity) responseEntity;
        CRMTeamDALEx.get().save(entity.response_params);
    }

    @Override
    public void onError(String errCode, String errMsg) {

    }
}
