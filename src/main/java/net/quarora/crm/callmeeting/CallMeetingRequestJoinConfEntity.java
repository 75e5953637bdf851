/*
 * Sends one invite request with a conference id and a number string; the inherited handleResponse
 * parses the reply.
 */
package net.quarora.crm.callmeeting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invites phone numbers ('#'-joined) into a conference: the service calls each of them.
 */
public class CallMeetingRequestJoinConfEntity extends BaseCallMeetingEntity {

    /**
     * The two values travel as varargs, so createArgs reads confid at index 0 and number at index
     * 1; the order here must match.
     */
    public String request(String confid, String number) {
        return requestJson(confid, number);
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/callmeeting/requestjoinconf";
    }

    @Override
    protected String createArgs(Object... args) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("confid", args[0]);
            obj.put("number", args[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
