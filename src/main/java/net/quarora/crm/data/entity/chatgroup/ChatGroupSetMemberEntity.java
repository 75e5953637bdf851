/*
 * Sends one member operation (group id, member id, operation type) to the setmembers endpoint and,
 * on success, applies its local effect by type. Type 2 sets the group's isrefuse flag to 1, and
 * type 3 clears it to 0. Type 4 deletes that user's member row in the group and notifies chat
 * observers. Other types change nothing locally.
 */
package net.quarora.crm.data.entity.chatgroup;

import android.content.Context;

import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatGroupMemberDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.receiver.ChatObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupSetMemberEntity extends BaseResponseEntity {
    private String data;

    public String request(final Context context, final String groupid, final int userid, final int operatetype) {
        return handleResponse(requestJson(groupid, userid, operatetype), new BaseResponseEntity.OnResponseListener<ChatGroupSetMemberEntity>() {
            @Override
            public void onSuccess(String url, ChatGroupSetMemberEntity entity) {
                switch (operatetype) {
                    case 2:
                        // Types 2 and 3 reload the group row by id and save it with only the flag
                        // changed, so the other columns keep their stored values.
                        ChatGroupDALEx refuseDalex = (ChatGroupDALEx) ChatGroupDALEx.get().findById(groupid);
                        refuseDalex.setIsrefuse(1);
                        refuseDalex.saveOrUpdate();
                        break;
                    case 3:
                        ChatGroupDALEx acceptDalex = (ChatGroupDALEx) ChatGroupDALEx.get().findById(groupid);
                        acceptDalex.setIsrefuse(0);
                        acceptDalex.saveOrUpdate();
                        break;
                    case 4:
                        // Only type 4 changes membership, so it is the only case that notifies
                        // observers.
                        ChatGroupMemberDALEx.get().deleteByUserId(groupid, userid);
                        ChatObserver.notifySystemMsgAdd(context);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(int errorCode, String url) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String createArgs(Object... params) {
        String groupid = (String) params[0];
        int userid = (int) params[1];
        int operatetype = (int) params[2];
        JSONObject object = new JSONObject();
        try {
            // The userid argument is sent under the key memberid.
            object.put("memberid", userid);
            object.put("operatetype", operatetype);
            object.put("groupid", groupid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/chat/setmembers";
    }
}
