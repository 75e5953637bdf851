/*
 * Prefills a customizable add form from a phone contact record. init reads a JSON mapping from the
 * "carOrcParam" extra and the contact record from the "contactFromPhone" extra, then calls
 * super.init. After each view refresh, infoFromContact walks the mapping's values. Each value
 * pairs an OcrFieldName with an EntityFieldName, and fieldValueMapping copies the matching contact
 * attribute into the form field that has that entity name.
 */
package net.quarora.crm.ui;

import java.util.Iterator;

import net.quarora.crm.data.dalex.ContactFromPhoneDALEx;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人拍名片数据填写
 */
@Deprecated
public class EntityContactSelectFromPhoneAddActivity extends CustomizeAddActivity {
	private String carOrdParam;
	ContactFromPhoneDALEx mContactFromPhoneDALEx = null;

	@Override
	protected void init() {
		carOrdParam = getIntent().getStringExtra("carOrcParam");
		mContactFromPhoneDALEx = (ContactFromPhoneDALEx) getIntent().getSerializableExtra("contactFromPhone");
		super.init();
	}

	@Override
	protected void refreshView() {
		super.refreshView();
		// The prefill is applied again on every refresh, after the base class has refreshed its
		// view.
		infoFromContact();
	}

	private void infoFromContact() {
		if (mContactFromPhoneDALEx == null) {
			return;
		}
		try {
			// Malformed JSON lands in the catch below, so no fields are filled.
			JSONObject jsonObject = new JSONObject(carOrdParam);
			Iterator<String> iter = jsonObject.keys();
			while (iter.hasNext()) {
				// A value that is not a JSON object throws here and ends the loop, so the
				// remaining keys are not mapped.
				JSONObject valobj = jsonObject.getJSONObject(iter.next());
				if (valobj != null) {
					String ocrFieldName = valobj.optString("OcrFieldName");
					String entityFieldName = valobj.optString("EntityFieldName");
					fieldValueMapping(mContactFromPhoneDALEx, ocrFieldName, entityFieldName);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void fieldValueMapping(ContactFromPhoneDALEx dalEx, String ocrFieldName, String entityFieldName) {
		IFormField field = formFieldContainer.getField(entityFieldName);
		// The name is trimmed and lower-cased, so " Phone " matches "phone". A missing
		// OcrFieldName becomes "" and matches no branch.
		ocrFieldName = ocrFieldName.trim().toLowerCase();
		if (field == null) {
			return;
		}
		// A name is written only into a plain text field. Birthday uses setValue, and every other
		// branch uses setVCardValue.
		if (ocrFieldName.equals("name") && field instanceof FormFieldContentText) {
			field.setValue(dalEx.getDisplayName());
		} else if (ocrFieldName.equals("birthday")) {
			field.setValue(dalEx.getBirthday());
		} else if (ocrFieldName.equals("phone")) {
			field.setVCardValue(dalEx.getPhoneNum());
		} else if (ocrFieldName.equals("email")) {
			field.setVCardValue(dalEx.getEmail());
		} else if (ocrFieldName.equals("organizationname")) {
			field.setVCardValue(dalEx.getOrganization());
		} else if (ocrFieldName.equals("postaladdress")) {
			field.setVCardValue(dalEx.getLocation());
		} else if (ocrFieldName.equals("jobtitle")) {
			field.setVCardValue(dalEx.getJobTitle());
		} else if (ocrFieldName.equals("departmentname")) {
			field.setVCardValue(dalEx.getDepartmentName());
		}
	}
}
