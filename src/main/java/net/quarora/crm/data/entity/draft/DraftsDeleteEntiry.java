/*
 * Deletes drafts by id. request turns the ids into JSON, posts them with the last account and
 * session, then passes the reply to handleResponse with this object as the listener. The failure
 * callbacks record an error code or "timeout" in response_params. request then replaces the result
 * with the success tag when response_params is still empty.
 */
package net.quarora.crm.data.entity.draft;

import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class DraftsDeleteEntiry extends ResponseEntity implements ResponseEntity.OnResponseListener{
    
    /**
     * Reset to null before each handleResponse call; afterwards it holds the error code text or
     * "timeout" if a failure callback ran.
     */
    private String response_params;
    
    public String request(List<String> ids) {
        String result = null;
        String url = "http://crm.example:701/api/draft/delete";
        String args = createArgs(ids);
        String xwp = "";
        try {
            String xwa = CrmAppContext.getInstance().getLastAccount();
            result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(CrmAppContext.getInstance().getLastSession()), xwa, xwp);
            // Cleared so that an error left over from an earlier call on this instance does not
            // make a later, successful call look failed.
            response_params = null;
            handleResponse(result, this);
            if(TextUtils.isEmpty(response_params)){
                //如果数据为空
                result = BaseResponseEntity.TAG_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the body from the id list; for example, ids ["a","b"] become
     * {"xwdraftids":["a","b"]}.
     */
    private String createArgs(List<String> ids) {
        JSONObject jo = new JSONObject();
        try{
            jo.put("xwdraftids", new JSONArray(ids));
        } catch(JSONException e){
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    public void onSuccess(String response, ResponseEntity entity) {
    }

    @Override
    public void onError(String errNo, String errMsg) {
        // A null errNo becomes the text "null", which is not empty, so request then returns the
        // raw result instead of the success tag.
        response_params = String.valueOf(errNo);
    }

    @Override
    public void onTimeout() {
        // Any non-empty value here keeps request from swapping in the success tag.
        response_params = "timeout";
    }
}
