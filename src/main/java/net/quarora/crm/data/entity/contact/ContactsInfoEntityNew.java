/*
 * Downloads contact changes and stores them locally. createArgs looks up the stored version record
 * for VersionDALEx.UserSync and sends its recversion as RecVersion, or 0 when none exists. request
 * passes the result to handleResponseWithOutCheckVersion, and on success the listener saves the
 * returned contacts and then the returned version records through their DAL singletons.
 */
package net.quarora.crm.data.entity.contact;

import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.basedata.VersionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取通讯录信息
 */
public class ContactsInfoEntityNew extends BaseResponseEntity
{
    public TempData data;

    public String request()
    {
        return handleResponseWithOutCheckVersion(requestJson(), new OnResponseListener<ContactsInfoEntityNew>()
        {
            @Override
            public void onSuccess(String message, ContactsInfoEntityNew responseEntity)
            {
                if (responseEntity.data != null && responseEntity.data.pagedata != null && responseEntity.data.pagedata.length > 0)
                {
                    ContactDALExNew responseContact = ContactDALExNew.get();
                    responseContact.saveOrUpdate(responseEntity.data.pagedata);
                    // Version records are saved only inside the non-empty contact branch, so a
                    // response with no contacts leaves the stored versions untouched.
                    if (responseEntity.data != null && responseEntity.data.version != null && responseEntity.data.version.length > 0)
                    {
                        VersionDALEx.get().saveOrUpdate(responseEntity.data.version);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message)
            {

            }

            @Override
            public void onTimeout()
            {

            }
        });
    }

    @Override
    protected String createArgs(Object... args)
    {
        VersionDALEx entity = VersionDALEx.get().queryBySynckey(VersionDALEx.UserSync);
        // For example, with no stored UserSync record RecVersion is 0, and with a record whose
        // recversion is 5 it is 5.
        int recVersion = (entity == null) ? 0 : entity.getRecversion();
        JSONObject object = new JSONObject();
        try
        {
            object.put("RecVersion", recVersion);
            object.put("SearchName", "");
            object.put("PageIndex", 1);
            object.put("PageSize", -1);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/basicdata/usercontact";
    }

    public class TempData
    {
        /**
         * Filled from the response; either array may be null or empty, which onSuccess checks
         * before saving.
         */
        public ContactDALExNew[] pagedata;
        public VersionDALEx[] version;
    }
}
