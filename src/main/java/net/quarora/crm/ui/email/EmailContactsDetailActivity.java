/*
 * Shows email contact details in three sections (sender, linked customers and contacts), each
 * filled from a JSON array string passed through intent extras. startEmailContactsDetailActivity
 * stores the three strings under the Tag_ keys; onCreate binds the views and initView reads the
 * strings back and hands each one to its own handler. Each handler hides its section when its
 * string is null, empty or not a JSON array, and shows it when the array has elements. The sender
 * section shows only the first element, while the customer and contact sections add one label
 * group per element. All field descriptors come from addOneFieldModel.
 */
package net.quarora.crm.ui.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

/**
 * 邮件联系人信息
 */

public class EmailContactsDetailActivity extends BasicSherlockActivity {

    /**
     * Intent extra key for the sender JSON array string; the start helper writes it and initView
     * reads it back.
     */
    public static final String Tag_EmailSender = "SENDER";
    @BindView(R.id.email_contacts_detail_sender_container)
    FormFieldLabelContainer senderContainer;
    public static final String Tag_EmailCustInfo = "CUSTINFO";
    @BindView(R.id.email_contacts_detail_custinfo_container)
    FormFieldContainer custInfoContainer;
    public static final String Tag_EmailContacts = "CONTACTS";
    @BindView(R.id.email_contacts_detail_contacts_container)
    FormFieldContainer contactsContainer;
    @BindView(R.id.layout_sender)
    LinearLayout senderLayout;
    @BindView(R.id.layout_custinfo)
    LinearLayout custInfoLayout;
    @BindView(R.id.layout_contacts)
    LinearLayout contactsLayout;
    /**
     * Raw JSON array strings copied from the intent in initView; any of them may be null.
     */
    private String senders, custInfo, contacts;



    /**
     * A null or empty argument is allowed and simply hides the matching section in the started
     * activity.
     */
    public static void startEmailContactsDetailActivity(Context context, String senes, String custInfo, String contacts) {
        Intent it = new Intent(context, EmailContactsDetailActivity.class);
        it.putExtra(Tag_EmailSender, senes);
        it.putExtra(Tag_EmailCustInfo, custInfo);
        it.putExtra(Tag_EmailContacts, contacts);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_contacts_detail);
        // Binding has to follow setContentView so the annotated views exist, and has to come
        // before initView, which uses them.
        ButterKnife.bind(this);

        getDefaultNavigation().setTitle("邮件联系人信息");
        initView();
    }

    private void initView() {
        senders = getIntent().getStringExtra(Tag_EmailSender);
        custInfo = getIntent().getStringExtra(Tag_EmailCustInfo);
        contacts = getIntent().getStringExtra(Tag_EmailContacts);
        // Sender labels are declared first, and setSender then supplies values under the same
        // field names.
        addSenderFields();
        setSender(senders);
        handlerCustInfo(custInfo);
        handlerContacts(contacts);
    }

    /**
     * 邮件发送人
     */
    private void addSenderFields() {
        // The field names are the Sender constants, so the map built in setSender lines up with
        // these four labels; the numbers are control types stored in each descriptor as given.
        List<FieldDescriptModel> list = new ArrayList<>();
        list.add(addOneFieldModel("头像", Sender.HEADICON, 15));
        list.add(addOneFieldModel("姓名", Sender.RECNAME, 1));
        list.add(addOneFieldModel(getString(R.string.myinfo_phone), Sender.PHONE, 10));
        list.add(addOneFieldModel("邮件", Sender.EMAIL, 11));
        senderContainer.addLabel(list);
    }

    /**
     * Parses the string as a JSON array and maps only its first element into Sender through Gson;
     * later elements are ignored. For example, [{"recname":"A","phone":"123"}] yields recname A
     * and phone 123, with email and headicon null in the map.
     */
    private void setSender(String sender) {
        if (TextUtils.isEmpty(sender)) {
            senderLayout.setVisibility(View.GONE);
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(sender);
            // An empty array "[]" changes no visibility here, so the section keeps whatever
            // visibility the layout gives it.
            if (jsonArray.length() > 0) {
                senderLayout.setVisibility(View.VISIBLE);
                Gson gson = new Gson();
                // Gson fills Sender's private fields by matching JSON key names, so keys other
                // than recname, phone, email and headicon are dropped.
                Sender sen = gson.fromJson(jsonArray.get(0).toString(), Sender.class);
                Map<String, Object> map = new HashMap<>();
                map.put(Sender.EMAIL, sen.getEmail());
                map.put(Sender.HEADICON, sen.getHeadicon());
                map.put(Sender.PHONE, sen.getPhone());
                map.put(Sender.RECNAME, sen.getRecname());
                senderContainer.setFieldValue(map);
            }
        } catch (JSONException e) {
            // Malformed JSON hides the section and only logs the error, so the activity still
            // opens.
            senderLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Builds one field descriptor with the given label, name and control type, xwstatus 1, visible
     * and not required. Only control type 20, used for the "group" header rows below, is also
     * marked foldable.
     */
    private FieldDescriptModel addOneFieldModel(String fieldlabel, String fieldname, int controltype) {
        FieldDescriptModel model = new FieldDescriptModel();
        model.setFieldlabel(fieldlabel);
        model.setFieldname(fieldname);
        model.setControltype(controltype);
        model.setXwstatus(1);
        ViewConfigModel viewConfigModel = new ViewConfigModel();
        ViewRuleModel viewRuleModel = new ViewRuleModel();
        ValidRuleModel validRuleModel = new ValidRuleModel();
        viewRuleModel.setIsvisible(1);
        validRuleModel.setIsrequired(0);
        if (controltype == 20) {
            viewConfigModel.setFoldable(1);
        }
        model.setViewconfig(viewConfigModel);
        model.setValidrules(validRuleModel);
        model.setViewrules(viewRuleModel);
        return model;
    }

    /**
     * 关联客户信息
     */
    private void handlerCustInfo(String cust) {
        // Null or empty input hides the customer section.
        if (TextUtils.isEmpty(cust)) {
            custInfoLayout.setVisibility(View.GONE);
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(cust);
            if (jsonArray.length() > 0) {
                custInfoLayout.setVisibility(View.VISIBLE);
                // Each customer object adds a new group: a foldable header, then the entity fields
                // returned by EntityFieldDALEx for Entity_EmailCust with the fixed id and
                // arguments shown. The query runs again for each element, so an array of two
                // objects adds two groups and makes two queries.
                for (int i = 0; i < jsonArray.length(); i++) {
                    List<FieldDescriptModel> list = new ArrayList<>();
                    list.add(addOneFieldModel(getString(R.string.customer), "group", 20));
                    list.addAll(EntityFieldDALEx.get().queryEntityFieldModelById(EntityDALEx.Entity_EmailCust, "349cba2f-42b0-44c2-89f5-207052f50a00", 2, ""));
                    custInfoContainer.addLabel(EmailContactsDetailActivity.this, list, FormFieldLabelContainer.Mode.INFO);
                    JSONObject info = (JSONObject) jsonArray.get(i);
                    DynamicEntityBean dyb = new DynamicEntityBean(info);
                    // Values are set right after this element's labels are added, taken from the
                    // DynamicEntityBean map built from the JSON object.
                    custInfoContainer.setFieldValue(dyb.getBeanMap());
                }
            }
        } catch (JSONException e) {
            // A parse failure partway through hides the whole section, even if groups for earlier
            // elements were already added.
            custInfoLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * 联系人信息
     */
    private void handlerContacts(String contacts) {
        // Null or empty input hides the contacts section.
        if (TextUtils.isEmpty(contacts)) {
            contactsLayout.setVisibility(View.GONE);
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(contacts);
            if (jsonArray.length() > 0) {
                contactsLayout.setVisibility(View.VISIBLE);
                // Each contact gets the same four-row group: a foldable header, then name, phone
                // and email keyed by the Sender constants. A contact object's recname, phone and
                // email keys therefore fill those rows through the bean map.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject info = (JSONObject) jsonArray.get(i);
                    List<FieldDescriptModel> list = new ArrayList<>();
                    list.add(addOneFieldModel(getString(R.string.conferencecall_contact), "group", 20));
                    list.add(addOneFieldModel("姓名", Sender.RECNAME, 1));
                    list.add(addOneFieldModel(getString(R.string.myinfo_phone), Sender.PHONE, 10));
                    list.add(addOneFieldModel("邮件", Sender.EMAIL, 11));
                    contactsContainer.addLabel(EmailContactsDetailActivity.this, list, FormFieldLabelContainer.Mode.INFO);
                    DynamicEntityBean dyb = new DynamicEntityBean(info);
                    contactsContainer.setFieldValue(dyb.getBeanMap());
                }
            }
        } catch (JSONException e) {
            contactsLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Gson target for the first sender element. The constants serve as the field names in the
     * label descriptors, the keys of the value map and the JSON keys that Gson matches.
     */
    class Sender {
        public static final String RECNAME = "recname";
        public static final String PHONE = "phone";
        public static final String EMAIL = "email";
        public static final String HEADICON = "headicon";

        /**
         * Set only by Gson through reflection; nothing in this class assigns them.
         */
        private String recname, phone, email, headicon;

        public String getRecname() {
            return recname;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getHeadicon() {
            return headicon;
        }
    }
}
