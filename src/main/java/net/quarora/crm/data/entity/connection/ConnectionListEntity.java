/*
 * Asks for the links of one record, named by an entity id string and a record id string, and
 * returns requestJson's raw result without handleResponse.
 */
package net.quarora.crm.data.entity.connection;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.Connection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取相关联的业务人员列表
 */
public class ConnectionListEntity extends BaseResponseEntity
{
    /**
     * Not assigned in this class; it is typed to hold Connection models from a response.
     */
    public List<Connection> data;

    @Override
    protected String createArgs(Object... args)
    {
        // Expects the entity id first and the record id second.
        String entityId = (String) args[0];
        String recId = (String) args[1];
        JSONObject object = new JSONObject();
        try
        {
            object.put("EntityId", entityId);
            object.put("RecId", recId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return object.toString();
    }

    public String request(Object... args)
    {
        return requestJson(args);
    }

    @Override
    protected String makeUrl()
    {
        return "http://crm.example:701/api/dynamicentity/connectlist";
    }
}
