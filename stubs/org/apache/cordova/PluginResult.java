// Stands in for org.apache.cordova.PluginResult of Apache Cordova Android 3.x (a status and message sent back to the page).
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unlike Cordova's class, this stub keeps no message type and has no number, boolean or byte
 * constructors. A null JSON message gives "null" here instead of throwing.
 */
public class PluginResult {
    private final Status status;
    /** The message as a JavaScript expression. */
    private final String encodedMessage;
    private boolean keepCallback = false;

    public enum Status {
        NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
    }

    public static final String[] StatusMessages = new String[]{
            "No result", "OK", "Class not found", "Illegal access", "Instantiation error",
            "Malformed url", "IO error", "Invalid action", "JSON error", "Error"
    };

    public PluginResult(Status status) {
        this(status, StatusMessages[status.ordinal()]);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.encodedMessage = String.valueOf(message);
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status;
        this.encodedMessage = String.valueOf(message);
    }

    public void setKeepCallback(boolean b) {
        this.keepCallback = b;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public int getStatus() {
        return status.ordinal();
    }

    public String getMessage() {
        return encodedMessage;
    }
}
