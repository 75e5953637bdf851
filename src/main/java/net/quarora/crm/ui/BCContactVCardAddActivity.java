/*
 * Add-contact form prefilled from a scanned card. init reads the card JSON, an icon and a
 * field-mapping JSON from the intent, and after each refreshView the mapping is walked to copy
 * card values into matching form fields. getInputJson sends the raw scan data and the mapping back
 * as input type 2. On submit, the customer field's name is first checked against existing
 * customers in the background. A match replaces the field value with the found record and submits;
 * no match shows a warning and keeps the check armed.
 */
package net.quarora.crm.ui;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.service.CustomizeService;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.util.SystemLogicHelper;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckText;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntitySingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentIconName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

public class BCContactVCardAddActivity extends CustomizeAddActivity {
    /**
     * Intent extra key for the card JSON; its "data" object holds string arrays keyed by
     * recognised field name.
     */
    public static final String TAG_VCARDDATA = "vcarddata";

    private String vcard;
    private String icon;
    private String carOrdParam;
    /**
     * Starts true so the first submit runs the duplicate check. It is set false after a matched
     * customer is submitted and back to true when none is found.
     */
    private boolean isRepeat = true;

    @Override
    protected void init() {
        icon = getIntent().getStringExtra("icon");
        vcard = getIntent().getStringExtra(TAG_VCARDDATA);
        carOrdParam = getIntent().getStringExtra("carOrcParam");
        // The values are read first so they are in place before the parent's init runs.
        super.init();
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        // Runs after the parent's refresh, so card values are applied on top of whatever the
        // parent set, and again on every refresh.
        infoFromVCard();
    }

    private void infoFromVCard() {
        // Without card data there is nothing to prefill, and the mapping JSON is never parsed.
        if (TextUtils.isEmpty(vcard)) return;
        try {
            JSONObject card = new JSONObject(vcard).getJSONObject("data");
            // Each mapping key holds an object naming a card field and a form field. For example
            // {"k":{"OcrFieldName":"tel","EntityFieldName":"mobile"}} copies the card's tel values
            // into the mobile field.
            JSONObject carOcrParam = new JSONObject(carOrdParam);
            if (carOcrParam != null) {
                Iterator<String> keys = carOcrParam.keys();
                while (keys.hasNext()) {
                    JSONObject fieldMapping = carOcrParam.getJSONObject(keys.next());
                    if (fieldMapping != null) {
                        String ocrFieldName = fieldMapping.optString("OcrFieldName");
                        String entityFieldName = fieldMapping.optString("EntityFieldName");
                        fieldValueMapping(card, ocrFieldName, entityFieldName);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void fieldValueMapping(JSONObject map, String ocrFieldName, String entityFieldName) {


        IFormField formField = formFieldContainer.getField(entityFieldName);

        // A mapping to a field the form lacks is skipped.
        if (formField == null) return;
        // Icon fields take the passed icon when one exists, independent of the card array lookup
        // below.
        if (formField instanceof FormFieldContentIconName) {
            if (!TextUtils.isEmpty(icon)) {
                formField.setValue(icon);
            }
        }

        try {
            // getJSONArray throws when the card has no array under this name, and the catch below
            // turns that into a skipped value.
            JSONArray valueArr = map.getJSONArray(ocrFieldName);
            if (valueArr != null && valueArr.length() > 0) {
                List<String> valueList = new ArrayList<String>();
                // Each element is read with getString, so numeric entries arrive as their text.
                for (int i = 0; i < valueArr.length(); i++) {
                    valueList.add(valueArr.getString(i));
                }
                formField.setVCardValue(valueList);

                // Check-text fields are given focus once they have been filled.
                if (formField instanceof FormFieldContentCheckText) {
                    FormFieldContentCheckText phoneField = (FormFieldContentCheckText) formField;
                    phoneField.setFocus();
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
            // A parse failure in either JSON leaves out the keys after it, but the partly filled
            // object is still returned.
            json.put("inputType", 2);
            JSONObject scanData = new JSONObject(vcard);
            json.put("scanData", scanData);
            JSONObject carOcr = new JSONObject(carOrdParam);
            json.put("carOrcParam", carOcr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    @Override
    protected boolean submit() {
        final FormFieldContentEntitySingleSelect contactCust = (FormFieldContentEntitySingleSelect) formFieldContainer.getField("belcust");
        // Forms without a "belcust" field take the normal submit path.
        if (contactCust == null) {
            return super.submit();
        }
        if (contactCust.isVcardFlag() || isRepeat) {
            // The field flag is cleared before the lookup, so a later check depends on isRepeat
            // unless something sets the flag again.
            contactCust.setVcardFlag(false);
            JSONObject custMap = (JSONObject) contactCust.getValue();
            String custName = "";
            try {
                // A value lacking "name" leaves the name empty, and the check still runs with it.
                custName = custMap.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String repeat_type = EntityDALEx.Entity_Cust;
            final String finalCustName = custName;
            new SimpleTask() {
                @Override
                protected Object doInBackground(String... params) {
                    // Asks the service whether a customer with this name exists; the response
                    // string is parsed on the UI thread below.
                    return CustomizeService.checkRepeat(repeat_type, finalCustName, 1);
                }

                @Override
                protected void onPostExecute(Object o) {
                    String result = (String) o;
                    JSONArray data = new JSONArray();
                    // Defaults to 1 with an empty array, so an unparsable reply never takes the
                    // matched branch.
                    int error_code = 1;
                    try {
                        JSONObject json = new JSONObject(result);
                        error_code = json.getInt("error_code");
                        data = json.getJSONArray("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (error_code == 0 && data.length() > 0) {
                        try {
                            // Only the first match is used: its recname and recid become the
                            // field's name and id before the parent submit runs.
                            JSONObject idInfo = data.getJSONObject(0);
                            JSONObject newCust = new JSONObject();
                            newCust.put("name", idInfo.getString("recname"));
                            newCust.put("id", idInfo.getString("recid"));
                            contactCust.setValue(newCust);
                            BCContactVCardAddActivity.super.submit();
                            // Cleared after the submit, so a later submit skips the check unless
                            // the field flag is set again.
                            isRepeat = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e("BCContactVCardAddActivity", e);
                        }
                    } else if (error_code == BaseResponseEntity.Code_Session) {
                        new SystemLogicHelper().runReLogin();
                    } else if (error_code == BaseResponseEntity.Code_OutOfDate) {
                        new SystemLogicHelper().runOutOfDate();
                    } else {
                        // Rearmed so the next submit checks again.
                        isRepeat = true;
                        SweetAlertDialog sAlert = new SweetAlertDialog(BCContactVCardAddActivity.this, SweetAlertDialog.WARNING_TYPE);
                        sAlert.setTitleText(getString(R.string.alert_cusomernotexist));
                        sAlert.setConfirmText(getString(R.string.common_confirm));
                        sAlert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        });
                        sAlert.show();
                    }
                }
            }.startTask();
            // True here only means the check has started, not that the form was submitted.
            return true;
        } else {
            return super.submit();
        }
    }
}
