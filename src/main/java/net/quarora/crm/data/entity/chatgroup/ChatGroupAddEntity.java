/*
 * Creates a chat group on the server and copies it into local storage. createArgs builds a JSON
 * body with the name, type, entity id, business id and an array of member ids. On success the
 * reply string is split as "groupid|name" and a local group row is saved. For group type 3 the row
 * records the entity and business ids and no member rows are written. For any other type the
 * current account is stored as creator, and a member row is saved for each member id found among
 * local contacts.
 */
package net.quarora.crm.data.entity.chatgroup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatGroupMemberDALEx;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupAddEntity extends BaseResponseEntity {
    String data;
    /**
     * Set by the success listener on the instance whose request was called, not on the parsed
     * response entity.
     */
    public String chatGroupid;
    public String request(final Context context, final String groupname, final int grouptype, final String entityid, final String businessid, final int... memberids) {
        return handleResponse(requestJson(groupname, grouptype, entityid, businessid, memberids), new BaseResponseEntity.OnResponseListener<ChatGroupAddEntity>() {
            @Override
            public void onSuccess(String url, ChatGroupAddEntity entity) {
                Log.i("test", "数据返回 群组添加------》" + entity.data);
                if (!TextUtils.isEmpty(entity.data)) {
                    // The reply is split on a literal pipe, escaped because split takes a regex.
                    // "g1|Sales" gives group id "g1" and name "Sales". Replies with fewer than two
                    // parts are ignored.
                    String[] tempArray = entity.data.split("\\|");
                    if (tempArray != null && tempArray.length >= 2) {
                        String groupid = tempArray[0];
                        chatGroupid=groupid;
                        String newGroupName = tempArray[1];

                        ChatGroupDALEx dalEx = new ChatGroupDALEx();
                        dalEx.setChatgroupid(groupid);
                        // The second part of the reply is stored as the pinyin name, while the
                        // display name is the groupname that was sent.
                        dalEx.setPinyinname(newGroupName);
                        dalEx.setRecstatus(1);
                        dalEx.setGrouptype(grouptype);
                        dalEx.setChatgroupname(groupname);
                        if(grouptype!=3){
                            // Parses the last account string as an Integer; a non-numeric value
                            // throws NumberFormatException.
                            dalEx.setReccreator(Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount()));
                            dalEx.saveOrUpdate();
                            List<ChatGroupMemberDALEx>list=new ArrayList<ChatGroupMemberDALEx>();
                            for (int memberid : memberids) {
                                // Member ids with no local contact are skipped, so the saved
                                // member list can be shorter than memberids.
                                ContactDALExNew findEntity = (ContactDALExNew) ContactDALExNew.get().findById(memberid + "");
                                if (findEntity != null) {
                                    ChatGroupMemberDALEx member = new ChatGroupMemberDALEx();
                                    // The member id is the group id string followed by the user
                                    // id: "g1" and 7 give "g17".
                                    member.setMemberid(chatGroupid + findEntity.getUserid());
                                    member.setUserid(findEntity.getUserid());
                                    member.setMemberstatus(1);
                                    member.setChatgroupid(chatGroupid);
                                    // The creating account is marked admin (1); every other member
                                    // gets 0.
                                    if(findEntity.getUserid()==Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount())){
                                        member.setIsadmin(1);
                                    }else{
                                        member.setIsadmin(0);
                                    }
                                    list.add(member);
                                }
                            }
                            ChatGroupMemberDALEx.get().saveOrUpdate(list);
                        }else{
                            dalEx.setEntityid(entityid);
                            dalEx.setBusinessid(businessid);
                            dalEx.saveOrUpdate();
                        }

                    }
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
        String groupname = (String) params[0];
        int grouptype = (int) params[1];
        String entityid = (String) params[2];
        String businessid = (String) params[3];
        // memberids must arrive as an int[] in the fifth position, matching the varargs array that
        // request passes.
        int[] memberids = (int[]) params[4];
        JSONArray array = new JSONArray();
        for (int userid : memberids) {
            array.put(userid);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("groupname", groupname);
            object.put("grouptype", grouptype);
            object.put("entityid",entityid);
            object.put("businessid",businessid);
            object.put("memberids", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/chat/addgroup";
    }
}
