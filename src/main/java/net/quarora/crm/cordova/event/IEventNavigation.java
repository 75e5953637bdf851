package net.quarora.crm.cordova.event;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IEventNavigation extends IEvent {
    /**
     * The values of the given keys, from the params of the previous page or (shared) from the
     * shared params.
     */
    JSONObject getParams(JSONArray keys, boolean shared);

    void loadPage(String pagePath);

    void loadPage(Intent intent);
}
