package net.quarora.crm.callmeeting;

import com.google.gson.Gson;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

/**
 * A call of the conference-call service. The reply is the usual envelope {error_code, error_msg,
 * data}; on success the data object is read into a new entity of the same class, handed to the
 * listener.
 */
public abstract class BaseCallMeetingEntity {

    public interface OnResponseListener<T extends BaseCallMeetingEntity> {
        void onSuccess(String message, T data);

        void onError(String message);

        void onTimeout();
    }

    protected abstract String makeUrl();

    protected abstract String createArgs(Object... args);

    /**
     * The raw reply, or null when the server could not be reached.
     */
    protected String requestJson(Object... args) {
        try {
            return HttpUtil.postToService(makeUrl(), createArgs(args), CrmAppContext.getInstance().getLastToken());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public void handleResponse(String response, OnResponseListener listener) {
        if (response == null || response.length() == 0) {
            listener.onTimeout();
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            String message = json.optString("error_msg");
            if (json.optInt("error_code", 1) != 0) {
                listener.onError(message);
                return;
            }
            JSONObject data = json.optJSONObject("data");
            listener.onSuccess(message, new Gson().fromJson(data == null ? "{}" : data.toString(), getClass()));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
        }
    }
}
