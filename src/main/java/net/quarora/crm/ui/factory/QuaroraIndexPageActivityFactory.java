/*
 * Picks the activity class that opens an entity's index page. It reads the entity's Android
 * services JSON and takes the code stored under EntryPages.AndroidIndexPage. ModelClass.match maps
 * that code to a class, and CustomizeDynamicActivity is the default.
 */
package net.quarora.crm.ui.factory;

import android.text.TextUtils;

import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.ui.customize.CustBaseDetailDynamicActivity;
import net.quarora.crm.ui.customize.CustomizeDynamicActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class QuaroraIndexPageActivityFactory {
    public static final String PageCode_AndroidIndexPage = "AndroidIndexPage";
    public static Class getActivityClass(String accessObject){
        String json_services = ((EntityDALEx) EntityDALEx.get().findById(accessObject)).getServicesjson_android();
        // An empty or null services string skips parsing and goes straight to the default page.
        if(TextUtils.isEmpty(json_services)) return ModelClass.match("");
        else {
            try {
                JSONObject jsonObject = new JSONObject(json_services);
                JSONObject json_pages = jsonObject.optJSONObject("EntryPages");
                if(json_pages != null){
                    // optString returns an empty string for a missing key, so an EntryPages object
                    // without this entry also lands on the default.
                    String AndroidIndexPage = json_pages.optString(PageCode_AndroidIndexPage);
                    return ModelClass.match(AndroidIndexPage);
                }
            } catch (JSONException e) {e.printStackTrace();}
        }

        return ModelClass.match("");
    }

    private enum ModelClass{
        Normal("", CustomizeDynamicActivity.class),

        NormalNull("null",CustomizeDynamicActivity.class),

        EntityCustBase("custbase", CustBaseDetailDynamicActivity.class);

        private String pagecode;
        private Class clazz;

        ModelClass(String pagecode, Class clazz) {
            this.pagecode = pagecode;
            this.clazz = clazz;
        }

        /**
         * Exact, case-sensitive lookup. For example, "custbase" gives
         * CustBaseDetailDynamicActivity, while "CustBase" or any unknown code falls back to
         * CustomizeDynamicActivity.
         */
        public static Class match(String pageCode) {
            for (ModelClass mc : ModelClass.values()) {
                if (pageCode.equals(mc.pagecode))
                    return mc.clazz;
            }
            return ModelClass.Normal.clazz;
        }
    }

}
