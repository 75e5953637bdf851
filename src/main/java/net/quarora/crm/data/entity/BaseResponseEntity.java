/*
 * Base for server calls whose replies carry an integer error_code. A subclass supplies the URL and
 * the argument string; requestJson sends the request with the current token and returns the raw
 * reply text. One of the handleResponse variants then turns that text back into an instance of the
 * subclass and dispatches on error_code. Success reaches the listener's onSuccess, session and
 * expiry codes go to SystemLogicHelper without a listener call, and other codes, unparsable
 * replies and empty replies go to onError or onTimeout. Each handler also returns a string:
 * TAG_SUCCESS, an empty string when the app took over, or a message.
 */
package net.quarora.crm.data.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.logger.Logger;

import java.util.Map;
import java.util.Objects;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.http.HttpUtilCore;
import net.quarora.crm.exception.WebServiceException;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponseEntity {
    /**
     * Returned by the handlers on success; it is distinct from Code_Sucess, which is the value
     * error_code must hold.
     */
    public static final String TAG_SUCCESS = "200";
    public static int Code_Fail = 1;
    public static int Code_OutOfDate = -25012;
    public static int Code_Session = -25013;
    public static int Code_Sucess = 0;

    public interface OnResponseListener<T extends BaseResponseEntity> {
        void onSuccess(String msg, T entity);
        void onError(int errectcode, String msg);
        void onTimeout();
    }

    public interface OnResponseCheckVersionListener<T extends BaseResponseEntity> {
        String onSuccess(String msg, T entity);
        void onError(int errectcode, String msg);
        void onTimeout();
    }

    /**
     * Starts at Code_Fail rather than Code_Sucess (0), so the field's initial value does not count
     * as success.
     */
    public int error_code = Code_Fail;
    public String error_msg;
    /**
     * Module sync versions sent with a successful reply; only handleResponse and
     * handleResponseWithCheckVersion pass them to checkIncrementData.
     */
    public Map<String, Integer> versions;

    /**
     * Subclasses set this to Get to send the arguments in the URL instead of a POST body.
     */
    protected HttpUtilCore.Method method = HttpUtilCore.Method.Post;

    /**
     * Called again when requestJson logs a failure, so it runs more than once for a failed
     * request.
     */
    protected abstract String createArgs(Object... arg);

    protected abstract String makeUrl();

    /**
     * Never throws. A WebServiceException becomes a synthetic reply
     * {"error_code":1,"error_msg":<message>,"data":""}, which the handlers report through onError
     * with that message. Any other exception leaves result null, which the handlers treat as a
     * timeout.
     */
    public String requestJson(Object... arg) {
        String result = null;
        try {
            result = requestHttp(arg);
        } catch (WebServiceException ex) {
            ex.printStackTrace();
            Logger.e(ex, " entityName = :%s \n url = %s \n args = %s \n error = %s", getClass().getSimpleName(), makeUrl(), createArgs(arg), ex.getMessage());

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("error_code", Code_Fail);
                jsonObject.put("error_msg", ex.getMessage());
                jsonObject.put("data","");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = jsonObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(ex, " entityName = :%s \n url = %s \n args = %s \n error = %s", getClass().getSimpleName(), makeUrl(), createArgs(arg), ex.getMessage());
        }
        return result;
    }

    private String requestHttp(Object... args) throws Exception {
        String url = makeUrl();
        String token = CrmAppContext.getInstance().getLastToken();
        // A GET appends createArgs directly to the URL, so for GET the subclass's args must
        // already form the query part; a POST sends them as the body.
        return method == HttpUtilCore.Method.Get ? HttpUtil.getToService(url+createArgs(args), token) : HttpUtil.postToService(url, createArgs(args), token);
    }

    /**
     * Decodes with Gson into getClass(), so the listener receives an instance of the concrete
     * subclass. Example: {"error_code":-25013,"error_msg":""} triggers runReLogin and returns an
     * empty string with no listener call, while {"error_code":5,"error_msg":"x"} calls onError(5,
     * "x") and returns "x".
     */
    public String handleResponse(String response, OnResponseListener listener) {
        if (response != null && !response.equals("")) {
            BaseResponseEntity rs = null;
            try {
                rs = new Gson().fromJson(response, this.getClass());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                String msg = null;
                //json解析异常放回错误码
                try {
                    // Fallback when the reply does not fit the subclass. Only error_code 1 reaches
                    // the listener, and the message is taken from error_msg, or from data when empty.
                    // handleResponseWithCheckVersion reads only error_msg here.
                    JSONObject jsonObject = new JSONObject(response);
                    int error_code = jsonObject.getInt("error_code");
                    if (error_code == Code_Fail) {
                        msg = jsonObject.optString("error_msg");
                        if (TextUtils.isEmpty(msg))
                            msg = jsonObject.getString("data");
                        if (listener != null)
                            listener.onError(error_code, msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = "解析JSON失败！";
                }
                return msg;
            }

            // The incremental version check starts before the listener's onSuccess runs.
            if (rs.error_code == Code_Sucess) { // 成功
                if (rs.versions != null) {
                    SystemLogicHelper.getInstance().checkIncrementData(rs.versions);
                }
                if (listener != null) {
                    listener.onSuccess(response, rs);
                }
                return TAG_SUCCESS;
            } else if (rs.error_code == Code_Session) { // 令牌错误
                // An empty message selects the default re-login flow; otherwise the server's text
                // is passed on.
                if (TextUtils.isEmpty(rs.error_msg)) {
                    new SystemLogicHelper().runReLogin();
                } else {
                    new SystemLogicHelper().runReLoginBase(rs.error_msg);
                }
                return "";
            } else if (rs.error_code == Code_OutOfDate) { // 过期
                new SystemLogicHelper().runOutOfDate();
                return "";
            } else { // 其它错误标记
                if (listener != null)
                    listener.onError(rs.error_code, rs.error_msg);
                return rs.error_msg;
            }

        } else { // 网络超时 无响应等等
            // Covers both null, which requestJson returns for failures other than
            // WebServiceException, and an empty reply.
            if (listener != null)
                listener.onTimeout();
            return CrmAppContext.getContext().getString(R.string.alert_failedconnectserver);
        }
    }

    // 不检查版本号
    public String handleResponseWithOutCheckVersion(String response, OnResponseListener listener) {
        // Same dispatch as handleResponse, except that versions is never passed to
        // checkIncrementData.
        if (response != null && !response.equals("")) {
            BaseResponseEntity rs = null;
            try {
                rs = new Gson().fromJson(response, this.getClass());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                String msg = null;
                //json解析异常放回错误码
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int error_code = jsonObject.getInt("error_code");
                    if (error_code == Code_Fail) {
                        // Reads only data here; if data is missing, getString throws, the listener
                        // is not called, and the generic parse-failure text is returned.
                        msg = jsonObject.getString("data");
                        if (listener != null)
                            listener.onError(error_code, msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = "解析JSON失败！";
                }
                return msg;
            }

            if (rs.error_code == Code_Sucess) { // 成功
                if (listener != null) {
                    listener.onSuccess(response, rs);
                }
                return TAG_SUCCESS;
            } else if (rs.error_code == Code_Session) { // 令牌错误
                if (TextUtils.isEmpty(rs.error_msg)) {
                    new SystemLogicHelper().runReLogin();
                } else {
                    new SystemLogicHelper().runReLoginBase(rs.error_msg);
                }
                return "";
            } else if (rs.error_code == Code_OutOfDate) { // 过期
                new SystemLogicHelper().runOutOfDate();
                return "";
            } else { // 其它错误标记
                if (listener != null)
                    listener.onError(rs.error_code, rs.error_msg);
                return rs.error_msg;
            }

        } else { // 网络超时 无响应等等
            if (listener != null)
                listener.onTimeout();
            return CrmAppContext.getContext().getString(R.string.alert_failedconnectserver);
        }
    }
    // 处理有返回值的相应，即检查过版本号(成功可以返回自己定义的字符串内容)
    public String handleResponseWithCheckVersion(String response, OnResponseCheckVersionListener listener) {
        // On success this returns whatever the listener's onSuccess returns, which may be null or
        // any text; TAG_SUCCESS is returned only when there is no listener.
        if (response != null && !response.equals("")) {
            BaseResponseEntity rs = null;
            try {
                rs = new Gson().fromJson(response, this.getClass());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                String msg = null;
                //json解析异常放回错误码
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int error_code = jsonObject.getInt("error_code");
                    if (error_code == Code_Fail) {
                        // getString throws when error_msg is absent, so such a reply skips onError
                        // and yields the generic parse-failure text.
                        msg = jsonObject.getString("error_msg");
                        if (listener != null)
                            listener.onError(error_code, msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = "解析JSON失败！";
                }
                return msg;
            }

            if (rs.error_code == Code_Sucess) { // 成功
                if (rs.versions != null) {
                    SystemLogicHelper.getInstance().checkIncrementData(rs.versions);
                }
                if (listener != null) {
                    return listener.onSuccess(response, rs);
                }
                return TAG_SUCCESS;
            } else if (rs.error_code == Code_Session) { // 令牌错误
                if (TextUtils.isEmpty(rs.error_msg)) {
                    new SystemLogicHelper().runReLogin();
                } else {
                    new SystemLogicHelper().runReLoginBase(rs.error_msg);
                }
                return "";
            } else if (rs.error_code == Code_OutOfDate) { // 过期
                new SystemLogicHelper().runOutOfDate();
                return "";
            } else { // 其它错误标记
                if (listener != null)
                    listener.onError(rs.error_code, rs.error_msg);
                return rs.error_msg;
            }

        } else { // 网络超时 无响应等等
            if (listener != null)
                listener.onTimeout();
            // requireNonNull throws NullPointerException when no application context is available,
            // instead of going on with null.
            return Objects.requireNonNull(CrmAppContext.getContext()).getString(R.string.alert_failedconnectserver);
        }
    }


}
