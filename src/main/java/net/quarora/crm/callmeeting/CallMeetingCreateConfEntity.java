/*
 * Asks for a new conference with an empty JSON body; after handleResponse, confid is set on the
 * fresh instance given to onSuccess, not on this object.
 */
package net.quarora.crm.callmeeting;

/**
 * Creates a conference call; data {confid}.
 */
public class CallMeetingCreateConfEntity extends BaseCallMeetingEntity {
    public String confid;

    public String request() {
        return requestJson();
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/callmeeting/createconf";
    }

    @Override
    protected String createArgs(Object... args) {
        return "{}";
    }
}
