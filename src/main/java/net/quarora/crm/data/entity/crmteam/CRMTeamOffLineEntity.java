/*
 * Pulls the team messages held for the user while offline and saves them with unread status rows.
 * It then passes their ids to CRMTeamService. request sends an empty xwcrmteamid and lets
 * handleResponse call back into onSuccess, with this object as the listener.
 */
package net.quarora.crm.data.entity.crmteam;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.data.dalex.CRMTeamMessageStatusDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.CRMTeamService;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMTeamOffLineEntity extends ResponseEntity implements ResponseEntity.OnResponseListener  {
    public CRMTeamDALEx[] response_params;

    public String request() {
        String response = null;
        try {
            // An empty string is sent as the id, so the request does not name any particular
            // message.
            String args = createArgs("");
            String account = CrmAppContext.getInstance().getLastAccount();
            response = HttpUtil.interactPostWithServer("http://app-server.example:701/api/crmteam/getmessage", args, UUID.fromString(CrmAppContext.getInstance().getLastSession()), account, "");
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
        CRMTeamOffLineEntity entity = (CRMTeamOffLineEntity) responseEntity;
        List<CRMTeamDALEx> exs = new ArrayList<CRMTeamDALEx>();
        List<CRMTeamMessageStatusDALEx> exList = new ArrayList<CRMTeamMessageStatusDALEx>();
        List<String> groupids = new ArrayList<String>();
        // Walks the reply from last to first, so the saved order is reversed: items A, B, C are
        // saved as C, B, A, and the ids and status rows follow the same reversed order.
        for (int i=entity.response_params.length-1;i>=0;i--){
            exs.add(entity.response_params[i]);
            groupids.add(entity.response_params[i].getXwcrmteamid());

            CRMTeamMessageStatusDALEx statusDALEx = new CRMTeamMessageStatusDALEx();
            statusDALEx.setXwcrmmessageid(entity.response_params[i].getXwcrmteamid());
            statusDALEx.setXwenable(1);
            // Every fetched message starts out enabled and unread.
            statusDALEx.setXwread(0);//0未阅读，1已阅读
            exList.add(statusDALEx);
        }
        //保存消息内容
        CRMTeamDALEx[] dalExs = exs.toArray(new CRMTeamDALEx[exs.size()]);
        // Messages and status rows are both saved before the ids go to CRMTeamService, so the
        // status update runs only if both saves return without throwing.
        CRMTeamDALEx.get().save(dalExs);
        //保存消息状态内容
        CRMTeamMessageStatusDALEx.get().save(exList);

        //更新离线消息状态
        CRMTeamService.crmteamOffLineUpdateStatus(groupids.toArray(new String[groupids.size()]));
    }

    @Override
    public void onError(String errCode, String errMsg) {

    }
}
