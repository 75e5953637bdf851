/*
 * Sets a user's photo. request sends the given url as UserIcon, and on success it stores the same
 * url in the local user record and, when present, in the matching contact record. Both records are
 * looked up by the id in the response's data.
 */
package net.quarora.crm.data.entity.contact;

import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户头像
 */
public class UpdateUserPhotoEntity extends BaseResponseEntity
{
    /**
     * Read in onSuccess as the id for both record lookups.
     */
    private String data;

    /**
     * url is final because the anonymous listener captures it.
     */
    public String request(final String url)
    {
        return handleResponse(requestJson(url), new OnResponseListener<UpdateUserPhotoEntity>()
        {
            @Override
            public void onTimeout()
            {

            }

            @Override
            public void onError(int errorCode, String message)
            {

            }

            @Override
            public void onSuccess(String message, UpdateUserPhotoEntity entity)
            {
                // A user record for this id must exist, or setUsericon throws
                // NullPointerException; a missing contact record is simply skipped.
                UserDalex uder = UserDalex.get().findById(entity.data);
                uder.setUsericon(url);
                uder.saveOrUpdate();
                ContactDALExNew cdalen = (ContactDALExNew) ContactDALExNew.get().findById(entity.data);
                if (cdalen != null)
                {
                    cdalen.setUsericon(url);
                    cdalen.saveOrUpdate();
                }
            }
        });

    }

    @Override
    protected String createArgs(Object[] args)
    {
        String userIcon = (String) args[0];
        JSONObject object = new JSONObject();
        try
        {
            object.put("UserIcon", userIcon);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return object.toString();
    }

    @Override
    protected String makeUrl()
    {
        return "http://crm.example:701/api/account/modifyphoto";
    }
}
