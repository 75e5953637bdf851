package net.quarora.crm.cordova.widget;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.event.impl.EventNavigationImpl;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.ui.ContactMutipleChoiceActivity;
import net.quarora.crm.ui.ContactSingleChoiceActivity;
import net.quarora.crm.ui.CrmCordovaActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the intents that hybrid pages open: another hybrid page (read back by
 * EventNavigationImpl) and the member selector.
 */
public class CordovaIntentUtil {
    public static final String TARGET = "target";

    /**
     * An intent for a CrmCordovaActivity showing page; params go to the next page only, options
     * are shared params, also kept in the CordovaCache for every later page.
     */
    public static Intent makeNavigationIntent(String target, String page, JSONObject params, JSONObject options) {
        HashMap<String, Object> paramsMap = toMap(params);
        HashMap<String, Object> sharedMap = toMap(options);
        CrmObjectCache.getInstance().getCordovaCache().putSharedParams(sharedMap);
        Intent intent = new Intent(CrmAppContext.getContext(), CrmCordovaActivity.class);
        intent.putExtra(TARGET, target);
        intent.putExtra(EventNavigationImpl.PAGE_TO, page);
        intent.putExtra(EventNavigationImpl.PARAMS, new SerializableParams(paramsMap));
        intent.putExtra(EventNavigationImpl.PARAMS_SHARED, new SerializableParams(sharedMap));
        return intent;
    }

    /**
     * The contact selector, single or multiple, with the members selected at first and those that
     * cannot be selected (arrays of user ids).
     */
    public static Intent makeMemberSelectorIntent(Activity activity, boolean isMulti, JSONArray defaultArray, JSONArray unselectedArray) {
        Intent intent = new Intent(activity, isMulti ? ContactMutipleChoiceActivity.class : ContactSingleChoiceActivity.class);
        intent.putStringArrayListExtra(ContactMutipleChoiceActivity.Tag_selectedMembers, toList(defaultArray));
        intent.putStringArrayListExtra(ContactMutipleChoiceActivity.Tag_CanNotselectedMembers, toList(unselectedArray));
        return intent;
    }

    private static HashMap<String, Object> toMap(JSONObject object) {
        if (object == null) {
            return new HashMap<>();
        }
        return new Gson().fromJson(object.toString(), new TypeToken<HashMap<String, Object>>() {}.getType());
    }

    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
