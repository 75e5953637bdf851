/*
 * Changes the target of an existing record link, with createArgs sending ConnectId, the new
 * EntityIdTo and the new RecIdTo, taken as three strings in that order. Unlike the add and delete
 * entities, request returns requestJson's result directly without passing it through
 * handleResponse.
 */
package net.quarora.crm.data.entity.connection;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  业务关联人员修改
 */
public class ConnectionEditEntity extends BaseResponseEntity
{
    @Override
    protected String createArgs(Object... args)
    {
        // Fewer than three arguments throws ArrayIndexOutOfBoundsException.
        String connectId = (String) args[0];
        String entityIdTo = (String) args[1];
        String recIdTo = (String) args[2];
        JSONObject object = new JSONObject();
        try
        {
            object.put("ConnectId", connectId);
            object.put("EntityIdTo", entityIdTo);
            object.put("RecIdTo", recIdTo);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return object.toString();
    }

    public String request(Object... args)
    {
        return super.requestJson(args);
    }

    @Override
    protected String makeUrl()
    {
        return "http://crm.example:701/api/dynamicentity/editconnect";
    }
}
