/*
 * Sends a list of team message ids to the server's status-update endpoint and keeps the parsed
 * result. createArgs joins the ids into one comma-separated string. request hands the reply to
 * handleResponse, with this object as the listener.
 */
package net.quarora.crm.data.entity.crmteam;

import android.text.TextUtils;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMTeamUpdateStatusEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {


    /**
     * Holds the single value field that the status update returns.
     */
    class ResponseResult {
        public String value;
    }

    public ResponseResult response_params;

    public String request(String[] currentgroup) {
        String response = null;
        try {
            String args = createArgs(currentgroup);
            String account = CrmAppContext.getInstance().getLastAccount();
            response = HttpUtil.interactPostWithServer("http://app-server.example:701/api/crmteam/updatemessagestatus", args, UUID.fromString(CrmAppContext.getInstance().getLastSession()), account, "");
            response = handleResponse(response, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private String createArgs(String[] currentgroup) {
        JSONObject jsonObject = new JSONObject();
        try {
            // TextUtils.join gives "a,b,c" for {a, b, c} and an empty string for an empty array.
            jsonObject.put("xwcrmteamids", TextUtils.join(",", currentgroup));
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
        CRMTeamUpdateStatusEntity entity = (CRMTeamUpdateStatusEntity) responseEntity;
        // Copies the result from the entity passed in; when that entity is this object, the
        // assignment changes nothing.
        this.response_params = entity.response_params;
    }

    @Override
    public void onError(String errCode, String errMsg) {

    }
}
