/*
 * Sends a groupid and operatetype to the deletegroup endpoint. On success, types 0 and 1 remove
 * the group row, its recent-message entries and its chat messages from local storage. Any other
 * type changes nothing locally.
 */
package net.quarora.crm.data.entity.chatgroup;

import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

//删除群组
public class ChatGroupDeleteGroupEntity extends BaseResponseEntity {
    public String request(final String groupid,final int operatetype) {
        return handleResponse(requestJson(groupid, operatetype), new BaseResponseEntity.OnResponseListener<ChatGroupDeleteGroupEntity>() {
            @Override
            public void onSuccess(String url, ChatGroupDeleteGroupEntity entity) {
                switch (operatetype) {
                    // Types 0 and 1 fall through to the same cleanup, so the local result is the
                    // same for both.
                    case 0:
                    case 1:
                        ChatGroupDALEx.get().deleteById(groupid);
                        // Recent-message rows and message rows are removed by group id too, so no
                        // list still shows a group whose row is gone.
                        RecentlyMessageDALEx.get().deleteByGroupid(groupid);
                        ChatMessageDALEx.get().deleteByGroupid(groupid);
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
        // Expects params as the group id String and then the int type, the order in which request
        // passes them.
        String groupid = (String) params[0];
        int operatetype = (int) params[1];
        JSONObject object = new JSONObject();
        try {
            object.put("operatetype", operatetype);
            object.put("groupid", groupid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/chat/deletegroup";
    }
}
