/*
 * Lets the user pick one contact from the device phone book and passes it to
 * EntitySelectFromPhoneAddActivity to prefill a new record form. onCreate reads the caller's
 * extras, builds the search header, letter side bar and list, then refreshListView loads every
 * phone contact behind a progress dialog. Typing in the search header swaps the list contents for
 * a keyword query, and clearing it reloads the full list. The confirm button reads the adapter's
 * single selection, forwards that contact with the caller's extras, and closes this screen.
 * listData_contacts is the one list both the adapter and the confirm handler index into.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.ContactFromPhoneDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.adapter.ContactListSelectFromPhoneAdapter;
import net.quarora.crm.ui.interfaces.IContactSelectFromPhoneSearch;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.ui.customize.CustomizeAddActivity;

public class ContactSelectFromPhoneActivity  extends BasicSherlockActivity implements IContactSelectFromPhoneSearch {

    /**
     * Backing list given to the adapter; every reload clears and refills this same object instead
     * of replacing it, so the adapter positions and the confirm handler's get(position) refer to
     * the same entries.
     */
    protected List<ContactFromPhoneDALEx> listData_contacts = new ArrayList<ContactFromPhoneDALEx>();
    protected CustomListView contactListView = null;
    protected ContactListSelectFromPhoneAdapter contactAdapter = null;
    private String onlyreadfield;
    String from;
    String id;
    protected TextView overlay = null;
    protected SideBar filter_letters;
    private DynamicEntityBean bean;
    Intent fromIntent;
    /**
     * Caller-supplied key/value pairs, copied out of the "extradata" SerializableParams and
     * wrapped again unchanged for the next screen; stays empty when the caller sent none.
     */
    Map<String, Object> extradata = new HashMap<String, Object>();
    String carOrdParam;
    SqliteBaseDALEx entity;
    public final static String TAG_ENTITY_BEANDATA = "entity_beandata";
    public final static String TAG_READONLYFIELD = "onlyreadfield";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_singlechoicefromphone);
        fromIntent = getIntent();
        from = fromIntent.getStringExtra("from");
        final String customerTypeId = fromIntent.getStringExtra("typeid");

        String customerTypeName = fromIntent.getStringExtra("typeName");
        String entityname = fromIntent.getStringExtra("entityname");
        String entityid = fromIntent.getStringExtra("entityid");
        onlyreadfield = getIntent().getStringExtra(TAG_READONLYFIELD);
        bean = (DynamicEntityBean) getIntent().getSerializableExtra(TAG_ENTITY_BEANDATA);
        carOrdParam = fromIntent.getStringExtra("carOrcParam");
        SerializableParams extraserial = (SerializableParams) getIntent().getSerializableExtra("extradata");
        if (extraserial != null) {
            extradata.clear();
            extradata.putAll((Map<? extends String, ? extends Object>) extraserial.get());
        }
        getDefaultNavigation().setTitle(getString(R.string.office_localaddressbook));
        // Confirm handler: does nothing until the adapter exists, shows a toast when nothing is
        // selected, and otherwise forwards the one selected contact to the add screen and
        // finishes.
        getDefaultNavigation().setRightButton(getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactAdapter == null) return;
                List<ContactFromPhoneDALEx> selects = null;
                if (TextUtils.isEmpty(contactAdapter.getSingleChoiceSelected())) {
                    onToast(getString(R.string.alert_pleaseselectpeople));
                }else {
                    // The adapter reports the selection as a position into listData_contacts, so
                    // the contact is read straight from the backing list.
                    int position = contactAdapter.getSingleChoiceSelectedPosition();
                    ContactFromPhoneDALEx con = listData_contacts.get(position);
                    List<ContactFromPhoneDALEx> clist = new ArrayList<ContactFromPhoneDALEx>();
                    clist.add(con);
                    selects = clist;
                    // A non-null "from" marks a caller that wants a contact record created;
                    // otherwise the entity, form and title come from the caller's own extras.
                    if(from !=null){
                        // The form id is taken from the first entity type found for the contact
                        // entity, so this branch needs that query to return at least one type.
                        List<EntityTypeDALEx> list = EntityTypeDALEx.get().queryEntityTypeById(EntityDALEx.Entity_Contact);
                        String formid = list.get(0).getCategoryid();
                        Intent intent = new Intent(ContactSelectFromPhoneActivity.this , EntitySelectFromPhoneAddActivity.class);
                        intent.putExtra("from", from);
                        intent.putExtra("carOrcParam" , carOrdParam);
                        intent.putExtra(TAG_ENTITY_BEANDATA , bean);
                        intent.putExtra(CustomizeAddActivity.TAG_READONLY,onlyreadfield);
                        // Only the "From_Contact" origin adds a title, entity id and form id; any
                        // other non-null origin sends just the shared extras.
                        if(from.equals("From_Contact")){
                            intent.putExtra(CustomizeAddActivity.TAG_TITLE, String.format(getString(R.string.common_addtitle), getString(R.string.conferencecall_contact)));
                            intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID, EntityDALEx.Entity_Contact);
                            intent.putExtra(CustomizeAddActivity.TAG_FORM_ID, formid);
                        }
                        intent.putExtra(EntitySelectFromPhoneAddActivity.TAG_CONTACTFROMPHONE, selects.get(0));
                        intent.putExtra(CustomizeAddActivity.TAG_ENTRADATA, new SerializableParams(extradata));
                        startActivity(intent);
                        finish();
                    }else{
                        // Path for callers that give no "from": the target entity id and form id
                        // are the incoming "entityid" and "typeid" extras.
                        Intent intent = new Intent(ContactSelectFromPhoneActivity.this , EntitySelectFromPhoneAddActivity.class);
                        intent.putExtra("carOrcParam" , carOrdParam);
                        // The check is on the type name, but the title is formatted from the
                        // entity name; with no type name a fixed literal title is used.
                        if(!TextUtils.isEmpty(customerTypeName)){
                            intent.putExtra(CustomizeAddActivity.TAG_TITLE, String.format(getString(R.string.common_addtitle), entityname));
                        }
                        else{
                            intent.putExtra(CustomizeAddActivity.TAG_TITLE, "新增客户");
                        }
                        intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID, entityid);
                        intent.putExtra(CustomizeAddActivity.TAG_FORM_ID, customerTypeId);
                        intent.putExtra(TAG_ENTITY_BEANDATA , bean);
                        intent.putExtra(CustomizeAddActivity.TAG_READONLY, onlyreadfield);
                        intent.putExtra(EntitySelectFromPhoneAddActivity.TAG_CONTACTFROMPHONE, selects.get(0));
                        intent.putExtra(CustomizeAddActivity.TAG_ENTRADATA, new SerializableParams(extradata));
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        contactListView = (CustomListView) findViewById(R.id.contact_mutiple_listview);
        filter_letters = (SideBar) findViewById(R.id.filter_letters);
        overlay = (TextView) findViewById(R.id.tv_letter);
        filter_letters.setTextView(overlay);
        // Jumps the list to the first contact whose index letter matches the touched letter and
        // shows that letter in the overlay; letters missing from the adapter's index are ignored.
        filter_letters.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (s != null && s.trim().length() > 0) {
                    overlay.setText(s);
                    // Example: if the alpha indexer maps "C" to 5, the list is scrolled to row 7,
                    // since the list counts header rows ahead of the data.
                    if (contactAdapter.getAlphaIndexer().get(s) != null) {
                        int i = contactAdapter.getAlphaIndexer().get(s);
                        //add a header,so adjust the position to set Selection.
                        contactListView.setSelection(i + 1 + 1);
                    }
                }
            }
        });

        SearchView searchView = new SearchView(this);
        searchView.setOnSearchListener(searchListener);
        // The search view is added before setAdapter, as older ListView versions only accept
        // header views before an adapter is set.
        contactListView.addHeaderView(searchView);

        contactAdapter = new ContactListSelectFromPhoneAdapter(this, listData_contacts, false, true, true);
        contactListView.setAdapter(contactAdapter);
        refreshListView();
    }

    /**
     * Clearing the search reloads the full list through the dialog task; a non-empty key queries
     * synchronously and swaps the list contents.
     */
    SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void onSearchEmpty() {
            refreshListView();
        }

        @Override
        public void onSearchChange(String key) {

            listData_contacts.clear();
            listData_contacts.addAll(contactSearch(key, null, null));
            contactAdapter.notifyDataSetChanged();
            // The side bar letters are rebuilt after notifyDataSetChanged so they match the
            // filtered contacts.
            filter_letters.setLettersList(contactAdapter.getAlphaList());
        }
    };


    /**
     * Filters phone contacts by key only; the exclusion and member arguments from the interface
     * are not used here.
     */
    @Override
    public List<ContactFromPhoneDALEx> contactSearch(String key, String excludeMember, List<String> members) {
        new ContactFromPhoneDALEx();
        return ContactFromPhoneDALEx.queryAllContactFromPhone(key);
    }


    /**
     * Loads every phone contact (null key) in onAsync and copies the result into the backing list
     * in onResult, while a loading message is shown.
     */
    protected void refreshListView() {
        new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                new ContactFromPhoneDALEx();
                return ContactFromPhoneDALEx.queryAllContactFromPhone(null);
            }

            @Override
            public void onResult(Object result) {
                listData_contacts.clear();
                listData_contacts.addAll((List<ContactFromPhoneDALEx>) result);
                contactAdapter.notifyDataSetChanged();

                // Runs after notifyDataSetChanged so the side bar gets the letter list for the
                // newly loaded contacts.
                filter_letters.setLettersList(contactAdapter.getAlphaList());
            }
        }.startTask(getString(R.string.alert_loaddatanow));
    }

}
