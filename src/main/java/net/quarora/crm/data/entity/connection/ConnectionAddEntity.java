/*
 * Links two records, each given by an entity id and a record id, together with a remark. request
 * forwards its arguments to the inherited requestJson and passes the raw result to handleResponse.
 * createArgs builds the JSON body from five strings in the order shown.
 */
package net.quarora.crm.data.entity.connection;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务关联人员的添加
 */
public class ConnectionAddEntity extends BaseResponseEntity
{
    @Override
    protected String createArgs(Object... args)
    {
        // Arguments are read by position, so fewer than five throws ArrayIndexOutOfBoundsException
        // and a non-String value throws ClassCastException.
        String entityIdUp = (String) args[0];
        String entityIdTo = (String) args[1];
        String recIdUp = (String) args[2];
        String recIdTo = (String) args[3];
        String remark = (String) args[4];
        JSONObject object = new JSONObject();
        try
        {
            object.put("EntityIdUp", entityIdUp);
            object.put("EntityIdTo", entityIdTo);
            object.put("RecIdUp", recIdUp);
            object.put("RecIdTo", recIdTo);
            object.put("Remark", remark);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return object.toString();
    }

    public String request(Object... args)
    {
        // The callbacks take no action, so the caller gets only the string that handleResponse
        // returns.
        return handleResponse(requestJson(args), new OnResponseListener<ConnectionAddEntity>()
        {
            @Override
            public void onSuccess(String message, ConnectionAddEntity entity)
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
    protected String makeUrl()
    {
        return "http://crm.example:701/api/dynamicentity/addconnect";
    }
}
