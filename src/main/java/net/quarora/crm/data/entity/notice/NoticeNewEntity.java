/*
 * Posts a notice id to the server's new-notice endpoint and saves the notices returned in the
 * reply. request builds the body, posts it using the last account and session, and passes the
 * reply to handleResponse with this object as the listener. onSuccess marks each returned notice
 * as received and saves them all.
 */
package net.quarora.crm.data.entity.notice;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeNewEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

    private String createArgs(String xwNoticeId){
        JSONObject json = new JSONObject();
        try {
            json.put("xwnoticeid", xwNoticeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String request(String xwNoticeId){
        String args = createArgs(xwNoticeId);
        String response = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            // UUID.fromString throws if the stored session is not UUID text. The catch below then
            // makes request return null, because response has not been assigned yet.
            response = HttpUtil.interactPostWithServer("http://server.example:701/api/notice/NewNotice", args, UUID.fromString(CrmAppContext.getInstance().getLastSession()), account, "");
            return handleResponse(response, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only on an exception: this returns null if the post failed, or the raw reply if
        // handleResponse threw.
        return response;
    }

    public NoticeDALEx[] response_params;

    @Override
    public void onSuccess(String respJson, ResponseEntity entity) {
        // entity is the parsed reply; its response_params array carries the notices to store.
        NoticeNewEntity notcieEntity = (NoticeNewEntity)entity;
        NoticeDALEx[] dalexes = notcieEntity.response_params;
        for(NoticeDALEx dalEx : dalexes){
            // Every returned notice gets receive status 1 before all of them are saved in a single
            // call.
            dalEx.setXwreceivestatus(1);
        }
        NoticeDALEx.get().save(notcieEntity.response_params);

    }

    @Override
    public void onError(String errorType, String respJson) {

    }

    @Override
    public void onTimeout() {

    }
}
