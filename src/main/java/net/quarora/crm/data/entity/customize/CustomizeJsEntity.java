/*
 * Issues a request whose URL, method and body are chosen at call time, and keeps the raw reply in
 * jsonResult. request fills mUrl, the inherited method field and mArgs before it calls
 * requestJson. createArgs and makeUrl only return those fields, so the order of those assignments
 * matters.
 */
package net.quarora.crm.data.entity.customize;

import java.util.regex.Pattern;

import net.quarora.crm.corelib.http.HttpUtilCore;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.util.UKEngineUtil.UKJSUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeJsEntity extends BaseResponseEntity {

    private String mUrl = "";

    private String mArgs = "";

    private String jsonResult = "";

    /**
     * Matches an optional scheme followed by :// and a dotted host name; lookingAt only tests the
     * start of the string.
     */
    private Pattern pattern = Pattern.compile("(http|ftp|https)?://([\\w-]+\\.)+[\\w-]+?");

    @Override
    protected String createArgs(Object... args) {
        return this.mArgs;
    }

    @Override
    protected String makeUrl() {
        return this.mUrl;
    }
    
    public String getJsonResult() {
        return this.jsonResult;
    }

    public String request(String url, String method, Object array_keys, Object array_values) {
        // relative paths are resolved against the default server
        if(pattern.matcher(url).lookingAt()) this.mUrl = url;
        else if(url.startsWith("/")) this.mUrl = "http://backend.example:701"+url;
        else this.mUrl = "http://backend.example:701/"+url;
        // The method must be set before jsonAdjust runs, because jsonAdjust reads it to decide
        // whether a body is sent. The comparison ignores case, and every value other than POST
        // becomes Get.
        if(method.toUpperCase().equals("POST")) this.method = HttpUtilCore.Method.Post;
        else this.method = HttpUtilCore.Method.Get;
        this.mArgs = jsonAdjust(array_keys.toString());
        // jsonResult first takes the raw reply, so it holds something even when onSuccess does not
        // run; onSuccess then overwrites it with the response passed to it.
        String json = jsonResult = requestJson();
        return handleResponse(json, new OnResponseListener() {
            @Override
            public void onSuccess(String response, BaseResponseEntity entity) {
                jsonResult = response;
            }

            @Override
            public void onError(int error, String status) {


            }

            @Override
            public void onTimeout() {


            }
        });
    }
    
    private String jsonAdjust(String jsonString) {
        // GET requests send an empty body. For POST the keys object is parsed and passed through
        // argsDouble2IntegerAdjust; if the text is not valid JSON, it is sent as is.
        if(this.method == HttpUtilCore.Method.Post) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                return ((JSONObject) UKJSUtils.argsDouble2IntegerAdjust(jsonObject)).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonString;
        } else {
            return "";
        }
    }
}
