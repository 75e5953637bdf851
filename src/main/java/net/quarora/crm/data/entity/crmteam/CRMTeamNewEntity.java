/*
 * Fetches the detail of a new team message by id and stores it locally as unread. request posts
 * the id under xwcrmteamid to the same detail endpoint that CRMTeamInfoEntity uses and routes the
 * reply through handleResponse, with this object as the listener. onSuccess builds one status row
 * per returned item, saves the items first and then saves the status rows.
 */
package net.quarora.crm.data.entity.crmteam;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.data.dalex.CRMTeamMessageStatusDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMTeamNewEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

    public CRMTeamDALEx[] response_params;

    public String request(String messageid) {
        String response = null;
        try {
            String args = createArgs(messageid);
            String account = CrmAppContext.getInstance().getLastAccount();
            response = HttpUtil.interactPostWithServer("http://app-server.example:701/api/crmteam/getDetail", args, UUID.fromString(CrmAppContext.getInstance().getLastSession()), account, "");
            // On any exception, including a session string that is not a UUID, the result stays at
            // whatever was last assigned. That is null if the post failed, or the raw reply if
            // handleResponse threw.
            response = handleResponse(response, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private String createArgs(String messageid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("xwcrmteamid", messageid);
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
        CRMTeamNewEntity entity = (CRMTeamNewEntity) responseEntity;
        List<CRMTeamMessageStatusDALEx> exList = new ArrayList<CRMTeamMessageStatusDALEx>();
        for (CRMTeamDALEx dalex : entity.response_params) {
            CRMTeamMessageStatusDALEx statusDALEx = new CRMTeamMessageStatusDALEx();
            statusDALEx.setXwcrmmessageid(dalex.getXwcrmteamid());
            // Each new message gets an enabled, unread status row keyed by the item's team id, so
            // one item yields exactly one row.
            statusDALEx.setXwenable(1);
            statusDALEx.setXwread(0);//0未阅读，1已阅读
            exList.add(statusDALEx);
        }
        //保存消息内容
        CRMTeamDALEx.get().save(entity.response_params);
        //保存消息状态内容
        CRMTeamMessageStatusDALEx.get().save(exList);
    }

    @Override
    public void onError(String errCode, String errMsg) {

    }

}
