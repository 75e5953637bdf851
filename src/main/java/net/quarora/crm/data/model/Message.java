/*
 * Carries one message between named handlers: the target handler name, callback and response ids,
 * request and response data tables, a status string, a keep-response flag and an untyped what
 * value. All state is set through plain setters with no checks.
 */
package net.quarora.crm.data.model;

import java.util.Hashtable;

/**
 * 消息对象
 */

public class Message {

    private String handlerName;//名称
    private String callbackId;
    private String responseId;
    private boolean keepResponse;
    /**
     * Raw Hashtable, so keys and values are untyped, and as with any Hashtable, put rejects null
     * keys or values.
     */
    private Hashtable data;
    private Hashtable responseData;
    private String status;

    private Object what;
    public Object getWhat() {
        return what;
    }
    public void setWhat(Object what) {
        this.what = what;
    }
    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public Hashtable getResponseData() {
        return responseData;
    }
    public void setResponseData(Hashtable responseData) {
        this.responseData = responseData;
    }
    public String getResponseId() {
        return responseId;
    }
    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }
    public Hashtable getData() {
        return data;
    }
    public void setData(Hashtable data) {
        this.data = data;
    }
    public String getCallbackId() {
        return callbackId;
    }
    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }
    public String getHandlerName() {
        return handlerName;
    }
    @Override
    public String toString() {
        // Prints only data, handlerName and callbackId; the response fields, status and what are
        // left out.
        return "Message [data=" + data + ", handlerName=" + handlerName
                + ", callbackId=" + callbackId + "]";
    }
    public boolean isKeepResponse() {
        return keepResponse;
    }
    public void setKeepResponse(boolean keepResponse) {
        this.keepResponse = keepResponse;
    }
}
