/*
 * Removes one record link by its connection id. request forwards its arguments to requestJson and
 * hands the result to handleResponse, while createArgs puts the single string argument under
 * ConnectId.
 */
package net.quarora.crm.data.entity.connection;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务关联人员的删除
 */
public class ConnectionDeleteEntity extends BaseResponseEntity{
    @Override
    protected String createArgs(Object... args)
    {
        // Only the first argument is read, so extra arguments are ignored and a missing one throws
        // ArrayIndexOutOfBoundsException.
        String connectId = (String)args[0];
        JSONObject object = new JSONObject();
        try
        {
            object.put("ConnectId", connectId);
        }
        catch (JSONException e)
        {
            // A failed put is only printed, so the returned body may lack ConnectId.
            e.printStackTrace();
        }

        return object.toString();
    }

    public String request(Object... args)
    {
        return handleResponse(requestJson(args), new OnResponseListener<ConnectionDeleteEntity>()
        {
            @Override
            public void onSuccess(String message, ConnectionDeleteEntity entity)
            {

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
    protected String makeUrl() {
        return "http://crm.example:701/api/dynamicentity/deleteconnect";
    }
}
