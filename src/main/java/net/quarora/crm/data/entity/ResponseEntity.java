/*
 * Base for replies whose error_code is a string, where a null or empty code means success.
 * requestString sends the request with the stored session and account values. handleResponse and
 * handleSubmitResponse parse the reply with Gson and route it either to the listener or to
 * SystemLogicHelper. Both handlers catch every exception, including ones thrown from listener
 * callbacks, and report it as onTimeout with a null return.
 */
package net.quarora.crm.data.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.http.HttpUtilCore;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.SystemLogicHelper;

public class ResponseEntity<T extends ResponseEntity> {
    /**
     * Reply shape used only by handleSubmitResponse; response_params carries a failure message
     * even when error_code is empty.
     */
    private class SubmitResponseEntity extends ResponseEntity {
        public String response_params;
    }

    public interface OnResponseListener<T extends ResponseEntity<T>> {
        void onSuccess(String msg, T entity);
        void onError(String errectcode, String msg);
        void onTimeout();
    }

    public String error_code;
    public String request_id;
    public String error_msg;

    protected HttpUtilCore.Method method = HttpUtilCore.Method.Post;
    protected net.quarora.crm.data.entity.ResponseEntity.OnResponseListener onResponseListener;

    public void onSuccess(T entity) throws Exception{}
    protected void onError(T entity) throws Exception{}
    protected String createArgs(Object[] arg){
        return "";
    }

    protected String makeUrl(){
        return "";
    }

    /**
     * 错误信息
     */
    public String getErrorMessage() {
        // Example: code "900" and message "x" give "900_x"; a null field appears as the text null.
        return error_code + "_" + error_msg;
    }

    protected String requestString(Object[] args) throws Exception {
        String url = makeUrl();
        String token = CrmAppContext.getInstance().getLastAccount();
        String lastSesion = CrmAppContext.getInstance().getLastSession();
        // The account value goes in the token position. A GET sends the bare URL without
        // createArgs, so only a POST carries arguments.
        return method == HttpUtilCore.Method.Get ? HttpUtil.getToService(url, lastSesion, token) : HttpUtil.postToService(url, createArgs(args), lastSesion, token);
    }

    public void setOnResponseListener(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    /**
     * A non-empty response_params with an empty error_code counts as a failure: onError receives
     * an empty code and the method returns the params text.
     */
    public String handleSubmitResponse(String response, OnResponseListener listener) {
        try {
            if (response != null && !response.equals("")) {
                SubmitResponseEntity rs = new Gson().fromJson(response, SubmitResponseEntity.class);
                if(rs.error_code == null || rs.error_code.equals("")){
                    if(TextUtils.isEmpty(rs.response_params)) {
                        if(listener != null)
                            listener.onSuccess(response, rs);
                        return BaseResponseEntity.TAG_SUCCESS;
                    }else{
                        if(listener != null)
                            listener.onError("", rs.response_params);
                        return rs.response_params;
                    }
                }else if(rs.error_code.equals("-25003")){
                    new SystemLogicHelper().runConfigChange();
                    return "";
                }else{
                    if(listener != null)
                        listener.onError(rs.error_code, rs.error_msg);
                    return rs.error_msg;
                }
            } else{
                if(listener != null)
                    listener.onTimeout();
                // null, not an empty string, marks a missing reply, so callers can tell it apart
                // from the empty string returned when SystemLogicHelper handled the reply.
                return null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            if(listener != null)
                listener.onTimeout();
            return null;
        }
    }

    public String handleResponse(String response, OnResponseListener listener) {
        try {
            if (response != null && !response.equals("")) {
                // Parses into getClass(), so subclass fields are filled and the listener gets that
                // instance.
                ResponseEntity rs = new Gson().fromJson(response, this.getClass());
                if(rs.error_code == null || rs.error_code.equals("")){
                    if(listener != null)
                        listener.onSuccess(response, rs);
                    return BaseResponseEntity.TAG_SUCCESS;
                }else if(rs.error_code.equals("-25001")){
                    return BaseResponseEntity.TAG_SUCCESS;
                }
                else if(rs.error_code.equals("-25003")){
                    new SystemLogicHelper().runConfigChange();
                    return "";
                }
                else if(rs.error_code.equals("900")) {
                    new SystemLogicHelper().runAlertError(rs.error_msg);
                    return "";
                }
                else {
                    if(listener != null)
                        listener.onError(rs.error_code, rs.error_msg);
                    return rs.error_msg;
                }
            } else{
                if(listener != null)
                    listener.onTimeout();
                return null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            if(listener != null)
                listener.onTimeout();
            return null;
        }
    }
}
