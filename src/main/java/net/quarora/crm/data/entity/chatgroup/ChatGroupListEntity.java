/*
 * Fetches the chat group list for a group type, entity id and business id, and stores it locally.
 * For types other than 3, the request carries the stored ChatGroupSync version, and the first
 * returned group's recversion is saved back as that version, so the next call sends that value.
 * Type 3 always sends version 0 and saves no version.
 */
package net.quarora.crm.data.entity.chatgroup;

import java.util.List;

import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.basedata.VersionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupListEntity extends BaseResponseEntity {
    private List<ChatGroupDALEx> data;
    /**
     * Holds the type from the latest request call. createArgs reads this field instead of its own
     * grouptype argument, so it must be set before the request is built.
     */
    private int gtype;

    public String request(final int grouptype, String entityid, String businessid) {
        gtype = grouptype;
        return handleResponseWithOutCheckVersion(requestJson(grouptype, entityid, businessid), new BaseResponseEntity.OnResponseListener<ChatGroupListEntity>() {
            @Override
            public void onSuccess(String url, ChatGroupListEntity entity) {
                if (entity.data != null && entity.data.size() > 0) {

                    ChatGroupDALEx.get().saveOrUpdateGroupList(entity.data);
                    if (gtype != 3) {
                        VersionDALEx versionDALEx = new VersionDALEx();
                        versionDALEx.setSynckey(VersionDALEx.ChatGroupSync);
                        // The version is taken from the first group in the list: groups with
                        // recversion 12 and then 9 save 12.
                        versionDALEx.setRecversion(entity.data.get(0).getRecversion());
                        // The sync key is also used as the version id, so every sync writes its
                        // version record under the same id.
                        versionDALEx.setVersionid(VersionDALEx.ChatGroupSync);
                        versionDALEx.setVersionname("群组配置");
                        versionDALEx.saveOrUpdate();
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
        int grouptype = (int) params[0];
        String entityid = (String) params[1];
        String businessid = (String) params[2];
        int recversion = 0;
        if (gtype != 3) {
            VersionDALEx versionDALEx = VersionDALEx.get().queryBySynckey(VersionDALEx.ChatGroupSync);
            if (versionDALEx != null) {
                recversion = versionDALEx.getRecversion();
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("grouptype", grouptype);
            object.put("entityid", entityid);
            object.put("businessid", businessid);
            object.put("recversion", recversion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/chat/grouplist";
    }
}
