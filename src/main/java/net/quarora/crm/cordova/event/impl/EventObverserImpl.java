/*
 * Connects Cordova pages through broadcast Intents. A page registers observers, each an action
 * name paired with a JavaScript function. A notification posted under that name is delivered to
 * each matching function, with its params as a JSON object. One receiver listens for all
 * registered actions through a single IntentFilter that grows with each addObservers call, and
 * notifications travel inside the Intent under OBSERVER_NOTIFICATION.
 */
package net.quarora.crm.cordova.event.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.cordova.event.IEventObverser;
import net.quarora.crm.cordova.model.ObserverModel;
import net.quarora.crm.cordova.model.ObserverNoticationModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class EventObverserImpl implements IEventObverser {
    public static final String OBSERVER_NOTIFICATION = "observer_notification";

    CrmCordovaInterface cordova;
    private List<ObserverModel> observers = new ArrayList<>();
    private IntentFilter intentFiler = new IntentFilter();

    public EventObverserImpl(CrmCordovaInterface cordova) {
        this.cordova = cordova;
    }

    @Override
    public void addObservers(List<ObserverModel> observers) {
        // Observers accumulate; adding the same one twice makes its function run twice per
        // notification.
        this.observers.addAll(observers);
        for (ObserverModel om : observers){
            intentFiler.addAction(om.getObserver());
        }
        // The receiver is registered again with the updated filter so newly added actions are
        // heard.
        cordova.getActivity().unregisterReceiver(receiver);
        cordova.getActivity().registerReceiver(receiver,intentFiler);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without the model are ignored.
            ObserverNoticationModel model = (ObserverNoticationModel) intent.getSerializableExtra(OBSERVER_NOTIFICATION);
            if (model != null){
                onObserverNotifity(model);
            }
        }
    };

    public void onObserverNotifity(ObserverNoticationModel model){
        for (ObserverModel om : observers){
            // Each observer whose action matches gets a call; for example, jsfun "onSaved" with
            // params {"id":1} sends onSaved({"id":1}).
            if (om.getObserver().equals(model.getObserver())){
                String params = model.getParams();
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    cordova.sendJavaScript(om.getJsfun() + "(" + jsonObject + ")");
                } catch (JSONException e) {
                    // Params that are not a JSON object are skipped for this observer only; the
                    // loop goes on.
                    e.printStackTrace();
                }
            }
        }
    }

    public void postObserverNotification(ObserverNoticationModel model){
        // The action is the observer name, so only receivers whose filter holds that name get it.
        Intent intent = new Intent(model.getObserver());
        intent.putExtra(OBSERVER_NOTIFICATION,model);
        cordova.getActivity().sendBroadcast(intent);
    }

    @Override
    public void registerObversers() {
        cordova.getActivity().registerReceiver(receiver,intentFiler);
    }

    @Override
    public void unregisterObversers() {
        cordova.getActivity().unregisterReceiver(receiver);
    }

    @Override
    public String getEventId() {
        return "IEventObverser";
    }
}
