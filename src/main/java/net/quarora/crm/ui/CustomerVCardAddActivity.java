/*
 * Prefills the customize-add form from scanned card data. init reads the icon, the scan JSON and a
 * field-mapping JSON from the intent before super.init runs. After the base form refreshes,
 * infoFromVCard walks each entry of the mapping and copies the array under its OcrFieldName in the
 * scan's "data" object into the form field named by its EntityFieldName. getInputJson sends the
 * scan and the mapping back with the form input.
 */
package net.quarora.crm.ui;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckText;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentIconName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TODO:识别出来的信息会有多项，需要手动选择
 */
@Deprecated
public class CustomerVCardAddActivity extends CustomizeAddActivity {

    private String vcard;
    private String icon;
    private String carOrdParam;

    @Override
    protected void init() {
        icon = getIntent().getStringExtra("icon");
        vcard = getIntent().getStringExtra("vcarddata");
        carOrdParam = getIntent().getStringExtra("carOrcParam");
        super.init();
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        infoFromVCard();
    }

    private void infoFromVCard() {
        if (TextUtils.isEmpty(vcard)) {
            return;
        }
        try {
            JSONObject vcardObj = new JSONObject(vcard);
            JSONObject contentObj = vcardObj.getJSONObject("data");

            // Each value in the mapping object is itself an object naming a scan key and a form
            // field.
            JSONObject validObj = new JSONObject(carOrdParam);
            Iterator it = validObj.keys();
            while (it.hasNext()) {
                Object oo = it.next();
                JSONObject obj = validObj.getJSONObject((String) oo);
                if (obj != null) {
                    fieldValueMapping(contentObj, obj.optString("OcrFieldName"), obj.optString("EntityFieldName"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fieldValueMapping(JSONObject contentObj, String vcardField, String formField) {
        // Mapping entries naming a field the form lacks are skipped.
        IFormField field = formFieldContainer.getField(formField);
        if (field == null) {
            return;
        }
        // Icon-name fields get the icon path before the scan lookup, so they are set even when the
        // scan has no array for that key.
        if (field instanceof FormFieldContentIconName && !TextUtils.isEmpty(icon)) {
            field.setValue(icon);
        }
        try {
            // getJSONArray throws when the key is missing, so absent scan keys fall to the catch
            // and leave the field unchanged.
            JSONArray array = contentObj.getJSONArray(vcardField);
            if (array != null && array.length() > 0) {
                List<String> raw = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    raw.add(array.getString(i));
                }
                // Every string from the array goes to the field; an empty array sets nothing.
                field.setVCardValue(raw);
                if (field instanceof FormFieldContentCheckText) {
                    ((FormFieldContentCheckText) field).setFocus();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject getInputJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("inputType", 2);
            // The scan and mapping are parsed again so they are nested as objects, not strings.
            json.put("scanData", new JSONObject(vcard));
            json.put("carOrcParam", new JSONObject(carOrdParam));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
