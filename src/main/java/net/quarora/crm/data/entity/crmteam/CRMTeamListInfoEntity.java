/*
 * Requests the team message list for an id and creation time and returns the server's raw reply
 * without passing it through handleResponse. As a result, response_params is not filled in this
 * class, and the listener methods, which are all empty, are not called from here.
 */
package net.quarora.crm.data.entity.crmteam;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMTeamListInfoEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {
    public CRMTeamDALEx[] response_params;

    public String request(String groupid, String createtime) {
        String response = null;
        try {
            String args = createArgs(groupid, createtime);
            String account = CrmAppContext.getInstance().getLastAccount();
            // A session string that is not in UUID form makes UUID.fromString throw, and request
            // then returns null.
            response = HttpUtil.interactPostWithServer("http://app-server.example:701/api/crmteam/getlist", args, UUID.fromString(CrmAppContext.getInstance().getLastSession()), account, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private String createArgs(String groupid, String createtime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("xwcrmteamid", groupid);
            jsonObject.put("xwcreatetime", createtime);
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

    }

    @Override
    public void onError(String errCode, String errMsg) {

    }

}
