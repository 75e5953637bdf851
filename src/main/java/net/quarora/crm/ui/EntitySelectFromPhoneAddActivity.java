/*
 * Screen for adding a form record that fills its fields from a phone contact and sends that
 * contact's raw data along with the input. init reads the contact and a field-mapping JSON string
 * from the intent before the superclass init runs. After each superclass refreshView,
 * infoFromContact walks the mapping: each entry's OcrFieldName names a contact attribute and its
 * EntityFieldName names the form field to fill. getInputJson packs input type 3, the contact's
 * values as arrays and the parsed mapping.
 */
package net.quarora.crm.ui;

import java.util.Iterator;
import java.util.List;

import net.quarora.crm.data.dalex.ContactFromPhoneDALEx;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentCheckText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntitySelectFromPhoneAddActivity extends CustomizeAddActivity {
    /**
     * JSON object text from the "carOrcParam" extra; each value is an object with OcrFieldName and
     * EntityFieldName, and it is parsed separately in getInputJson and infoFromContact.
     */
    private String carOrdParam; // ocr数据

    public static final String TAG_CONTACTFROMPHONE = "contactFromPhone";	//传入的参数:通讯录
    ContactFromPhoneDALEx mContactFromPhoneDALEx = null;

    @Override
    protected void init() {
        carOrdParam = getIntent().getStringExtra("carOrcParam");
        mContactFromPhoneDALEx = (ContactFromPhoneDALEx) getIntent().getSerializableExtra(TAG_CONTACTFROMPHONE);
        // Both extras are set before super.init(), so they are in place for any superclass step
        // that follows.
        super.init();
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        // Contact values are written after the superclass refresh, so they are the last values set
        // on the mapped fields.
        infoFromContact();
    }

    @Override
    protected JSONObject getInputJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("inputType", 3);
            json.put("scanData",getScanDataJSON());
            // If the mapping text is not valid JSON, the exception is caught here and the returned
            // object keeps only inputType and scanData.
            json.put("carOrcParam", new JSONObject(carOrdParam));
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    //通讯录数据原样保存
    private JSONObject getScanDataJSON(){
        // Every attribute becomes a JSON array: name and birthday as one-element arrays, and the
        // list attributes with one element per entry, e.g. two phone numbers give ["111","222"]
        // under "phone".
        JSONObject json = new JSONObject();
        try {
            JSONArray name = new JSONArray().put(mContactFromPhoneDALEx.getDisplayName());
            JSONArray birth = new JSONArray().put(mContactFromPhoneDALEx.getBirthday());
            JSONArray phone = getscanJsonArray(mContactFromPhoneDALEx.getPhoneNum());
            JSONArray email = getscanJsonArray(mContactFromPhoneDALEx.getEmail());
            JSONArray organization = getscanJsonArray(mContactFromPhoneDALEx.getOrganization());
            JSONArray location = getscanJsonArray(mContactFromPhoneDALEx.getLocation());
            JSONArray title = getscanJsonArray(mContactFromPhoneDALEx.getJobTitle());
            JSONArray department = getscanJsonArray(mContactFromPhoneDALEx.getDepartmentName());
            json.put("departmentname", department);
            json.put("jobtitle", title);
            json.put("postaladdress", location);
            json.put("organizationname", organization);
            json.put("email", email);
            json.put("phone", phone);
            json.put("name",name);
            json.put("birthday", birth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Copies the list in order; an empty list gives an empty array.
     */
    private JSONArray getscanJsonArray(List<String> phones){
        JSONArray jsonArray = new JSONArray();
        for(String p:phones){
            jsonArray.put(p);
        }
        return jsonArray;
    }

    //提取中间的值到需要加载的对象中
    private void infoFromContact(){
        if (mContactFromPhoneDALEx == null) {
            return;
        }

        try {
            // Only the values of the mapping object are used, never its keys. getJSONObject throws
            // on a value that is not an object, which ends the loop and skips any entries not yet
            // visited.
            JSONObject jsonArray = new JSONObject(carOrdParam);
            Iterator<String> iterator = jsonArray.keys();
            while(iterator.hasNext()){
                JSONObject object = jsonArray.getJSONObject(iterator.next());
                if(object != null){
                    // optString yields an empty string for a missing key; an empty OcrFieldName
                    // matches none of the branches in fieldValueMapping, so nothing is written.
                    String ocrProName = object.optString("OcrFieldName");
                    String crmProName = object.optString("EntityFieldName");

                    fieldValueMapping(mContactFromPhoneDALEx, ocrProName, crmProName);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fieldValueMapping(ContactFromPhoneDALEx mContactFromPhoneDALEx, String contactField, String entityField) {
        // A form field that the container does not hold ends the method with no change.
        IFormField field = formFieldContainer.getField(entityField);
        // The attribute name is trimmed and lowercased before comparison, so " Phone " selects the
        // "phone" branch. Single values go through setValue, list values through setVCardValue,
        // and an unknown name does nothing.
        String type = contactField.trim().toLowerCase();
        if(field == null)
            return;
        else
        if(type.equals("name")) {
            //name处理
            field.setValue(mContactFromPhoneDALEx.getDisplayName());
            // A name field of the check-text type also gets focus after it is filled.
            if(field instanceof FormFieldContentCheckText)
                ((FormFieldContentCheckText) field).setFocus();
        }else if(type.equals("birthday")){
            field.setValue(mContactFromPhoneDALEx.getBirthday());

        }else if(type.equals("phone")){
            field.setVCardValue(mContactFromPhoneDALEx.getPhoneNum());

        }else if(type.equals("email")){
            field.setVCardValue(mContactFromPhoneDALEx.getEmail());

        }else if(type.equals("organizationname")){
            //公司名称
            field.setVCardValue(mContactFromPhoneDALEx.getOrganization());

        }else if(type.equals("postaladdress")){
            //工作地址
            field.setVCardValue(mContactFromPhoneDALEx.getLocation());

        }else if(type.equals("jobtitle")){
            //公司职位
            field.setVCardValue(mContactFromPhoneDALEx.getJobTitle());

        }else if(type.equals("departmentname")){
            field.setVCardValue(mContactFromPhoneDALEx.getDepartmentName());
        }
    }

}
