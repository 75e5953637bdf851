/*
 * Adds users to an existing chat group on the server. On success it saves a local member row for
 * every requested id and then notifies chat observers. The rows are built from the ids the caller
 * passed, not from the reply, whose data field is not read.
 */
package net.quarora.crm.data.entity.chatgroup;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.ChatGroupMemberDALEx;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.receiver.ChatObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupAddMemberEntity extends BaseResponseEntity {
    String data;

    public String request(final Context context, final String groupid, final int[] memberids) {
        return handleResponse(requestJson(groupid, memberids), new BaseResponseEntity.OnResponseListener<ChatGroupAddMemberEntity>() {
            @Override
            public void onSuccess(String url, ChatGroupAddMemberEntity entity) {
                List<String> newmemberName = new ArrayList<String>();
                List<ChatGroupMemberDALEx> members = new ArrayList<ChatGroupMemberDALEx>();
                for (int memberid : memberids) {
                    ChatGroupMemberDALEx member = new ChatGroupMemberDALEx();
                    // The member id is the group id followed by the user id, so "g1" and 7 give
                    // "g17". ChatGroupAddEntity builds member ids the same way.
                    member.setMemberid(groupid + memberid);
                    member.setChatgroupid(groupid);
                    member.setUserid(memberid);
                    // Unlike group creation, every id is saved here whether or not a local contact
                    // exists, and no admin flag is set.
                    member.setMemberstatus(1);
                    members.add(member);
                    // The contact lookup only collects display names into newmemberName; the
                    // member rows do not depend on it.
                    ContactDALExNew contact = (ContactDALExNew) ContactDALExNew.get().findById(memberid + "");
                    if (contact != null) {
                        newmemberName.add(contact.getUsername());
                    }
                }
                ChatGroupMemberDALEx.get().saveOrUpdate(members);

                // Observers are notified after the rows are saved, so they see the updated member
                // list.
                ChatObserver.notifySystemMsgAdd(context);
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
        int[] memberids = (int[]) params[1];
        JSONArray array = new JSONArray();
        for (int memberid : memberids) {
            array.put(memberid);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("groupid", groupid);
            object.put("memberids", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/chat/addmembers";
    }
}
